/*
 * Lists either the user's own feeds or the collected feeds, as chosen by the "type" argument set
 * in newInstance, with pull-down reload and pull-up paging. loadFeeds calls listMyFeeds or
 * listCollectedFeeds depending on type, and both share one callback. That callback replaces the
 * list for page 1, appends later pages and then sets the loading view. The page and total from the
 * last good response decide whether a pull-up asks for more. The first load starts in
 * onActivityCreated, after onCreateView has built the list.
 */
package com.fentelin.organ.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.RspFeedsList;
import com.fentelin.organ.ui.feed.adapter.FeedsAdapter;

/**
 * 我的话题（98）或我收藏的话题（97），下拉刷新，上拉翻页。
 */
public class FeedFragment extends BaseCompatFragment implements View.OnClickListener {

    /**
     * Values for type; any type other than TYPE_COLLECTED is loaded with listMyFeeds.
     */
    public static final int TYPE_COLLECTED = 97;
    public static final int TYPE_MINE = 98;
    private static final int PAGE_SIZE = 20;

    private int type;
    private PullToRefreshListView refreshList;
    private FeedsAdapter adapter;
    private LoadingViewHolder loadingHolder;
    /**
     * Last successfully loaded page; together with total it drives the pager check in
     * onPullUpToRefresh.
     */
    private int page = 1;
    private int total;

    public static Fragment newInstance(int type) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, or a missing key, fall back to TYPE_MINE.
        type = getArguments() != null ? getArguments().getInt("type", TYPE_MINE) : TYPE_MINE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_feeds_list, container, false);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFeeds(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: page 1 with total 25 gives 20 < 25, so page 2 loads. With total 20
                // paging stops and a toast is shown.
                if (page * PAGE_SIZE >= total) {
                    XLTToast.makeText(getActivity(), R.string.circle_feeds_activity_no_more).show();
                    refreshList.onRefreshComplete();
                } else {
                    loadFeeds(page + 1);
                }
            }
        });
        ListView listView = refreshList.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // The adapter's PostToParam carries only the list type, with 0 and an empty string for the
        // other values.
        adapter = new FeedsAdapter(getActivity(), type, new PostToParam(type, 0, ""));
        listView.setAdapter(adapter);
        loadingHolder = new LoadingViewHolder(refreshList, view.findViewById(R.id.loading_container), this, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        loadFeeds(1);
    }

    private void loadFeeds(final int nextPage) {
        // Same pager format as the circle list: "" for page 1 and the page number otherwise.
        String pager = nextPage == 1 ? "" : String.valueOf(nextPage);
        ResponseCallback<RspFeedsList> callback = new ResponseCallback<RspFeedsList>() {
            @Override
            public void onResponse(RspFeedsList result, ServerError error) {
                // A null view means the fragment's view is gone and the fields set in onCreateView
                // point at detached views, so the reply is dropped.
                if (getView() == null) {
                    return;
                }
                refreshList.onRefreshComplete();
                if (error == null && result != null) {
                    page = nextPage;
                    total = result.count;
                    if (nextPage == 1) {
                        adapter.setFeedsList(result);
                    } else {
                        adapter.addFeedsList(result);
                    }
                }
                // Unlike the circle list, this runs for every page, and errors are never toasted.
                // An error is shown only when the list is empty.
                if (adapter.getCount() > 0) {
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else {
                    loadingHolder.showView(error != null ? LoadingViewHolder.STATE_ERROR
                            : LoadingViewHolder.STATE_EMPTY);
                }
            }
        };
        if (type == TYPE_COLLECTED) {
            CircleApi.listCollectedFeeds(pager, callback);
        } else {
            CircleApi.listMyFeeds(pager, callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-view button has no separate action here; it reloads just like the reload
            // button.
            case R.id.empty_action:
            case R.id.btn_reload:
                loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
                loadFeeds(1);
                break;
        }
    }
}
