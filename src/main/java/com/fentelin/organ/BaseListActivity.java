/*
 * Paged list activity. onContentChanged binds the PullToRefreshListView with both pull directions
 * on. loadList stores a source and callback and asks for page 1. A pull down asks for page 1
 * again, and a pull up asks for the page after the last one loaded. Results go to the stored
 * callback, and pageIndex advances only on success.
 */
package com.fentelin.organ;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.server.PagedSource;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 分页列表页面：getRefreshListId() 指向布局里的 PullToRefreshListView，loadList() 从第一页读起，
 * 上拉读下一页，下拉重读第一页。
 */
public abstract class BaseListActivity extends BaseCompatActivity {
    protected static final int PAGE_SIZE = 20;
    protected PullToRefreshListView refreshListView;
    protected BaseAdapter listAdapter;
    private PagedSource source;
    private ListCallback callback;
    /**
     * Last page that loaded successfully. After pages 1 and 2, a pull up asks for 3; if 3 fails,
     * pageIndex stays 2 and the next pull asks for 3 again.
     */
    private int pageIndex = 1;

    protected abstract int getRefreshListId();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // getRefreshListId must name a PullToRefreshListView in the layout, because the cast and
        // setup run on every content change.
        refreshListView = (PullToRefreshListView) findViewById(getRefreshListId());
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                loadPage(pageIndex + 1);
            }
        });
    }

    protected <T> void loadList(PagedSource source, ListCallback<T> cb) {
        this.source = source;
        this.callback = cb;
        loadPage(1);
    }

    @SuppressWarnings("unchecked")
    private void loadPage(final int page) {
        // The source is captured here so the response can tell whether loadList replaced it in the
        // meantime.
        final PagedSource current = source;
        current.loadPage(page, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onResponse(Object data, ServerError error) {
                // The refresh indicator stops for every response, including stale ones.
                refreshListView.onRefreshComplete();
                // 换了数据源后，旧请求的结果不再交出去
                if (current != source) {
                    return;
                }
                if (error == null && data != null) {
                    // A successful pull down sets pageIndex back to 1, so paging starts over from
                    // the first page.
                    pageIndex = page;
                    callback.onSuccess(data);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public interface ListCallback<T> {
        void onSuccess(T data);

        void onError(ServerError error);
    }
}
