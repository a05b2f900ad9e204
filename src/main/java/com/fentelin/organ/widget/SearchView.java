/*
 * A compound view that inflates its own layout into a horizontal LinearLayout and sends both the
 * button tap and the keyboard search action to one search(). search() stores the trimmed text
 * through SchoolCacheRepo under the type set by setSearchType and updates the optional history
 * adapter. It then always calls the callback, even for empty text. Text edits go unchanged to the
 * optional OnTextChanged listener. setSearchType has to be called before the first search, or the
 * records carry type 0.
 */
package com.fentelin.organ.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolCacheRepo;
import com.fentelin.organ.ui.school.adapter.SchoolSearchHistoryAdapter;

/**
 * 搜索框：输入框加“搜索”按钮。点按钮或键盘上的搜索键时，非空的文字按 searchType 记入搜索历史
 * （同时放到历史列表最前），再交给 OnSearchCallback。
 */
public class SearchView extends LinearLayout implements View.OnClickListener {

    public interface OnSearchCallback {
        void searchCallback(String searchText);
    }

    public interface OnTextChanged {
        void textChange(CharSequence s, int start, int before, int count);
    }

    private EditText searchEdit;
    private int searchType;
    private SchoolSearchHistoryAdapter historyAdapter;
    private OnSearchCallback searchCallback;
    private OnTextChanged textChanged;

    public SearchView(Context context) {
        // Passing null attrs keeps all of the setup in one constructor.
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true adds the inflated views to this layout, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, true);
        searchEdit = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, so the keyboard skips its default
                // handling; other actions return false and keep it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChanged != null) {
                    textChanged.textChange(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSearchHint(int resId) {
        searchEdit.setHint(resId);
    }

    /**
     * Fills the box and puts the cursor at the end; it does not search.
     */
    public void setSearchText(String text) {
        // setText fires the TextWatcher, so the OnTextChanged listener also sees text set here.
        searchEdit.setText(text);
        searchEdit.setSelection(searchEdit.length());
    }

    public void setHistroyAdapter(SchoolSearchHistoryAdapter adapter) {
        this.historyAdapter = adapter;
    }

    public void setOnSearchCallback(OnSearchCallback callback) {
        this.searchCallback = callback;
    }

    public void setOnTextChanged(OnTextChanged textChanged) {
        this.textChanged = textChanged;
    }

    @Override
    public void onClick(View v) {
        // The id check ignores clicks from any other view that is given this listener.
        if (v.getId() == R.id.tv_search) {
            search();
        }
    }

    private void search() {
        // Trimming makes input of only spaces count as empty: nothing is saved, but the callback
        // still receives an empty string.
        String text = searchEdit.getText().toString().trim();
        if (text.length() > 0) {
            // Each search creates a new record stamped with the current time and the current
            // searchType.
            SearchCacheBean bean = new SearchCacheBean(null, searchType,
                    System.currentTimeMillis(), text);
            // Earlier records with the same text are deleted before the new one is saved, so the
            // stored copy carries the latest time.
            SchoolCacheRepo.getRepository().deleteSearchText(text);
            SchoolCacheRepo.getRepository().saveSearch(bean);
            // The adapter is changed directly rather than reloaded from the repository; without an
            // adapter only the stored history changes.
            if (historyAdapter != null) {
                historyAdapter.addSearch(bean);
            }
        }
        // This runs for empty text too, so callers have to handle an empty query.
        if (searchCallback != null) {
            searchCallback.searchCallback(text);
        }
    }
}
