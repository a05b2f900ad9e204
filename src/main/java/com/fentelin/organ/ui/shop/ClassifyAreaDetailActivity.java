/*
 * Shows the goods of one shop category in a pull-to-refresh list that can be sorted by newest, by
 * sales or by price. The category id and title come from the launching intent. Each sort tab
 * restyles the three tabs and calls loadGoods, which starts a fresh paged load through
 * BaseListActivity.loadList with a ShopApi.ClassifyDetailSource and binds a new GoodsAdapter.
 * Received pages fill goodsList, and tapping a row opens GoodsDetailActivity for that item.
 */
package com.fentelin.organ.ui.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseListActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.server.bean.shop.RecvClassifyDetailGoodsData;
import com.fentelin.organ.ui.shop.adapter.GoodsAdapter;

import java.util.ArrayList;

public class ClassifyAreaDetailActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView priceArrow;
    private TextView newButton;
    private TextView priceButton;
    LinearLayout priceLayout;
    private TextView saleButton;
    private String categoryName;
    private ArrayList<GoodsInfo> goodsList;
    /**
     * Price direction from the price tab: 0 before any price tap, 1 after an odd number of taps, 2
     * after an even number; the new and sales tabs leave it unchanged.
     */
    private int sortMode;
    private boolean hasPendingLoad = true;
    private int catId;
    /**
     * Page index most recently requested by the list source, which onSuccess uses to choose
     * between replacing and appending.
     */
    private int loadingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_classify_detail);
        initViews();
        // Newest is the sort loaded first, which is why newButton starts disabled in initViews.
        loadGoods(0,0);//新品
        sortMode = 0;
    }

    private void initViews() {

        // A missing extra gives category id 0.
        catId = getIntent().getIntExtra("cat_id",0);

        categoryName  =getIntent().getStringExtra("name");

        goodsList = new ArrayList<GoodsInfo>();
        setTitleText(categoryName);
        priceArrow = (ImageView) findViewById(R.id.classify_ImageView_price); //价格升降图标
        newButton = (TextView) findViewById(R.id.classify_detail_button_new);
        // A tab is disabled while its sort is active, so tapping it again does not reload the same
        // sort.
        newButton.setEnabled(false);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active tab gets the first colour and the other tabs the second, and the
                // arrow goes back to its neutral icon.
                newButton.setTextColor(Color.parseColor("#3683e5"));
                saleButton.setTextColor(Color.parseColor("#999999"));
                priceButton.setTextColor(Color.parseColor("#999999"));
                priceArrow.setImageResource(R.mipmap.icon_shop_price);
                newButton.setEnabled(false);
                saleButton.setEnabled(true);

                loadGoods(0,0);//新品
            }
        });
        saleButton = (TextView) findViewById(R.id.classify_detail_button_sale);
        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newButton.setTextColor(Color.parseColor("#999999"));
                saleButton.setTextColor(Color.parseColor("#3683e5"));
                priceButton.setTextColor(Color.parseColor("#999999"));
                priceArrow.setImageResource(R.mipmap.icon_shop_price);

                loadGoods(0,1);//销量
                newButton.setEnabled(true);
                saleButton.setEnabled(false);
            }
        });

        priceButton = (TextView) findViewById(R.id.classify_detail_button_price);
        priceLayout = (LinearLayout) findViewById(R.id.detail_price);
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price tab is never disabled because each tap flips the direction, and both
                // other tabs become tappable again.
                newButton.setEnabled(true);
                saleButton.setEnabled(true);

                // From 0 or 2 the direction becomes 1 with the low arrow, and from 1 it becomes 2
                // with the high arrow, so three taps give 1, 2, 1. Each tap passes sortMode as the
                // price order with a sales order of 0.
                if (sortMode == 2 || sortMode == 0) {
                    sortMode = 1;
                    newButton.setTextColor(Color.parseColor("#999999"));
                    saleButton.setTextColor(Color.parseColor("#999999"));
                    priceButton.setTextColor(Color.parseColor("#3683e5"));
                    priceArrow.setImageResource(R.mipmap.icon_shop_price_low);
                    loadGoods(sortMode, 0);
                } else if (sortMode == 1) {
                    sortMode = 2;
                    newButton.setTextColor(Color.parseColor("#999999"));
                    saleButton.setTextColor(Color.parseColor("#999999"));
                    priceButton.setTextColor(Color.parseColor("#3683e5"));
                    priceArrow.setImageResource(R.mipmap.icon_shop_price_high);
                    loadGoods(sortMode, 0);
                }
            }
        });
    }

    @Override
    protected int getRefreshListId() {
        // Id of the pull-to-refresh list in activity_shop_classify_detail, handed to
        // BaseListActivity.
        return R.id.classify_detail_pull_refresh_list;
    }

    /**
     * Calls used here: new = (0,0), sales = (0,1), price = (1 or 2, 0) with sortMode as the price order.
     */
    private void loadGoods(int priceOrder,int salesOrder) {
        // A new list is made for each sort, so the adapter built below starts with no rows from
        // the previous sort. onSuccess reads this field, so it fills the new list.
        goodsList = new ArrayList<GoodsInfo>();
        loadList(new ShopApi.ClassifyDetailSource(catId,priceOrder,salesOrder) {
            @Override
            public void loadPage(int pageIndex, int pageSize, ResponseCallback callback) {
                // Records the page before delegating so that onSuccess can tell a first page from
                // a later one.
                loadingPage = pageIndex;
                super.loadPage(pageIndex, pageSize, callback);
            }
        }, new ListCallback<RecvClassifyDetailGoodsData>() {
            @Override
            public void onSuccess(RecvClassifyDetailGoodsData data) {
                // 第一页换掉列表，后面的页接在后面；换了排序后旧排序的应答由 BaseListActivity 丢掉
                if (loadingPage == 1) {
                    goodsList.clear();
                }
                goodsList.addAll(data.getList());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ServerError error) {

            }
        });

        // The adapter and the item listener are set again each time the sort changes, wrapping the
        // new goodsList.
        listAdapter = new GoodsAdapter(this, goodsList, 0);
        refreshListView.getRefreshableView().setAdapter(listAdapter);
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so with one header a tap at position 1 maps to
        // adapter item 0.
        position -= refreshListView.getRefreshableView().getHeaderViewsCount();
        GoodsDetailActivity.start(this,(GoodsInfo)listAdapter.getItem(position));
    }
}
