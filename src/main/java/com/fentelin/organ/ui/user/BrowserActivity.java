/*
 * Shows a paged list of who viewed the post given by the tid extra. onCreate sets up a
 * pull-to-refresh list and a LoadingViewHolder that switches between the loading, error, empty and
 * content views, then asks for page 1. Pulling down reloads page 1, and pulling up asks for page +
 * 1. Each response replaces or extends the adapter's records. It then uses the server total to
 * decide whether pull-up stays enabled.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.feed.CircleMember;
import com.fentelin.organ.server.bean.user.BrowserData;
import com.fentelin.organ.server.bean.user.RspBrowser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 谁看过一个帖子：分页列出浏览记录，下拉刷新，上拉加载下一页。
 */
public class BrowserActivity extends BaseCompatActivity implements View.OnClickListener {

    public static final String EXTRA_TID = "tid";

    private PullToRefreshListView refreshListView;
    private LoadingViewHolder loadingHolder;
    private BrowserAdapter adapter;
    /**
     * Post id from the intent; 0 when the extra is missing.
     */
    private long tid;
    /**
     * Last page that returned records. Pull-up asks for page + 1, and an empty page never advances
     * it, so the same page is asked for again.
     */
    private int page;

    public static void start(Context context, long tid) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_TID, tid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        tid = getIntent().getLongExtra(EXTRA_TID, 0);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-down is allowed until a response shows there are more records.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(page + 1);
            }
        });
        adapter = new BrowserAdapter();
        refreshListView.setAdapter(adapter);
        // This activity is passed as the click listener, so the empty-view and reload buttons end
        // up in onClick.
        loadingHolder = new LoadingViewHolder(refreshListView, findViewById(R.id.loading_container), this, this);
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        loadPage(1);
    }

    @Override
    protected int getTitleResId() {
        return R.string.browser_title;
    }

    @Override
    public void onClick(View v) {
        // The retry and empty-view actions both show the loading view and start again from page 1.
        if (v.getId() == R.id.empty_action || v.getId() == R.id.btn_reload) {
            loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
            loadPage(1);
        }
    }

    private void loadPage(final int pageNum) {
        // 第一页的 query_pager 为空，之后为页码
        String pager = pageNum == 1 ? "" : String.valueOf(pageNum);
        OrganApi.getBrowseRecords(tid, "", pager, new ResponseCallback<RspBrowser>() {
            @Override
            public void onResponse(RspBrowser response, ServerError error) {
                // The refresh indicator is stopped on every outcome, before any early return.
                refreshListView.onRefreshComplete();
                if (error != null || response == null) {
                    // With nothing listed yet, the full error view replaces the list. When records
                    // are already shown they stay, and only a toast appears. A null response with
                    // no error shows nothing more.
                    if (adapter.getCount() == 0) {
                        loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                    } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                        XLTToast.makeText(BrowserActivity.this, error.getMessage()).show();
                    }
                    return;
                }
                // A missing list is treated as an empty page.
                LinkedList<BrowserData> list = response.list == null ? new LinkedList<BrowserData>() : response.list;
                if (pageNum == 1) {
                    // Page 1 replaces the records; later pages are appended.
                    adapter.records.clear();
                }
                adapter.records.addAll(list);
                adapter.notifyDataSetChanged();
                if (!list.isEmpty()) {
                    page = pageNum;
                }
                // Example: with count 25 and pages of 10, the adapter holds 25 after page 3, so
                // more is false and the list goes back to pull-down only. An empty page also ends
                // paging, even when count is larger.
                boolean more = !list.isEmpty() && adapter.getCount() < response.count;
                refreshListView.setMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                loadingHolder.showView(adapter.getCount() == 0 ? LoadingViewHolder.STATE_EMPTY
                        : LoadingViewHolder.STATE_CONTENT);
            }
        });
    }

    private class BrowserAdapter extends BaseAdapter {
        /**
         * Records in display order. loadPage clears them for page 1 and appends to them for later
         * pages.
         */
        final LinkedList<BrowserData> records = new LinkedList<BrowserData>();

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public BrowserData getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change when the list is refreshed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set again below, so no data from an
            // earlier row stays visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser, parent, false);
            }
            BrowserData record = getItem(position);
            CircleMember member = record.getCircleMember();
            // 宝宝名加关系（如“小明妈妈”），缺一项时用本人姓名
            String name = member.realname;
            if (!TextUtils.isEmpty(member.baobaorealname) && !TextUtils.isEmpty(member.gxname)) {
                name = member.baobaorealname + member.gxname;
            }
            ((TextView) convertView.findViewById(R.id.browser_name)).setText(name);
            ImageLoader.getInstance().displayImage(member.avatar,
                    (ImageView) convertView.findViewById(R.id.browser_avatar),
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            ((TextView) convertView.findViewById(R.id.browser_time))
                    .setText(DateUtil.parseTime(BrowserActivity.this, record.create_time));
            ((TextView) convertView.findViewById(R.id.browser_count))
                    .setText(getString(R.string.browser_count, record.browse_count));
            return convertView;
        }
    }
}
