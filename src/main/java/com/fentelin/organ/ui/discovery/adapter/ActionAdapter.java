/*
 * Turns a list of Action items into rows of the action_cell layout for a list view. For each
 * position getView looks up the item, inflates a new cell and finds its four child views through a
 * holder. It then fills them with the item's formatted time, subject, description and image, and
 * stores the holder as the view's tag.
 */
package com.fentelin.organ.ui.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.discovery.Action;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ActionAdapter extends LSGBaseAdapter<Action> {

    public ActionAdapter(Context context, List<Action> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Action action = getItem(position);
        ActionViewHolder holder;
        // a fresh cell is inflated every time; recycled views are not reused
        if (true) {
            holder = new ActionViewHolder();
            // Because the root is null, the cell's root layout_* attributes are not applied
            // against the list, since no parent is given to build layout parameters from.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.action_cell, null);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.time_tv);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.actionName_TextView);
            holder.describeText = (TextView) convertView
                    .findViewById(R.id.actionDescribe_tv);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.actionImage);

            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder) convertView.getTag();
        }
        // The raw dateline is passed with the context to DateUtil.parseTime, which produces the
        // displayed time text.
        holder.timeText.setText(DateUtil.parseTime(context,action.dateline));
        holder.nameText.setText(action.subject);
        holder.describeText.setText(action.describe);
        // The image loads through the Universal Image Loader singleton with the shared 200
        // displayer options, so it appears after getView has returned.
        ImageLoader.getInstance().displayImage(action.attachment, holder.image,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        return convertView;
    }

    /**
     * Holds the four child views found in one inflated cell.
     */
    class ActionViewHolder {
        TextView timeText;
        TextView nameText;
        TextView describeText;
        ImageView image;
    }
}
