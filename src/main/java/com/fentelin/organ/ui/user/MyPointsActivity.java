/*
 * Shows the user's point total, a tip line and the point history, with a button that opens the
 * points shop. loadPoints drives one LoadingViewHolder from loading to the error, content or empty
 * state. It runs on first creation and again in onRestart, so coming back from the shop or any
 * other screen refreshes the numbers. The activity is the click listener for the shop button and
 * for the holder's reload and empty-action buttons, and all of them meet in onClick.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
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
import com.fentelin.organ.server.bean.user.MyPoints;
import com.fentelin.organ.server.bean.user.MyPointsParam;
import com.fentelin.organ.server.bean.user.RspMyPoints;
import com.fentelin.organ.ui.user.adapter.MyPointsAdapter;

import java.util.LinkedList;

/**
 * 我的积分：当前积分和积分明细，"兑换礼品" 进入积分商城。回到本页时重新加载。
 */
public class MyPointsActivity extends BaseCompatActivity implements View.OnClickListener {
    private TextView countText;
    private TextView tipsText;
    private MyPointsAdapter adapter;
    private LoadingViewHolder loadingHolder;

    @Override
    protected int getTitleResId() {
        return R.string.my_points_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        countText = (TextView) findViewById(R.id.my_points_count_tv);
        tipsText = (TextView) findViewById(R.id.my_points_tips_tv);
        findViewById(R.id.my_points_shop_btn).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.my_points_list);
        // Starts from an empty list. setDatas later swaps in the server list, and getCount then
        // decides between the content and empty states.
        adapter = new MyPointsAdapter(this, new LinkedList<MyPoints>());
        listView.setAdapter(adapter);
        // Passing this as the listener is what routes the btn_reload and empty_action clicks back
        // to onClick.
        loadingHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        loadPoints();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadPoints();
    }

    private void loadPoints() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        OrganApi.getMyPoints(new MyPointsParam(), new ResponseCallback<RspMyPoints>() {
            @Override
            public void onResponse(RspMyPoints data, ServerError error) {
                // A null body is treated the same as a server error, so the error view with its
                // reload button is shown.
                if (error != null || data == null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                // A missing total is shown as 0 rather than left out of the formatted string.
                countText.setText(getString(R.string.my_points_count,
                        data.pointscount == null ? "0" : data.pointscount));
                tipsText.setText(data.tips);
                adapter.setDatas(data.list);
                // The state is chosen from the adapter after setDatas, so an empty history ends in
                // the empty state and not in a blank list.
                loadingHolder.showView(adapter.getCount() > 0 ? LoadingViewHolder.STATE_CONTENT
                        : LoadingViewHolder.STATE_EMPTY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_points_shop_btn:
                startActivity(new Intent(this, ShopPointsActivity.class));
                break;
            case R.id.btn_reload:
            case R.id.empty_action:
                loadPoints();
                break;
            default:
        }
    }
}
