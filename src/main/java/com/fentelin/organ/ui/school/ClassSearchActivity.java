/*
 * Searches courses by keyword. Before a search the screen shows popular keywords and the stored
 * class search history, and after one it switches to a paged result list. Typing a query, tapping
 * a popular keyword and tapping a history entry all lead to search, which reuses the single
 * request and hands it to resultAdapter to load. Clearing the search text switches back to the
 * keyword and history view, and the clean footer deletes the stored history after the user
 * confirms.
 */
package com.fentelin.organ.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolCacheRepo;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.server.bean.school.RspListSearchHot;
import com.fentelin.organ.ui.school.adapter.ClassAdapter;
import com.fentelin.organ.ui.school.adapter.SchoolHotAdapter;
import com.fentelin.organ.ui.school.adapter.SchoolSearchHistoryAdapter;
import com.fentelin.organ.widget.SearchView;
import com.fentelin.organ.widget.dialog.TipsDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 课程搜索：搜索前显示热门搜索和搜索历史，搜索后分页显示结果。
 */
public class ClassSearchActivity extends BaseCompatActivity {
    // 课程搜索的历史记录类型（圈子搜索是 SearchCacheBean.TYPE_CIRCLE_SEARCH）
    public static final int TYPE_CLASS_SEARCH = 2;

    /**
     * One request is reused for every search; only its keyword changes between searches.
     */
    private final ReqClassList request = new ReqClassList(ReqClassList.ClassListType.ALL);
    private SearchView searchView;
    private View searchContent;
    private PullToRefreshListView resultList;
    private SchoolHotAdapter hotAdapter;
    private SchoolSearchHistoryAdapter historyAdapter;
    private ClassAdapter resultAdapter;
    private TipsDialog tipsDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ClassSearchActivity.class));
    }

    @Override
    protected int getTitleResId() {
        return R.string.school_text_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_circle);
        searchContent = findViewById(R.id.ll_search_content);
        resultList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        resultAdapter = new ClassAdapter(this);
        // No loading container is given for the result list.
        resultAdapter.attach(resultList, null);

        searchView = (SearchView) findViewById(R.id.search_view);
        // The same type is used in initHistory and confirmClean to read and delete the stored
        // entries.
        searchView.setSearchType(TYPE_CLASS_SEARCH);
        searchView.setSearchHint(R.string.school_search_hint);
        searchView.setOnSearchCallback(new SearchView.OnSearchCallback() {
            @Override
            public void searchCallback(String searchText) {
                // Empty input only shows a toast, and nothing is loaded.
                if (searchText.isEmpty()) {
                    showToast(getString(R.string.school_search_empty));
                } else {
                    search(searchText);
                }
            }
        });
        searchView.setOnTextChanged(new SearchView.OnTextChanged() {
            @Override
            public void textChange(CharSequence s, int start, int before, int count) {
                // Emptying the field returns to the keyword and history view; the old results stay
                // in the adapter until the next search clears them.
                if (TextUtils.isEmpty(s)) {
                    showResult(false);
                }
            }
        });
        initHotWords();
        initHistory();
    }

    private void initHotWords() {
        GridView hotGrid = (GridView) findViewById(R.id.gv_hot);
        hotAdapter = new SchoolHotAdapter(this, new ArrayList<String>());
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the keyword in the field too, so the box matches the results shown.
                searchView.setSearchText(hotAdapter.getItem(position));
                search(hotAdapter.getItem(position));
            }
        });
        // Popular keywords load once, and on failure the grid stays empty.
        new SchoolClassApi().loadHotSearch(new ResultCallback<RspListSearchHot>() {
            @Override
            public void onResponse(RspListSearchHot result, ServerError error) {
                if (error == null && result != null) {
                    hotAdapter.addAll(result.getList());
                }
            }
        });
    }

    private void initHistory() {
        ListView historyList = (ListView) findViewById(R.id.list);
        View footer = LayoutInflater.from(this).inflate(R.layout.item_school_search_footer, null);
        footer.findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClean();
            }
        });
        // Added before setAdapter, which older ListView versions require for footers.
        historyList.addFooterView(footer);
        // The stored entries are copied into a new list for the adapter.
        historyAdapter = new SchoolSearchHistoryAdapter(this, new ArrayList<SearchCacheBean>(
                SchoolCacheRepo.getRepository().findSearchByType(TYPE_CLASS_SEARCH)));
        historyAdapter.setCleanDividerView(footer.findViewById(R.id.clean_divider_line));
        // SearchView gets the same adapter instance that the list shows.
        searchView.setHistroyAdapter(historyAdapter);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through parent.getAdapter(), which wraps historyAdapter once a footer
                // exists; the footer's item is null, so taps on it are skipped here.
                SearchCacheBean bean = (SearchCacheBean) parent.getAdapter().getItem(position);
                if (bean != null) {
                    searchView.setSearchText(bean.getSearchText());
                    search(bean.getSearchText());
                }
            }
        });
    }

    private void confirmClean() {
        // The dialog is created once and reused for later clean taps.
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog();
            tipsDialog.setMsg(getString(R.string.dialog_clean_histroy));
            tipsDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {
                @Override
                public void onClick(View view) {
                    // Deletes only class search history, then empties the list on screen.
                    SchoolCacheRepo.getRepository().deleteSearchType(TYPE_CLASS_SEARCH);
                    historyAdapter.clear();
                }
            });
        }
        tipsDialog.show(getSupportFragmentManager(), "cleanDialog");
    }

    private void search(String keyword) {
        // Hides the keyboard and switches to the result list before anything loads.
        hideSoftInput(searchView);
        showResult(true);
        // Old results are cleared before loading, so a new keyword never appends to the previous
        // list.
        resultAdapter.clear();
        request.setKeyword(keyword);
        resultAdapter.load(request);
    }

    private void showResult(boolean isResult) {
        // The two views are always set opposite, so exactly one is visible.
        searchContent.setVisibility(isResult ? View.GONE : View.VISIBLE);
        resultList.setVisibility(isResult ? View.VISIBLE : View.GONE);
    }
}
