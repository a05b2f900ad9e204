/*
 * A circle search screen that shows hot search words and saved history until a search runs, then
 * swaps to a pull-up result list. The search view callback, a tap on a hot word and a tap on a
 * history entry each set searchRequest.title and call searchCircles(), which loads the first page.
 * loadMore() asks for the next page, using the shared page and totalCount fields and assuming 20
 * items per page. showResult() switches between the two panels. Tapping a result fills the shared
 * postParams from the feed and opens its detail screen.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.util.NetWorkUtils;
import com.fentelin.base.widget.NoScrollGridView;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.ReqFeedsList;
import com.fentelin.organ.server.bean.feed.RspFeedsList;
import com.fentelin.organ.server.bean.school.RspListSearchHot;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.SchoolCacheRepo;
import com.fentelin.organ.ui.feed.adapter.FeedsAdapter;
import com.fentelin.organ.ui.school.adapter.SchoolSearchHistoryAdapter;
import com.fentelin.organ.ui.school.adapter.SchoolHotAdapter;
import com.fentelin.organ.widget.SearchView;
import com.fentelin.organ.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchCircleActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private TextView cleanButton;
    private ListView historyList;
    private TipsDialog tipsDialog;
    private ArrayList<SearchCacheBean> historyBeans;
    private SchoolSearchHistoryAdapter historyAdapter;
    private SearchView searchView;
    private LinearLayout searchContent;
    private LinearLayout hotLayout;
    private NoScrollGridView hotGrid;
    private SchoolHotAdapter hotAdapter;
    private List<String> hotWords;

    private ListView resultList;
    private FeedsAdapter resultAdapter;
    private PullToRefreshListView refreshList;
    private ReqFeedsList searchRequest;
    private PostToParam postParams;
    private int page;
    private int totalCount;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, SearchCircleActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_circle);

        // initViews must run first: initData and its helpers use the views and the adapter built
        // there.
        initViews();
        initData();

    }

    private void initData() {
        // One request object is reused by every search. Only title and query_pager are set in this
        // file.
        searchRequest = new ReqFeedsList();
        showResult(false);
        // 热门搜索的处理
        initHotSearch();
        //历史搜索
        initHistory();
    }

    /**
     * 初始化热门搜索
     */
    private void initHotSearch() {
        hotWords = new ArrayList<>();
        hotAdapter = new SchoolHotAdapter(this, hotWords);
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String searchText = hotAdapter.getItem(position);
                showResult(true);
                searchView.setSearchText(searchText);
                hideSoftInput(searchView);
                searchRequest.title = searchText;
                searchCircles();
            }
        });

        // Hot words load asynchronously. On an error the grid simply stays empty.
        CircleApi.getHotSearch(new ResultCallback<RspListSearchHot>() {
            @Override
            public void onResponse(RspListSearchHot rspListSearchHot, ServerError serverError) {
                if (serverError == null) {
                    hotAdapter.addAll(rspListSearchHot.getList());
                    hotAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化历史记录
     */
    private void initHistory() {
        // The footer holds the clean-history button and is added to the list before setAdapter is
        // called further down.
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_school_search_footer,
                null);
        //清空按钮上面的横线
        View clearView = footerView.findViewById(R.id.clean_divider_line);
        cleanButton = (TextView) footerView.findViewById(R.id.tv_clean);
        cleanButton.setOnClickListener(this);
        historyList.addFooterView(footerView);

        List<SearchCacheBean> savedSearches = SchoolCacheRepo.getRepository().findSearchByType
                (SearchCacheBean.TYPE_CIRCLE_SEARCH);
        // The divider above the clean button is hidden when history exists. The adapter also
        // receives that view through setCleanDividerView.
        if (savedSearches != null && !savedSearches.isEmpty()) {
            clearView.setVisibility(View.GONE);
            historyBeans  = (ArrayList<SearchCacheBean>)savedSearches;
        }
        // Both a null and an empty saved list end here, so the adapter never gets a null list.
        if(historyBeans == null){
            historyBeans = new ArrayList<SearchCacheBean>();
        }
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showResult(true);
                SearchCacheBean historyBean = historyAdapter.getItem
                        (position);
                searchView.setSearchText(historyBean.getSearchText());
                hideSoftInput(searchView);
                searchRequest.title = historyBean.getSearchText();
                searchCircles();
            }
        });
        historyAdapter = new SchoolSearchHistoryAdapter(this, historyBeans);
        historyAdapter.setCleanDividerView(clearView);
        // The same adapter is given to the search view and to the history list, so both work on
        // one list.
        searchView.setHistroyAdapter(historyAdapter);
        historyList.setAdapter(historyAdapter);
    }


    /**
     * 根据搜索内容ui切换
     *
     * @param isResult 是否显示搜索结果
     */
    public void showResult(boolean isResult) {
        // The two panels are exclusive: exactly one of them is visible after each call.
        if (isResult) { // 显示结果页面
            searchContent.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        } else { // 显示搜索内容
            searchContent.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        searchContent = (LinearLayout) findViewById(R.id.ll_search_content);

        hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
        hotGrid = (NoScrollGridView) findViewById(R.id.gv_hot);
        historyList = (ListView) findViewById(R.id.list);


        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setSearchType(SearchCacheBean.TYPE_CIRCLE_SEARCH);
        searchView.setSearchHint(R.string.feeds_search_topic_hint);
        searchView.setOnSearchCallback(new SearchView.OnSearchCallback() {
            @Override
            public void searchCallback(String searchText) {
                // Without a network no request is sent. Only zero-length text is refused, so text
                // made of spaces is still searched.
                if(!NetWorkUtils.isNetworkAvailable(SearchCircleActivity.this)){
                    showToast(SearchCircleActivity.this.getString(R.string.main_disable_network));
                    return;
                }
                if(!searchText.isEmpty()){
                    showResult(true);
                    searchRequest.title = searchText;
                    searchCircles();
                }else{
                    showToast("搜索内容不能为空");
                }
            }
        });
        searchView.setOnTextChanged(new SearchView.OnTextChanged() {
            @Override
            public void textChange(CharSequence s, int start, int before, int count) {
                // Clearing the text returns to the hot and history panel. The loaded results stay
                // in the adapter, hidden.
                if(TextUtils.isEmpty(s)){
                    showResult(false);
                }
            }
        });
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only the pull from the end is enabled, which drives loadMore(). The pull-down handler is
        // left empty.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore();
            }
        });
        resultList = refreshList.getRefreshableView();
        resultList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        resultList.setOnItemClickListener(this);

        // This one postParams object is shared with the result adapter, and onItemClick refills it
        // on each tap.
        postParams = new PostToParam(99, 1, "");
        resultAdapter = new FeedsAdapter(this, 99, postParams);
        resultList.setAdapter(resultAdapter);
    }

    private void searchCircles() {
        // A new search always starts from the first page.
        searchRequest.query_pager = null;
        showProgress(R.string.main_loading);
        CircleApi.getFeedsList(searchRequest, new ResponseCallback<RspFeedsList>() {
            @Override
            public void onResponse(RspFeedsList rspFeedsList, ServerError serverError) {
                hideProgress();
                // An empty list counts as no result and clears the earlier results. On an error
                // the earlier results, page and totalCount stay as they were.
                if (serverError != null || rspFeedsList == null || rspFeedsList.list == null || rspFeedsList.list.size() <= 0) {
                    if (serverError != null) showToast("网络错误，请重试");
                    else {
                        showToast("没有符合条件的结果");
                        // Resetting totalCount makes the next pull-up stop at once in loadMore().
                        totalCount = 0;
                        resultAdapter.setFeedsList(new RspFeedsList());
                    }
                    return;
                }
                // A successful first page resets page to 1, so paging restarts for every new
                // search term.
                page = 1;
                totalCount = rspFeedsList.count;
                resultAdapter.setFeedsList(rspFeedsList);
            }
        });
    }

    private void loadMore() {
        // Example: totalCount 45. With page 1, 20 < 45, so page 2 is requested. With page 2, 40 <
        // 45, so page 3 is requested. With page 3, 60 >= 45, and the no-data toast is shown
        // instead.
        if (totalCount <= 0 || page * 20 >= totalCount) {
            showToast(getString(R.string.toast_text_no_data));
            // The refresh indicator is closed after one second even when nothing is fetched, so
            // the pull-up spinner never stays open.
            refreshList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshList.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        // page advances only when the next page arrives, so a failed page is asked again.
        searchRequest.query_pager = String.valueOf(page + 1);
        CircleApi.getFeedsList(searchRequest, new ResponseCallback<RspFeedsList>() {
            @Override
            public void onResponse(RspFeedsList rspFeedsList, ServerError serverError) {
                // Completion is scheduled for every response, errors included.
                refreshList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshList.onRefreshComplete();
                    }
                }, 1000);
                if (serverError != null || rspFeedsList == null || rspFeedsList.list == null) {
                    return;
                }
                // A non-null but empty list still advances page and appends nothing.
                page++;
                resultAdapter.addFeedsList(rspFeedsList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                // The dialog and its listener are built once and reused on later taps.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog();
                    tipsDialog.setMsg(getString(R.string.dialog_clean_histroy));
                    tipsDialog.setOnClickRightBtnListener(new TipsDialog
                            .OnClickRightBtnListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletes only the stored history of the circle search type, then
                            // empties the visible list to match.
                            SchoolCacheRepo.getRepository().deleteSearchType(SearchCacheBean
                                    .TYPE_CIRCLE_SEARCH);
                            historyAdapter.clear();
                            historyAdapter.notifyDataSetChanged();
                        }
                    });
                }
                tipsDialog.show(getSupportFragmentManager(),"cleanDialog");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getMenuResId() {
        return R.menu.school_class_cancel;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.cancel_action) {
            finish();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.school_text_search;
    }

    @Override
    protected int getNavigationIconResId() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap overwrites tid, guid and count on the shared params. The name changes only when
        // ext_circle is present; otherwise it keeps its previous value.
        Feeds feeds = (Feeds) parent.getAdapter().getItem(position);
        postParams.tid = feeds.tid;
        postParams.guid = feeds.guid;
        postParams.count = feeds.browsecount;
        if(feeds.ext_circle != null){
            postParams.name = feeds.ext_circle.circle_name;
        }
        CircleFeedsDetailActivity.start(this, postParams);
    }
}
