/*
 * Paged list screen shared by two sources: when typeName equals "活动" it loads actions from the
 * discovery API, otherwise it loads messages and maps each one to an Action. Both paths feed
 * onPage, which merges results, keeps the current page and switches pull-up paging on or off. The
 * loading view's retry and empty buttons call onClick, which shows the loading state and reloads
 * page 1. Tapping a row opens its url in a web view.
 */
package com.fentelin.organ.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.DiscoverApi;
import com.fentelin.organ.server.MessageApi;
import com.fentelin.organ.server.bean.discovery.Action;
import com.fentelin.organ.server.bean.discovery.ActionParam;
import com.fentelin.organ.server.bean.discovery.RspAction;
import com.fentelin.organ.server.bean.message.CustomMessageData;
import com.fentelin.organ.server.bean.message.ReqMsg;
import com.fentelin.organ.server.bean.message.RspMsgList;
import com.fentelin.organ.ui.WebViewActivity;
import com.fentelin.organ.ui.discovery.adapter.ActionAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表（typeName 为"活动"）或精华资讯列表（其他，走消息接口，无网络时读缓存），下拉刷新，上拉翻页
 */
public class ActionListActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The same extra carries both the screen title and the choice of data source.
     */
    private static final String EXTRA_TYPE_NAME = "type_name";
    /**
     * Asked for per request; the actual count returned is what decides whether more pages follow.
     */
    private static final int PAGE_SIZE = 10;

    public static void start(Context context, String typeName) {
        Intent intent = new Intent(context, ActionListActivity.class);
        intent.putExtra(EXTRA_TYPE_NAME, typeName);
        context.startActivity(intent);
    }

    private String typeName;
    private PullToRefreshListView listView;
    private ActionAdapter adapter;
    private LoadingViewHolder loadingViewHolder;
    /**
     * Last page that loaded successfully; pull-up asks for page + 1.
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
                // Pull-down always reloads from the first page, which replaces the list rather
                // than appending to it.
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(page + 1);
            }
        });
        adapter = new ActionAdapter(this, new ArrayList<Action>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The activity is passed as the click listener, so the reload and empty buttons lead to
        // onClick.
        loadingViewHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        // First load goes through onClick with a null view, which shows the loading state and
        // requests page 1.
        onClick(null);
    }

    private void load(final int pageIndex) {
        // Both sources are limited to the current application's appboxid.
        long appboxid = AccountManager.getUserInfo2().getCurrentApplication().appboxid;
        // Exact string comparison: any other title, including null, goes to the message source.
        if ("活动".equals(typeName)) {
            DiscoverApi.fetchActions(new ActionParam(appboxid, pageIndex, PAGE_SIZE), typeName,
                    new ResponseCallback<RspAction>() {
                        @Override
                        public void onResponse(RspAction response, ServerError error) {
                            // A null response is passed on as a null list and a count of 0.
                            onPage(pageIndex, response == null ? null : response.list,
                                    response == null ? 0 : response.count, error);
                        }
                    });
        } else {
            MessageApi.fetchMessages(this, new ReqMsg(appboxid, pageIndex, PAGE_SIZE),
                    new ResultCallback<RspMsgList>() {
                        @Override
                        public void onResponse(RspMsgList response, ServerError error) {
                            // Each message is copied field by field into an Action: title becomes
                            // subject, content becomes describe and pic becomes attachment, so the
                            // adapter handles both sources the same way.
                            List<Action> list = new ArrayList<Action>();
                            if (response != null && response.list != null) {
                                for (CustomMessageData msg : response.list) {
                                    Action action = new Action();
                                    action.id = msg.id;
                                    action.dateline = msg.dateline;
                                    action.subject = msg.title;
                                    action.describe = msg.content;
                                    action.attachment = msg.pic;
                                    action.url = msg.url;
                                    list.add(action);
                                }
                            }
                            // A null response with no error gives an empty list, which shows the
                            // empty state on page 1.
                            onPage(pageIndex, list, response == null ? 0 : response.count, error);
                        }
                    });
        }
    }

    private void onPage(int pageIndex, List<Action> list, int count, ServerError error) {
        // Ends the pull animation before any other branch, including on error.
        listView.onRefreshComplete();
        if (error != null) {
            // On error an empty list shows the error view with a retry button, while a list that
            // already has rows keeps them and only shows a toast.
            if (adapter.isEmpty()) {
                loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
            } else {
                showToast(error.getMessage());
            }
            return;
        }
        // Page 1 replaces the old rows; later pages are appended.
        if (pageIndex == 1) {
            adapter.getDatas().clear();
        }
        adapter.addAll(list);
        // The page number advances only on success, so a failed pull-up asks for the same page
        // again.
        page = pageIndex;
        // More pages exist only if this page was not empty and fewer rows are shown than the
        // server count; for example, with count 25, pages of 10, 10 and 5 give 10 and 20 below 25,
        // then 25, which turns pull-up off.
        boolean more = list != null && !list.isEmpty() && adapter.getCount() < count;
        listView.setMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        // Shows the empty view when nothing loaded at all, otherwise the list.
        loadingViewHolder.showView(adapter.isEmpty() ? LoadingViewHolder.STATE_EMPTY
                : LoadingViewHolder.STATE_CONTENT);
    }

    @Override
    public void onClick(View v) {
        loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
        load(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Action action = adapter.getItem(position);
        // Rows without a url are ignored on tap.
        if (!TextUtils.isEmpty(action.url)) {
            WebViewActivity.start(this, action.url, false);
        }
    }
}
