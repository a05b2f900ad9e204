/*
 * Lists the user's circles, one row per MineCircle, showing its photo, name, today's topic count
 * and description from getCircleListData(). setCircles replaces the whole list, but it ignores
 * null or empty input and keeps the current rows. updateCircle patches the first circle whose id
 * matches a CircleUpdateEvent and refreshes the list. getView reuses rows through a holder stored
 * in each view's tag.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CircleUpdateEvent;
import com.fentelin.organ.server.bean.feed.MineCircle;

import java.util.LinkedList;

public class MineCircleAdapter extends BaseAdapter implements android.view.View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private LinkedList<MineCircle> circles;

    public MineCircleAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is created here and only ever cleared or refilled, so the adapter's methods can
        // use it without a null check.
        circles = new LinkedList<MineCircle>();
    }

    public void setCircles(LinkedList<MineCircle> list) {
        // An empty or null result leaves the previous circles on screen rather than clearing them.
        if (list != null && list.size() != 0) {
            circles.clear();
            circles.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void updateCircle(CircleUpdateEvent event) {
        if (circles == null || circles.size() == 0)
            return;
        // Only the first circle with a matching id is changed; the loop stops after it.
        for (MineCircle circle : circles) {
            if (circle.circle_id == event.circleId) {
                // Each field is copied only when the event carries a non-empty value, so the event
                // can hold just the fields that changed.
                if (!TextUtils.isEmpty(event.description))
                    circle.getCircleListData().description = event.description;

                if (!TextUtils.isEmpty(event.circlePhoto))
                    circle.getCircleListData().circle_photo = event.circlePhoto;

                if (!TextUtils.isEmpty(event.circleName))
                    circle.getCircleListData().circle_name = event.circleName;

                if (!TextUtils.isEmpty(event.circleBg))
                    circle.getCircleListData().circle_bg = event.circleBg;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    public MineCircle getCircle(int position) {
        // Positions come straight from the ListView, which stays within 0 to getCount() - 1.
        return circles.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCircle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleHolder holder;
        // Views are looked up once when the row is inflated and then read back from the tag on
        // reuse.
        if (convertView == null) {
            holder = new CircleHolder();
            convertView = inflater.inflate(R.layout.item_feed_mine_circle, parent, false);
            holder.headView = convertView.findViewById(R.id.head);
            holder.bottomView = convertView.findViewById(R.id.bottom);
            holder.holderView = convertView.findViewById(R.id.view_holder);
            holder.imageView = (ImageView) convertView.findViewById(R.id.user_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_circle_num);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_circle_description);
            convertView.setTag(holder);
        } else {
            holder = (CircleHolder) convertView.getTag();
        }
        MineCircle circle = getCircle(position);
        ImageLoader.getInstance().displayImage(circle.getCircleListData().circle_photo, holder.imageView, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        holder.nameView.setText(circle.getCircleListData().circle_name);
        // A count of 3 shows "今日:3". A count of zero or below hides the view. Visibility is set in
        // both branches because a recycled row may still carry the state of another circle.
        if (circle.getCircleListData().day_topics_count > 0) {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(String.format("今日:%d", circle.getCircleListData().day_topics_count));
        } else {
            holder.numView.setVisibility(View.GONE);
        }
        holder.descriptionView.setText(circle.getCircleListData().description);
        return convertView;
    }

    /**
     * Holds the views found when a row is inflated, so recycled rows skip findViewById.
     */
    private class CircleHolder {
        public View headView;
        public ImageView imageView;
        public TextView nameView;
        public TextView numView;
        public View holderView;
        public View bottomView;
        public TextView descriptionView;
    }

    @Override
    public void onClick(View v) {
    }

}
