/*
 * Shows class evaluations in a list, one row per ClassEvaluateData, with the rows supplied later
 * through the base adapter.
 */
package com.fentelin.organ.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.school.ClassEvaluateData;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

/**
 * 课程评价：评价人、分数和内容
 */
public class EvaluateAdapter extends LSGBaseAdapter<ClassEvaluateData> {

    public EvaluateAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both text views are rewritten on every call, so no text
        // from an earlier evaluation stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_evaluate, parent, false);
        }
        // The evaluator's name and score are formatted together into the name view, and the
        // content goes in as it is.
        ClassEvaluateData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.school_evaluate_name)).setText(
                context.getString(R.string.school_evaluate_item, data.realname, data.score));
        ((TextView) convertView.findViewById(R.id.school_evaluate_content)).setText(data.content);
        return convertView;
    }
}
