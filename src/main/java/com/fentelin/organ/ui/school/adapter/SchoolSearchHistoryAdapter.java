/*
 * Holds the search history rows for a search screen, newest first. addSearch moves a query to the
 * top and drops older entries with the same text. addSearch, clear and setCleanDividerView each
 * refresh the optional divider view.
 */
package com.fentelin.organ.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 搜索历史，最新的在前。清空按钮上的分隔线只在没有历史时显示。
 */
public class SchoolSearchHistoryAdapter extends LSGBaseAdapter<SearchCacheBean> {

    private View cleanDividerView;

    public SchoolSearchHistoryAdapter(Context context, ArrayList<SearchCacheBean> histories) {
        super(context, histories);
    }

    public void setCleanDividerView(View cleanDividerView) {
        this.cleanDividerView = cleanDividerView;
        // Applies the current empty state at once, so the divider is right even before the first
        // change.
        updateDivider();
    }

    /**
     * Puts the text at the top, dropping an older entry with the same text.
     */
    public void addSearch(SearchCacheBean bean) {
        // Every match is removed through the iterator, so searching "abc" twice leaves a single
        // "abc" row, at position 0.
        Iterator<SearchCacheBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            if (bean.getSearchText().equals(iterator.next().getSearchText())) {
                iterator.remove();
            }
        }
        add(0, bean);
        updateDivider();
    }

    @Override
    public void clear() {
        super.clear();
        updateDivider();
    }

    private void updateDivider() {
        // The divider view is optional; until it is set, changes only update the rows.
        if (cleanDividerView != null) {
            cleanDividerView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_search_history,
                    parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_history);
        textView.setText(getItem(position).getSearchText());
        return convertView;
    }
}
