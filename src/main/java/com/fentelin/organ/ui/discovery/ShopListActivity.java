/*
 * Paged list of shops or schools: typeName is sent with every request and picks the list, and
 * results are paged the same way as the action list. Pull-down reloads page 1, pull-up asks for
 * page + 1, and the loading view's buttons reload through onClick.
 */
package com.fentelin.organ.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.DiscoverApi;
import com.fentelin.organ.server.bean.discovery.LocatoinParam;
import com.fentelin.organ.server.bean.discovery.RspShopListType;
import com.fentelin.organ.server.bean.discovery.ShopList;
import com.fentelin.organ.ui.discovery.adapter.ShopListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 门店列表（typeName 为"门店"）或学校列表（其他），下拉刷新，上拉翻页
 */
public class ShopListActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String EXTRA_TYPE_NAME = "type_name";
    private static final int PAGE_SIZE = 10;

    public static void start(Context context, String typeName) {
        Intent intent = new Intent(context, ShopListActivity.class);
        intent.putExtra(EXTRA_TYPE_NAME, typeName);
        context.startActivity(intent);
    }

    private String typeName;
    private PullToRefreshListView listView;
    private ShopListAdapter adapter;
    private LoadingViewHolder loadingViewHolder;
    /**
     * Last page loaded successfully; it changes only after a good response.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeName = getIntent().getStringExtra(EXTRA_TYPE_NAME);
        setContentView(R.layout.activity_discovery_list);
        setTitleText(typeName);
        listView = (PullToRefreshListView) findViewById(R.id.discovery_list_view);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(page + 1);
            }
        });
        adapter = new ShopListAdapter(this, new ArrayList<ShopList>());
        listView.setAdapter(adapter);
        // The activity is the click listener, so retry and empty buttons call onClick and reload
        // page 1.
        loadingViewHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        // Initial load shows the loading state before the first request.
        onClick(null);
    }

    private void load(final int pageIndex) {
        // typeName goes to the API along with the page, so the same screen serves both lists.
        DiscoverApi.fetchShopList(new LocatoinParam(pageIndex, PAGE_SIZE), typeName,
                new ResponseCallback<RspShopListType>() {
                    @Override
                    public void onResponse(RspShopListType response, ServerError error) {
                        // The pull animation stops whatever the outcome.
                        listView.onRefreshComplete();
                        // A null response counts as failure as well; with rows already shown and
                        // no error object, it is dropped without any message.
                        if (error != null || response == null) {
                            if (adapter.isEmpty()) {
                                loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
                            } else if (error != null) {
                                showToast(error.getMessage());
                            }
                            return;
                        }
                        // Page 1 replaces the rows, later pages append.
                        if (pageIndex == 1) {
                            adapter.getDatas().clear();
                        }
                        adapter.addAll(response.list);
                        page = pageIndex;
                        // Paging stays on only while the last page was not empty and the row count
                        // is below response.count; for example, count 12 with a page size of 10
                        // gives 10 and then 12, so the second page turns pull-up off.
                        boolean more = response.list != null && !response.list.isEmpty()
                                && adapter.getCount() < response.count;
                        listView.setMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                        // Shows the empty view only when no rows are left after merging.
                        loadingViewHolder.showView(adapter.isEmpty() ? LoadingViewHolder.STATE_EMPTY
                                : LoadingViewHolder.STATE_CONTENT);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
        load(1);
    }
}
