/*
 * Lists class orders of one status in a pull-to-refresh list whose rows are drawn by an inline
 * adapter. onCreate maps the orderType extra to a title, builds the list, loading holder and
 * adapter, then calls loadOrders(true). Every load goes through loadOrders. Its flag only decides
 * whether the loading state is shown first, and each response sets the content, error or empty
 * state. The pull-down passes false, while the first load and the reload and empty-state buttons
 * pass true.
 */
package com.fentelin.organ.ui.user.myOrders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ClassOrders;
import com.fentelin.organ.server.bean.user.ClassOrdersParam;
import com.fentelin.organ.server.bean.user.RspClassOrders;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.LinkedList;

/**
 * 课程订单：按 orderType 的状态列出，下拉、重新加载和空状态按钮都重新读取。
 */
public class ClassOrdersActivity extends BaseCompatActivity implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private LSGBaseAdapter<ClassOrders> adapter;
    private LoadingViewHolder loadingHolder;
    public int orderType;
    private String title;

    /**
     * onCreate reads the type back from the "type" extra. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start this screen.
     */
    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, ClassOrdersActivity.class);
        intent.putExtra("type", orderType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.all_orders_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_orders);
        // Without the extra the type is 5. Only 1 to 5 get a title, so any other value leaves it
        // null.
        orderType = getIntent().getIntExtra("type", 5);
        if (orderType == 1) {
            title = "待付款";
        } else if (orderType == 2) {
            title = "待发货";
        } else if (orderType == 3) {
            title = "待收货";
        } else if (orderType == 4) {
            title = "待评价";
        } else if (orderType == 5) {
            title = "全部订单";
        }
        if (titleText != null)
            titleText.setText(title);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing false keeps the loading state from covering the list while the pull
                // spinner is already showing.
                loadOrders(false);
            }
        });
        loadingHolder = new LoadingViewHolder(refreshListView, findViewById(R.id.loading_container), this, this);
        adapter = new LSGBaseAdapter<ClassOrders>(this, new LinkedList<ClassOrders>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is and only its texts are reset below. A new row
                // is inflated only when none is passed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_class_order, parent, false);
                }
                ClassOrders order = getItem(position);
                // Status is compared as a string. "1" and "4" each get a label, and any other
                // value, null included, shows an empty label.
                String status = "1".equals(order.status) ? "待付款" : "4".equals(order.status) ? "已付款" : "";
                ((TextView) convertView.findViewById(R.id.class_order_name)).setText(order.classname);
                ((TextView) convertView.findViewById(R.id.class_order_status)).setText(status);
                ((TextView) convertView.findViewById(R.id.class_order_sn)).setText("订单号：" + order.orderid);
                ((TextView) convertView.findViewById(R.id.class_order_time)).setText(order.ordertime);
                ((TextView) convertView.findViewById(R.id.class_order_price)).setText("¥ " + order.price);
                return convertView;
            }
        };
        refreshListView.getRefreshableView().setAdapter(adapter);
        loadOrders(true);
    }

    private void loadOrders(boolean showLoading) {
        if (showLoading) {
            loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        }
        ClassOrdersParam param = new ClassOrdersParam();
        param.status = orderType;
        OrganApi.getClassOrders(param, new ResponseCallback<RspClassOrders>() {
            @Override
            public void onResponse(RspClassOrders entity, ServerError error) {
                // This is called on every response, so a pull-down spinner ends whichever branch
                // follows.
                refreshListView.onRefreshComplete();
                // Rows are replaced only for a non-empty list. An error keeps the old rows behind
                // the error state, while a null or empty result clears them before the empty state
                // shows.
                if (error == null && entity != null && entity.list != null && !entity.list.isEmpty()) {
                    adapter.setDatas(entity.list);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else if (error != null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                } else {
                    adapter.clear();
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both ids reload with the loading state shown, unlike a pull-down.
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                loadOrders(true);
                break;
            default:
        }
    }
}
