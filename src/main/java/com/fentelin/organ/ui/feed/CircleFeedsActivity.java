/*
 * Shows the feed list of one circle, opened through start() with a PostToParam whose circleId
 * picks the circle. onCreate builds the pull-to-refresh list and a single ReqFeedsList, then
 * loadFeeds fetches page 1. Pull-down reloads page 1, and pull-up goes through loadMore, which
 * compares page and total from the last good response. Page 1 replaces the adapter's list and then
 * merges in the circle's local feeds, while later pages are appended. EventBus events keep the
 * screen current: FeedHolder upserts a feed of this circle, and CircleUpdateEvent overwrites the
 * circle details used by the title and the edit menu.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CircleUpdateEvent;
import com.fentelin.organ.model.FeedHolder;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.ReqFeedsList;
import com.fentelin.organ.server.bean.feed.RspFeedsList;
import com.fentelin.organ.ui.feed.adapter.FeedsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 圈子的动态列表：未发出的本地动态在前，下拉刷新，上拉翻页；菜单里发帖、搜索话题，圈主还能编辑圈子。
 */
public class CircleFeedsActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Page length that the pager check in loadMore assumes; it is not sent with the request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Read from the "key_post_to" extra. CircleUpdateEvent changes its fields in place, so later
     * edit launches see the new values.
     */
    protected PostToParam postParam;

    private PullToRefreshListView refreshList;

    private FeedsAdapter adapter;

    private LoadingViewHolder loadingHolder;

    /**
     * One request object is reused for every page. Only query_pager changes between calls, and
     * circle_id is set once in onCreate.
     */
    private ReqFeedsList request;

    /**
     * Last page that loaded successfully. It changes only inside a good response, so a failed load
     * leaves the pager where it was.
     */
    private int page = 1;

    /**
     * Feed count from the latest good response; loadMore reads it to decide whether another page
     * exists.
     */
    private int total;

    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, CircleFeedsActivity.class);
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = getIntent().getParcelableExtra("key_post_to");
        // Without a circle there is nothing to request. Returning before setContentView means no
        // views, no adapter and no EventBus registration exist for this instance.
        if (postParam == null || postParam.circleId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.layout_feeds_list);
        setTitleText(TextUtils.isEmpty(postParam.name) ? getString(R.string.circle_feeds_activity_title)
                : postParam.name);

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFeeds(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        ListView listView = refreshList.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        adapter = new FeedsAdapter(this, 0, postParam);
        listView.setAdapter(adapter);
        // The activity is passed as both listener arguments, so the reload button and the
        // empty-view action both end up in onClick.
        loadingHolder = new LoadingViewHolder(refreshList, findViewById(R.id.loading_container), this, this);
        ((TextView) findViewById(R.id.empty_action)).setText(R.string.circle_feeds_activity_post);

        request = new ReqFeedsList();
        request.circle_id = postParam.circleId;

        // Registration comes after the adapter exists, because the event handlers write to it as
        // soon as an event arrives.
        EventBus.getDefault().register(this);
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        loadFeeds(1);
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check covers the early finish in onCreate, where registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void loadFeeds(final int nextPage) {
        // Page 1 is sent as an empty query_pager and later pages as their number; for example,
        // page 3 becomes "3".
        request.query_pager = nextPage == 1 ? "" : String.valueOf(nextPage);
        CircleApi.getFeedsList(request, new ResponseCallback<RspFeedsList>() {
            @Override
            public void onResponse(RspFeedsList result, ServerError error) {
                // The reply can arrive after the user has left; the views of a finishing activity
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                // This runs on every outcome, so the pull indicator never stays spinning, even
                // after an error.
                refreshList.onRefreshComplete();
                if (error == null && result != null) {
                    page = nextPage;
                    total = result.count;
                    if (nextPage == 1) {
                        adapter.setFeedsList(result);
                        // Runs after setFeedsList so that the local feeds survive the replacement
                        // of the list.
                        addLocalFeeds();
                    } else {
                        adapter.addFeedsList(result);
                    }
                } else if (error != null) {
                    showToast(error.getMessage());
                }
                // Only the first page decides between the content, error and empty views; a failed
                // later page leaves the list as it is.
                if (nextPage == 1) {
                    showState(error);
                }
            }
        });
    }

    private void loadMore() {
        // Example: page 2 with total 45 gives 40 < 45, so page 3 is requested. With total 40
        // paging stops and a toast is shown.
        if (page * PAGE_SIZE >= total) {
            showToast(getString(R.string.circle_feeds_activity_no_more));
            refreshList.onRefreshComplete();
            return;
        }
        loadFeeds(page + 1);
    }

    // 未发出的本地动态排在服务器的动态前面
    private void addLocalFeeds() {
        // A null list means there is nothing to merge. upsertFeeds is used so that a local feed
        // already in the adapter is updated rather than added twice.
        List<Feeds> localFeeds = CircleApi.listLocalFeeds(postParam.circleId);
        if (localFeeds == null) {
            return;
        }
        for (Feeds feed : localFeeds) {
            adapter.upsertFeeds(feed);
        }
    }

    private void showState(ServerError error) {
        // Any rows take priority over an error, so a failed refresh over existing items still
        // shows the content.
        if (adapter.getCount() > 0) {
            loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
        } else if (error != null) {
            loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
        } else {
            loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedHolder holder) {
        // Events for other circles are dropped; for this circle the feed is updated or inserted.
        if (holder == null || holder.feed == null || holder.feed.circle_id != postParam.circleId) {
            return;
        }
        adapter.upsertFeeds(holder.feed);
        // Passing null lets an empty list switch to content, or stay empty, but it never shows the
        // error view.
        showState(null);
    }

    // 编辑圈子后标题和下次编辑用新的资料；空的项没有改
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleUpdateEvent event) {
        if (event.circleId != postParam.circleId) {
            return;
        }
        if (!TextUtils.isEmpty(event.circleName)) {
            postParam.name = event.circleName;
            setTitleText(event.circleName);
        }
        if (!TextUtils.isEmpty(event.description)) {
            postParam.description = event.description;
        }
        if (!TextUtils.isEmpty(event.circlePhoto)) {
            postParam.circlePhoto = event.circlePhoto;
        }
        if (!TextUtils.isEmpty(event.circleBg)) {
            postParam.circleBg = event.circleBg;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-view action and the post menu item open the same dialog.
            case R.id.empty_action:
                showPostTypeDialog();
                break;
            case R.id.btn_reload:
                // The spinner is shown first; the page-1 response then sets the final state
                // through showState.
                loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
                loadFeeds(1);
                break;
        }
    }

    private void showPostTypeDialog() {
        // The dialog gets postParam.clone(), not the field that the event handlers change in
        // place.
        PostToParam param = postParam.clone();
        PostTypeDialog.newInstance(param).show(getSupportFragmentManager(), "post_type");
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_circle_feeds;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modify = menu.findItem(R.id.circle_feeds_menu_modify);
        if (modify != null) {
            // 只有圈主（attentionType 2）能编辑圈子
            modify.setVisible(postParam.attentionType == 2);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.circle_feeds_menu_post:
                showPostTypeDialog();
                break;
            case R.id.circle_feeds_menu_search:
                SearchCircleActivity.start(this);
                break;
            case R.id.circle_feeds_menu_modify:
                // Passes postParam's current values, which include any change received through
                // CircleUpdateEvent.
                ModifyCircleActivity.start(this, postParam.circleId, postParam.description, postParam.circlePhoto,
                        postParam.name, postParam.circleBg);
                break;
        }
    }
}
