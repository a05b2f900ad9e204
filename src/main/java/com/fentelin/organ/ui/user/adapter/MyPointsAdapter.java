/*
 * Lists point records, each showing a description, a formatted time, the point amount with a sign,
 * and a logistics status. Every call to getView inflates a fresh row, and the text and colour are
 * set from the MyPoints item at that position.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.base.util.DateUtil;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.MyPoints;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class MyPointsAdapter extends LSGBaseAdapter<MyPoints> {
	
	public MyPointsAdapter(Context context, List<MyPoints> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPoints pointIntegral = getItem(position);
		MyPointsViewHolder viewHolder = null;
		
		// 每次都重新创建item视图
		if (true) {
			viewHolder = new MyPointsViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.mypoints_item, null);
			viewHolder.descText = (TextView) convertView
					.findViewById(R.id.desc_tv);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.dateline_tv);
			viewHolder.pointsText = (TextView) convertView
					.findViewById(R.id.points_tv);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.logisticsstatus_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyPointsViewHolder) convertView.getTag();
		}

		viewHolder.descText.setText(pointIntegral.desc);
		// dateline is formatted through DateUtil.parseTime, which also receives the context.
		viewHolder.dateText.setText(DateUtil.parseTime(context, pointIntegral.dateline));

		// flag 1 means a deduction, shown as "-" with the layout's default colour. Any other flag
		// is shown as "+" in point_blue, so a record with 20 points and flag 0 reads "+20".
		if (pointIntegral.flag == 1) {
			viewHolder.pointsText.setText("-" + pointIntegral.points);
		}else{
			viewHolder.pointsText.setText("+" +pointIntegral.points);
			viewHolder.pointsText.setTextColor(context.getResources().getColor(R.color.point_blue));
		}

		viewHolder.statusText.setText(pointIntegral.logisticsstatus);
		
		return convertView;
	}

	class MyPointsViewHolder {
		TextView descText;
		TextView dateText;
		TextView pointsText;
		TextView statusText;
	}
}
