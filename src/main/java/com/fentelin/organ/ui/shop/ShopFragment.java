/*
 * Drives the shop home screen: a pull-to-refresh expandable goods list whose header holds four
 * shortcut buttons and an advertisement banner. onCreateView inflates the layout, initViews wires
 * the header, list and listeners, and then, if the shop module is enabled, loadAdvertisements and
 * loadGoods fill the screen. A pull-to-refresh gesture or an active CounterHolder event from
 * EventBus repeats both loads. loadGoods rebuilds the three group titles and asks ShopApi for
 * goods; the callback pairs them with the returned lists, hands both to the adapter and expands
 * every group. Clicks on header buttons, groups, goods and the cart start other activities.
 */
package com.fentelin.organ.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.ImageTextButton;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.school.AdvertiseBean;
import com.fentelin.organ.server.bean.school.ReqAdvertisement;
import com.fentelin.organ.server.bean.shop.AdvertisementInfo;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.server.bean.shop.RecvShopHomeGoodsData;
import com.fentelin.organ.server.bean.shop.SendShopHomeGoodsData;
import com.fentelin.organ.ui.shop.adapter.ShopExpandableAdapter;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.widget.AdvertisementView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商城首页fragment
 */
public class ShopFragment extends BaseCompatFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ////////////////控件相关//////////////////
    private EditText searchInput;
    /**
     * The pull-to-refresh wrapper; getRefreshableView() returns the inner ExpandableListView,
     * which carries the header, the adapter and the group and child click listeners.
     */
    private PullToRefreshExpandableListView listView;
    /**
     * Created once in initViews; each successful goods response replaces its data through setData.
     */
    private ShopExpandableAdapter adapter;

    private ImageTextButton discountButton;
    private ImageTextButton recommendButton;
    private ImageTextButton hotSaleButton;
    private ImageTextButton classifyButton;

    /**
     * Lives inside the list header, so it is null until initViews runs; the lifecycle callbacks
     * below check for null before forwarding to it.
     */
    private AdvertisementView advertisementView;

    ///////////////////////////////广告消息///////////////////////////
    List<AdvertiseBean> advertiseList;
    List<AdvertisementInfo> advertisements;

    // 搜索关键字
    private String keyword;
    ////////////////////////////////商品数据相关//////////////////////

    private ArrayList<GoodsInfo> bestGoods;

    private ArrayList<GoodsInfo> promoteGoods;

    private ArrayList<GoodsInfo> hotGoods;

    /**
     * Index-aligned with groups: the adapter shows groups.get(i) as the title over
     * goodsGroups.get(i).
     */
    private ArrayList<ArrayList<GoodsInfo>> goodsGroups;

    /**
     * Rebuilt at the start of every loadGoods call, before the request is sent, so the titles are
     * ready when the response arrives.
     */
    private ArrayList<ShopGroup> groups;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof View.OnClickListener) {

        }
    }

    /**
     * Sets the inherited showTitleBar flag on the new instance before returning it.
     */
    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        fragment.showTitleBar = true;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it the default bus would keep
        // delivering CounterHolder events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the reload can touch the list and
     * adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CounterHolder event) {

        // 状态为1时重新加载商城数据
        if (event != null && event.getState() == CounterHolder.STATE_ACTIVE) {
            // Same gate as in onCreateView: no shop module means no ad or goods requests are made.
            if (AppManager.getInstance().hasModel(AppManager.Model.SHOP)) {
                loadAdvertisements();
                loadGoods();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (advertisementView != null) {

            advertisementView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Forwards resume and pause to the banner so its own work follows the fragment's
        // visibility.
        if (advertisementView != null) {
            advertisementView.onResume();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        if (advertisementView != null) {

            advertisementView.onPause();

        }
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        initTitleBar(view);
        // Must run before the loads below: loadAdvertisements uses advertisementView and the goods
        // callback uses adapter and listView.
        initViews(view);
        if (AppManager.getInstance().hasModel(AppManager.Model.SHOP)) {
            loadAdvertisements();
            loadGoods();
        }
        return view;
    }


    /**
     * 载入广告请求数据
     */
    private void loadAdvertisements() {
        // Only builds the request for the shop position; AdvertisementView performs the fetch and
        // display itself.
        advertisementView.setData(new ReqAdvertisement(ReqAdvertisement.POSITION_SHOP));
    }

    /**
     * 初始化商城商品数据
     */
    private void loadGoods() {

        groups = new ArrayList<>();

        // The second argument is the group's key; the first is the title shown in the list.
        ShopGroup sale = new ShopGroup("优惠区", "SALEAREA");
        ShopGroup recommend = new ShopGroup("推荐区", "RECOMMEND");
        ShopGroup hot = new ShopGroup("热卖区", "HOT");

        groups.add(sale);
        groups.add(recommend);
        groups.add(hot);

        // Asynchronous; the callback later reads groups and writes to the adapter and list view.
        ShopApi.loadShopHomeGoods(new SendShopHomeGoodsData(), new ResponseCallback() {
            @Override
            public void onResponse(Object data, ServerError error) {

                // A null data value passes through the cast and is handled by the null check
                // below.
                handleGoodsResponse((RecvShopHomeGoodsData) data, error);
            }

            /**
             * 处理商城商品的请求返回
             */
            public void handleGoodsResponse(RecvShopHomeGoodsData data, ServerError error) {

                // On an error or empty response the adapter keeps whatever it showed before.
                if (error == null && data != null) {

                    // 每次应答都换上新的列表，先后重叠的两次加载不会把商品叠成两份
                    bestGoods = new ArrayList<>(data.bestlist);
                    promoteGoods = new ArrayList<>(data.promotelist);
                    hotGoods = new ArrayList<>(data.hotlist);
                    goodsGroups = new ArrayList<>();


                    // Insertion order sets the pairing with groups: index 0 puts promotelist under
                    // the sale title, 1 puts bestlist under recommend, 2 puts hotlist under hot.
                    goodsGroups.add(promoteGoods);
                    goodsGroups.add(bestGoods);
                    goodsGroups.add(hotGoods);


                    adapter.setData(groups, goodsGroups);

                    // Uses the group count after setData, so every group just set is expanded and
                    // its goods are visible without a tap.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }

                // Outside the success branch so the refresh spinner stops even when the request
                // fails.
                listView.onRefreshComplete();


            }
        });


    }


    /**
     * 初始化视图
     */
    private void initViews(View parent) {

        advertiseList = new ArrayList<>();


        advertisements = new ArrayList<>();

        parent.findViewById(R.id.iv_shop_cart).setOnClickListener(this);
        // Inflated with a null parent because it becomes a list header, not a child of an existing
        // view group.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_header_shop, null);
        discountButton = (ImageTextButton) headView.findViewById(R.id.btn_shop_discount);
        recommendButton = (ImageTextButton) headView.findViewById(R.id.btn_shop_recommend);
        hotSaleButton = (ImageTextButton) headView.findViewById(R.id.btn_shop_hot_sale);
        classifyButton = (ImageTextButton) headView.findViewById(R.id.btn_shop_classify);
        advertisementView = (AdvertisementView) headView.findViewById(R.id.shop_widget_advertisement);
        discountButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        hotSaleButton.setOnClickListener(this);
        classifyButton.setOnClickListener(this);


        listView = (PullToRefreshExpandableListView) parent.findViewById(R.id.shop_home_list_view);
        // Added before setAdapter below; on older Android releases a ListView rejects headers
        // added after its adapter is set.
        listView.getRefreshableView().addHeaderView(headView);

        listView.setOnItemClickListener(this);
        adapter = new ShopExpandableAdapter(getActivity());
        // A pull reloads both ads and goods; the goods callback ends the refresh animation.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                // 标记广告处于刷新状态
                advertisementView.setIsRefresh(true);

                loadAdvertisements();

                loadGoods();

            }
        });
        listView.getRefreshableView().setAdapter(adapter);
        // Hides the default expand/collapse arrow on group rows.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // These mappings match the header buttons: 0 goes to the discount area
                // (MODE_DISCOUNT), 1 to recommend (MODE_RECOMMEND) and 2 to hot sale (MODE_HOT).
                if (groupPosition == 0) {
                    ClassDetailActivity.start(getContext(), ShopApi.MODE_DISCOUNT);
                }
                if (groupPosition == 1) {
                    ClassDetailActivity.start(getContext(), ShopApi.MODE_RECOMMEND);
                }
                if (groupPosition == 2) {
                    ClassDetailActivity.start(getContext(), ShopApi.MODE_HOT);
                }

                // Returning true consumes the click, so the default collapse never runs and the
                // groups stay expanded.
                return true;
            }
        });
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Group and child positions are resolved through the adapter's own data, so the
                // header row needs no offset here.
                GoodsInfo goodsInfo = adapter.getGoodsInfo(groupPosition, childPosition);
                GoodsDetailActivity.start(getActivity(), goodsInfo);

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists so the base class can set up the title bar with the title
        // and icon returned below.
        setupTitleBar();
    }


    @Override
    protected int getTitleResId() {
        return R.string.main_menu_shop;
    }

    /**
     * 设置右上角搜索按钮
     */
    @Override
    protected int getRightIconResId() {
        // Shown at the top right; a tap on it reaches onRightIconClick.
        return R.mipmap.nav_search;
    }

    @Override
    protected void onRightIconClick() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchGoodsActivity.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Created up front but used only by the cart and classify cases; the other cases start
        // activities through ClassDetailActivity.start.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_shop_cart:
                intent.setClass(getContext(), ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_shop_discount:

                ClassDetailActivity.start(getContext(), ShopApi.MODE_DISCOUNT);

                break;
            case R.id.btn_shop_recommend:

                ClassDetailActivity.start(getContext(), ShopApi.MODE_RECOMMEND);

                break;
            case R.id.btn_shop_hot_sale:

                ClassDetailActivity.start(getContext(), ShopApi.MODE_HOT);

                break;
            case R.id.btn_shop_classify:
                intent.setClass(getActivity(), ClassifyAreaActivity.class);
                startActivity(intent);

                break;
            // The reload ids reload goods only; the advertisement banner is not requested again
            // here.
            case R.id.empty_action:
            case R.id.btn_reload:
                loadGoods();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }


    /**
     * Inner class holding one group's display title and its key; instances are created only in
     * loadGoods.
     */
    public class ShopGroup {

        public ShopGroup(String title, String key) {
            this.title = title;
            this.key = key;
        }

        public String title;

        public String key;
    }

}
