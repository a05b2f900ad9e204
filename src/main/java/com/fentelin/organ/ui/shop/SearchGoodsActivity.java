/*
 * Searches goods by keyword. Until the first search it shows a grid of hot words loaded once in
 * onCreate, and tapping one fills the keyword box and searches. search() hides the hot words,
 * clears old results and hands BaseListActivity a page source plus a callback. The source's
 * loadPage wrapper records each response's page index in resultPage before passing the response
 * on. showResult reads that index to decide between replacing and appending rows, then sets the
 * pull directions: pull-up for the next page stays on only while more matches remain.
 */
package com.fentelin.organ.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseListActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.server.bean.shop.RecvSearchGoodsData;
import com.fentelin.organ.server.bean.shop.RecvSearchHotGoodsData;
import com.fentelin.organ.server.bean.shop.SendSearchHotGoodsData;
import com.fentelin.organ.ui.shop.adapter.GoodsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 搜索商品：未搜索时显示热搜词，搜索后分页显示结果。
 */
public class SearchGoodsActivity extends BaseListActivity implements View.OnClickListener {
    private EditText keywordEdit;
    private View hotLayout;
    private GridView hotGrid;
    private TextView emptyView;
    private ArrayAdapter<String> hotAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Page index of the response now being shown; 1 (or less) means the list starts afresh rather
     * than being appended to.
     */
    private int resultPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        keywordEdit = (EditText) findViewById(R.id.search_goods_keyword);
        hotLayout = findViewById(R.id.search_goods_hot_layout);
        hotGrid = (GridView) findViewById(R.id.search_goods_hot_grid);
        emptyView = (TextView) findViewById(R.id.search_goods_empty);
        findViewById(R.id.search_goods_button).setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a search; returning true consumes it so
                // the editor does not also handle the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        hotAdapter = new ArrayAdapter<String>(this, R.layout.item_search_goods_hot, new ArrayList<String>());
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = hotAdapter.getItem(position);
                keywordEdit.setText(word);
                // Puts the cursor after the inserted word so further typing continues it.
                keywordEdit.setSelection(word.length());
                search(word);
            }
        });

        goodsAdapter = new GoodsAdapter(this, new ArrayList<GoodsInfo>(), 0);
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the list's own adapter, not goodsAdapter, because the
                // pull-to-refresh list can hold header rows that shift positions; the instanceof
                // check skips any row that is not a goods item.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof GoodsInfo) {
                    GoodsDetailActivity.start(SearchGoodsActivity.this, (GoodsInfo) item);
                }
            }
        });
        // Results and the empty notice stay hidden until a search finishes, leaving only the
        // hot-word area visible.
        refreshListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadHotWords();
    }

    @Override
    protected int getTitleResId() {
        return R.string.search_goods_title;
    }

    @Override
    protected int getRefreshListId() {
        return R.id.search_goods_list;
    }

    private void loadHotWords() {
        ShopApi.loadSearchHotGoods(new SendSearchHotGoodsData(), new ResponseCallback<RecvSearchHotGoodsData>() {
            @Override
            public void onResponse(RecvSearchHotGoodsData data, ServerError error) {
                // The reply can arrive after the activity is closing; failures and missing lists
                // are ignored and the grid stays as it was.
                if (isFinishing() || error != null || data == null || data.list == null) {
                    return;
                }
                hotAdapter.clear();
                hotAdapter.addAll(data.list);
                hotAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_goods_button) {
            search(keywordEdit.getText().toString().trim());
        }
    }

    private void search(String keyword) {
        // Blank or whitespace-only input (already trimmed by callers) only shows a prompt; no
        // request is sent.
        if (TextUtils.isEmpty(keyword)) {
            showToast(getString(R.string.search_goods_input_keyword));
            return;
        }
        hideSoftInput(keywordEdit);
        hotLayout.setVisibility(View.GONE);
        // A previous search may have limited the list to pull-down only, so pull-up is enabled
        // again for the new keyword.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Old results are cleared before the request so they never show under the new keyword.
        goodsAdapter.getDatas().clear();
        goodsAdapter.notifyDataSetChanged();
        showProgress(R.string.search_goods_searching);
        loadList(new ShopApi.SearchGoodsSource(keyword) {
            @Override
            public void loadPage(final int pageIndex, int pageSize, final ResponseCallback callback) {
                super.loadPage(pageIndex, pageSize, new ResponseCallback() {
                    @Override
                    public void onResponse(Object data, ServerError error) {
                        // Set before forwarding, so that when the response reaches showResult the
                        // page it belongs to is known.
                        resultPage = pageIndex;
                        callback.onResponse(data, error);
                    }
                });
            }
        }, new ListCallback<RecvSearchGoodsData>() {
            @Override
            public void onSuccess(RecvSearchGoodsData data) {
                hideProgress();
                showResult(data);
            }

            @Override
            public void onError(ServerError error) {
                hideProgress();
                // Falls back to a generic failure text when no error object is given.
                showToast(error != null ? error.getMessage() : getString(R.string.search_goods_fail));
            }
        });
    }

    /**
     * Merges one page of results into the list and chooses the empty notice and pull modes from
     * the new total.
     */
    private void showResult(RecvSearchGoodsData data) {
        ArrayList<GoodsInfo> list = new ArrayList<GoodsInfo>();
        if (data.getList() != null) {
            list.addAll(data.getList());
        }
        // A first page replaces everything, including rows from pull-down refresh; a later page
        // that brings nothing shows the no-more notice and adds nothing.
        if (resultPage <= 1) {
            goodsAdapter.getDatas().clear();
        } else if (list.isEmpty()) {
            showToast(getString(R.string.search_goods_no_more));
        }
        goodsAdapter.addAll(list);
        goodsAdapter.notifyDataSetChanged();
        boolean empty = goodsAdapter.getDatas().isEmpty();
        refreshListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Example: page 1 brings 10 of a count of 25, so 10 < 25 keeps both directions; after page
        // 3 the adapter holds 25 >= 25 and only pull-down is left.
        if (list.isEmpty() || goodsAdapter.getDatas().size() >= data.count) {
            // 没有下一页了，只留下拉刷新
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
}
