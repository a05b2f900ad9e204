/*
 * Shows the points-mall gift list and the user's point balance. loadGifts puts the loading holder
 * into its loading state and asks OrganApi for the list. On reply it either shows the error state,
 * or fills the balance text and the adapter and switches to content or empty. It runs from
 * onCreate, again from onRestart when the user comes back, and from the reload and empty-action
 * buttons handled in onClick.
 */
package com.fentelin.organ.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspShopPoints;
import com.fentelin.organ.server.bean.user.ShopPoints;
import com.fentelin.organ.server.bean.user.ShopPointsParam;
import com.fentelin.organ.ui.user.adapter.ShopPointsAdapter;

import java.util.LinkedList;

/**
 * 积分商城：可兑换的礼品，积分不够的礼品不能兑换。回到本页时重新加载。
 */
public class ShopPointsActivity extends BaseCompatActivity implements View.OnClickListener {
    private TextView countText;
    private ShopPointsAdapter adapter;
    private LoadingViewHolder loadingHolder;

    @Override
    protected int getTitleResId() {
        return R.string.shop_points_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_points);
        countText = (TextView) findViewById(R.id.shop_points_count_tv);
        ListView listView = (ListView) findViewById(R.id.shop_points_list);
        // The adapter starts with an empty list, so no gift rows are drawn until the first reply
        // arrives.
        adapter = new ShopPointsAdapter(this, new LinkedList<ShopPoints>());
        listView.setAdapter(adapter);
        loadingHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        loadGifts();
    }

    /**
     * onRestart only runs when a stopped page becomes visible again, not on first launch, so this
     * does not repeat the load started in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadGifts();
    }

    private void loadGifts() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        OrganApi.getGiftList(new ShopPointsParam(), new ResponseCallback<RspShopPoints>() {
            @Override
            public void onResponse(RspShopPoints data, ServerError error) {
                // A server error or a missing body both end in the error state, and the balance
                // text and adapter keep whatever they showed before.
                if (error != null || data == null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                countText.setText(getString(R.string.shop_points_count, data.pointscount));
                // The balance reaches the adapter before the new list, so the rows are judged
                // against the current points.
                adapter.setPoints(data.pointscount);
                adapter.setDatas(data.list);
                // Checked after setDatas: zero rows give STATE_EMPTY, and one or more give
                // STATE_CONTENT.
                loadingHolder.showView(adapter.getCount() > 0 ? LoadingViewHolder.STATE_CONTENT
                        : LoadingViewHolder.STATE_EMPTY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                loadGifts();
                break;
            default:
        }
    }
}
