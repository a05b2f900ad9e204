/*
 * Lists the user's topics with title, category, comment count, formatted creation time and an
 * attachment marker. The adapter is declared with a raw LSGBaseAdapter type, so getView casts each
 * item to MyTopic, and every call inflates a fresh mytopic_cell row.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.DateUtil;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.MyTopic;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class MyTopicAdapter extends LSGBaseAdapter {
	
	public MyTopicAdapter(Context context, List datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With the raw type the cast is checked only at run time, so any non-MyTopic element in
		// the list throws ClassCastException here.
		MyTopic myTopic = (MyTopic) getItem(position);
		MyTopicViewHolder viewHolder = null;

		// 每次都重新创建item视图
		if (true) {
			viewHolder = new MyTopicViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.mytopic_cell, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.categoryText = (TextView) convertView
					.findViewById(R.id.cname_tv);
			viewHolder.commentCountText = (TextView) convertView
					.findViewById(R.id.commentcount_tv);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.ctime_tv);
			viewHolder.attachIcon = (ImageView) convertView
					.findViewById(R.id.attachinfo_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyTopicViewHolder) convertView.getTag();
		}

		viewHolder.titleText.setText(myTopic.title);
		viewHolder.categoryText.setText(myTopic.cname);
		viewHolder.commentCountText.setText(myTopic.commentcount);
		viewHolder.timeText.setText(DateUtil.parseTime(context, myTopic.ctime));
		AppLogger.d("myTopic.attachinfo=" + myTopic.attachinfo);
		
		// An attachment counts as absent when attachinfo is null, empty, or the literal text
		// "null". INVISIBLE rather than GONE keeps the icon's space, so rows with and without
		// attachments keep the same layout.
		if (myTopic.attachinfo != null
				&& !myTopic.attachinfo.equals("null") && !TextUtils.isEmpty(myTopic.attachinfo)) {
			viewHolder.attachIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attachIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class MyTopicViewHolder {
		TextView titleText;
		TextView categoryText;
		TextView commentCountText;
		TextView timeText;
		ImageView attachIcon;
	}

}
