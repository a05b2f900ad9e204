/*
 * Shows one status's book orders in a pull-to-refresh list. onCreate maps the orderType extra to a
 * title, builds the list, loading holder and adapter, then runs loadOrders, which sets the
 * content, error or empty state from the response. A pull-down runs refreshOrders instead, which
 * stops the spinner and swaps in rows only on success, leaving the holder state as it is. Both
 * loads fill the one adapter through showOrders, and the reload and empty-state ids rerun
 * loadOrders through onClick.
 */
package com.fentelin.organ.ui.user.myOrders;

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
import com.fentelin.organ.server.BookOrderList;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.BookOrdersParam;
import com.fentelin.organ.ui.user.adapter.OrderListAdapter;

import java.util.LinkedList;

/**
 * Lists book orders for one orderType. They load on create, on pull-down and from the reload or
 * empty-state buttons.
 */
public class BookOrdersActivity extends BaseCompatActivity implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    OrderListAdapter adapter;
    private LoadingViewHolder loadingHolder;
    public int orderType;
    private String title;

    /**
     * Stores the type under the "type" key that onCreate reads back. FLAG_ACTIVITY_NEW_TASK lets a
     * context that is not an activity start this screen.
     */
    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, BookOrdersActivity.class);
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
        // A missing extra falls back to 5, the all-orders case. Types 1 to 5 each get their own
        // title, and any other value leaves title null for both the title view and the adapter.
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
        listView = refreshListView.getRefreshableView();
        // Only pull from the start is enabled, so onPullDownToRefresh is the callback that does
        // the work.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        View loadingView = findViewById(R.id.loading_container);
        loadingHolder = new LoadingViewHolder(refreshListView, loadingView, this, this);
        // The adapter starts from an empty list and is filled only through showOrders. It also
        // receives the title chosen above.
        adapter = new OrderListAdapter(this, new LinkedList<>(), title);
        listView.setAdapter(adapter);
        loadOrders();
    }

    /**
     * Unlike refreshOrders, this path sets the holder state on every response, so it is the path
     * that can show the error or empty view.
     */
    private void loadOrders() {
        BookOrdersParam param = new BookOrdersParam();
        param.status = orderType;
        OrganApi.getBookOrders(param, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ServerError error) {
                handleResponse((BookOrderList) result, error);
            }

            public void handleResponse(BookOrderList entity, ServerError error) {
                // Rows are shown only for a non-empty list. An error shows the error state, and a
                // null or empty result without an error the empty state.
                if (error == null && entity != null && entity.orders.size() > 0) {
                    AppLogger.d("成长书。。。。。" + entity.orders.size());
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

    private void refreshOrders() {
        BookOrdersParam param = new BookOrdersParam();
        param.status = orderType;
        OrganApi.getBookOrders(param, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ServerError error) {
                // The spinner is stopped before any check, so it also ends on errors and null
                // results.
                refreshListView.onRefreshComplete();
                BookOrderList entity = (BookOrderList) result;
                // Only a successful response with a non-null list replaces the rows. An empty list
                // shows zero rows without switching to the empty state, and an error keeps the old
                // rows.
                if (error == null && entity != null && entity.orders != null) {
                    showOrders(entity);
                }
            }
        });
    }

    /**
     * Clears the adapter, hands it the response's list and notifies the view so the rows redraw.
     * Both load paths route their rows through here.
     */
    private void showOrders(BookOrderList entity) {
        adapter.clear();
        adapter.setDatas(entity.orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both ids rerun loadOrders, the full load that also sets the holder state.
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                loadOrders();
                break;
            default:
        }
    }
}
