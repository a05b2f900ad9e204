/*
 * Feeds a pull-to-refresh list of classes from SchoolClassApi.ClassListPageLoader. attach wires
 * the list: pull down reloads page one, pull up fetches the next page while fewer rows than the
 * server's count are shown, and a row click opens ClassInfoActivity. load installs a new loader
 * for a request and reads page one. A response for page one replaces the rows and a later page
 * appends them, then onLoaded sets the loading state or shows a toast. attach must run before
 * load, because every response posts to the list view.
 */
package com.fentelin.organ.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.bean.school.ClassData;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.server.bean.school.RspListClass;
import com.fentelin.organ.ui.school.ClassInfoActivity;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 课程列表：attach 接上下拉重读、上拉翻页和点开详情，load 从第一页读一个 ReqClassList。
 */
public class ClassAdapter extends LSGBaseAdapter<ClassData> {
    public static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;
    private LoadingViewHolder loadingHolder;
    private SchoolClassApi.ClassListPageLoader loader;
    /**
     * Holds the last page that loaded successfully; together with total it decides whether pulling
     * up fetches more.
     */
    private int pageIndex;
    /**
     * Holds the row count the server reports for the whole result, taken from each successful
     * response.
     */
    private int total;

    public ClassAdapter(Context context) {
        super(context, null);
    }

    /**
     * loadingContainer 为 null 时不切换加载状态，出错或没有结果时提示。
     */
    public void attach(PullToRefreshListView list, View loadingContainer) {
        listView = list;
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                if (getCount() < total) {
                    // Example: count 25 and ten rows after page one, so pageIndex is 1. A pull up
                    // reads page 2 for 20 rows, the next reads page 3 for 25, and the pull after
                    // that shows the toast instead.
                    loadPage(pageIndex + 1);
                } else {
                    XLTToast.makeText(context, R.string.toast_text_no_data).show();
                    // The pull-up indicator is already running, so it has to be ended even though
                    // nothing is loaded.
                    completeRefresh();
                }
            }
        });
        list.setAdapter(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassData data = (ClassData) parent.getAdapter().getItem(position);
                ClassInfoActivity.start(context, data.id);
            }
        });
        if (loadingContainer != null) {
            View.OnClickListener reload = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
                    loadPage(1);
                }
            };
            loadingHolder = new LoadingViewHolder(list, loadingContainer, reload, reload);
        }
    }

    public void load(ReqClassList request) {
        loader = new SchoolClassApi.ClassListPageLoader(request);
        // The spinner only replaces an empty list; when filters change, the existing rows stay
        // visible until page one arrives.
        if (loadingHolder != null && isEmpty()) {
            loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        }
        loadPage(1);
    }

    @SuppressWarnings("unchecked")
    private void loadPage(final int page) {
        // The loader is captured so the response can tell whether load has replaced it since the
        // request was sent.
        final SchoolClassApi.ClassListPageLoader current = loader;
        // 第一页按默认的 page、getcount 读（服务端给第 1 页、每页 10 条），缓存键与 SchoolCacheRepo.findMyClasses 的一致
        current.loadPage(page == 1 ? 0 : page, page == 1 ? 0 : PAGE_SIZE, new ResponseCallback<RspListClass>() {
            @Override
            public void onResponse(RspListClass data, ServerError error) {
                // This runs before the stale check, so even an outdated response stops the refresh
                // indicator.
                completeRefresh();
                // A response for an older request is dropped, so switching filters quickly never
                // mixes two result lists.
                if (current != loader) {
                    return;
                }
                // On an error the old rows, pageIndex and total are kept, and onLoaded still runs
                // to report it.
                if (error == null && data != null) {
                    pageIndex = page;
                    total = data.count;
                    if (page == 1) {
                        setDatas(data.getList());
                    } else {
                        addAll(data.getList());
                    }
                }
                onLoaded(error);
            }
        });
    }

    protected void onLoaded(ServerError error) {
        if (loadingHolder != null) {
            // Rows already shown win over an error: a failed reload over a full list keeps the
            // content state, and only an empty list shows the error or empty state.
            loadingHolder.showView(!isEmpty() ? LoadingViewHolder.STATE_CONTENT
                    : error != null ? LoadingViewHolder.STATE_ERROR : LoadingViewHolder.STATE_EMPTY);
        } else if (error != null) {
            XLTToast.makeText(context, error.getMessage()).show();
        } else if (isEmpty()) {
            XLTToast.makeText(context, R.string.school_no_result).show();
        }
    }

    private void completeRefresh() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_class, parent, false);
        }
        ClassData data = getItem(position);
        // Free classes show the free label; others format price into the price string, and the
        // result goes into the summary together with age and join count.
        String price = data.isFree() ? context.getString(R.string.school_free)
                : context.getString(R.string.school_price, data.price);
        ((TextView) convertView.findViewById(R.id.school_class_title)).setText(data.title);
        ((TextView) convertView.findViewById(R.id.school_class_summary)).setText(
                context.getString(R.string.school_class_summary, price, data.age, data.joinnum));
        return convertView;
    }
}
