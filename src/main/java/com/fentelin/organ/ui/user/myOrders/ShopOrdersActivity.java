/*
 * Lists shop orders of one status and reloads them on pull-down, on the reload or empty-state
 * buttons, on an OK activity result and on a RefreshOrdersEvent. onCreate registers the activity
 * with the default EventBus, maps the orderType extra to a title, builds the list, loading holder
 * and adapter, then runs loadOrders. onDestroy unregisters it. loadOrders shows the loading state
 * and then sets content, error or empty from the response, while refreshOrders only swaps rows on
 * success and stops the spinner a second later. Both paths fill the shared adapter through
 * showOrders.
 */
package com.fentelin.organ.ui.user.myOrders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.event.RefreshOrdersEvent;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.MyOrdersParam;
import com.fentelin.organ.server.bean.user.RspMyOrders;
import com.fentelin.organ.ui.user.adapter.MyOrdersAdapter;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopOrdersActivity extends BaseCompatActivity implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MyOrdersAdapter adapter;
    private LoadingViewHolder loadingHolder;
    public int orderType;
    private String title;

    /**
     * onCreate reads the "type" extra back. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * start this screen.
     */
    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, ShopOrdersActivity.class);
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
        // Registration here pairs with the unregister call in onDestroy, so events reach this
        // activity between the two.
        EventBus.getDefault().register(this);
        // A missing extra means 5. Only 1 to 5 get a title, and any other value leaves it null for
        // the title view and the adapter.
        orderType = getIntent().getIntExtra("type", 5);
        AppLogger.d("进入页面类型：" + String.valueOf(orderType));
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
        listView = refreshListView.getRefreshableView();
        // Only pull from the start is enabled, so the pull-up callback is left empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ShopOrdersActivity.this.refreshOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        View loadingView = findViewById(R.id.loading_container);
        loadingHolder = new LoadingViewHolder(refreshListView, loadingView, this, this);
        // The adapter starts empty and is filled only by showOrders. It also gets the title picked
        // above.
        adapter = new MyOrdersAdapter(this, new LinkedList<>(), title);
        listView.setAdapter(adapter);
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the default bus would keep holding this activity and delivering events
        // to it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    protected void loadOrders() {

        // The loading state is set before the request, and the response replaces it.
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        MyOrdersParam param = new MyOrdersParam();
        param.status = orderType;
        OrganApi.getMyOrders(param, new ResponseCallback() {

            @Override
            public void onResponse(Object result, ServerError error) {
                handleResponse((RspMyOrders) result, error);
            }

            public void handleResponse(RspMyOrders entity, ServerError error) {
                // Rows are shown only for a non-empty list. An error shows the error state, and a
                // null or empty result without an error the empty state.
                if (error == null && entity != null && entity.list.size() > 0) {
                    showOrders(entity);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else if (error != null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                } else {
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    protected void refreshOrders() {
        MyOrdersParam param = new MyOrdersParam();
        param.status = orderType;
        OrganApi.getMyOrders(param, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ServerError error) {
                handleResponse((RspMyOrders) result, error);
            }

            public void handleResponse(RspMyOrders entity, ServerError error) {
                // The spinner stops one second after the response arrives, on success and error
                // alike.
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                }, 1000);
                // A successful empty list still replaces the rows here, whereas loadOrders
                // switches to the empty state instead.
                if (error == null && entity != null) {
                    showOrders(entity);
                }
            }
        });
    }

    /**
     * Clears the adapter, gives it the response's list and notifies the view. Both loadOrders and
     * refreshOrders fill the rows through here.
     */
    protected void showOrders(RspMyOrders rsp) {
        adapter.clear();
        adapter.setDatas(rsp.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both ids rerun the full load, which shows the loading state first.
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                loadOrders();
                break;
            default:
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any RESULT_OK triggers a full reload, and other result
        // codes leave the list as it is.
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.d("--------pingjia" + requestCode + "和" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            AppLogger.d("=============pingjia");
            loadOrders();
        }
    }

    /**
     * EventBus needs the subscriber method to be public. MAIN delivers the event on the UI thread,
     * so loadOrders can touch views even when the event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshOrdersEvent event) {
        // A null event skips the reload.
        if (event != null) {
            loadOrders();
        }
    }
}
