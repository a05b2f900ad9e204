/*
 * Lists hot search words as plain text rows, one row per string in the list given to the
 * constructor.
 */
package com.fentelin.organ.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * 热门搜索词
 */
public class SchoolHotAdapter extends LSGBaseAdapter<String> {

    public SchoolHotAdapter(Context context, List<String> hotWords) {
        super(context, hotWords);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused, with the word text set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_hot, parent,
                    false);
        }
        ((TextView) convertView.findViewById(R.id.tv_hot)).setText(getItem(position));
        return convertView;
    }
}
