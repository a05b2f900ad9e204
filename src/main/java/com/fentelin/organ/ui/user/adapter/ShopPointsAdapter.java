/*
 * Shows exchangeable gifts, each with an image loaded through Universal Image Loader, a name, a
 * point cost and an exchange button. The caller supplies the user's point total through setPoints.
 * Each bind compares the gift's cost with that total and disables the button when the gift is too
 * expensive. Tapping exchange starts ConfirmPointActivity with the chosen ShopPoints item as an
 * extra.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.ShopPoints;
import com.fentelin.organ.ui.user.ConfirmPointActivity;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ShopPointsAdapter extends LSGBaseAdapter<ShopPoints> {
	/**
	 * The user's point total. It is 0 until setPoints is called, so before that any gift costing
	 * more than 0 is shown as disabled.
	 */
	private int points;
	
	public ShopPointsAdapter(Context context, List datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopPoints shopPoints = getItem(position);
		ShopPointsViewHolder viewHolder = null;

		// 每次都重新创建item视图
		if (true) {
			viewHolder = new ShopPointsViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.shoppoints_cell, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imgurl_imageview);
			viewHolder.giftNameText = (TextView) convertView
					.findViewById(R.id.giftname_tv);
			viewHolder.pointsText = (TextView) convertView
					.findViewById(R.id.points_tv);
			viewHolder.exchangeButton = (Button) convertView
					.findViewById(R.id.duihuan_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShopPointsViewHolder) convertView.getTag();
		}

		// DEFAULT_IMAGE_DISPLAYER_200 supplies the display options used for loading the gift
		// image.
		ImageLoader.getInstance().displayImage(shopPoints.imgurl, viewHolder.imageView,
				ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
		viewHolder.giftNameText.setText(shopPoints.giftname);
		viewHolder.pointsText.setText(shopPoints.points);
		AppLogger.d("积分总值" + points);
		// The cost string is parsed as an int, so a non-integer cost throws. For example, a cost
		// of "500" against 300 points disables the button, and the grey background resource then
		// replaces the grey colour set just before it.
		if (Integer.parseInt(shopPoints.points) > points) {
			viewHolder.exchangeButton.setEnabled(false);
			viewHolder.exchangeButton.setBackgroundColor(Color.GRAY);
			viewHolder.exchangeButton.setBackgroundResource(R.drawable.btn_points_bg_gray);
		} else {
			viewHolder.exchangeButton.setEnabled(true);
		}

		viewHolder.exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.d("点击了兑换");
				Intent intent = new Intent(context, ConfirmPointActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ShopPoints can be passed as an extra only because it is Serializable or
				// Parcelable.
				intent.putExtra("shopPoints", shopPoints);
				OrganApplication.getAppContext().startActivity(intent);
			}
		});

		return convertView;
	}
	
	
	public int getPoints() {
		return points;
	}


	/**
	 * Only stores the value, so rows already drawn keep their old button state until the list is
	 * bound again.
	 */
	public void setPoints(int points) {
		this.points = points;
	}


	class ShopPointsViewHolder {
		ImageView imageView;// 商品图片
		TextView giftNameText;// 商品名称
		TextView pointsText;// 所用积分
		Button exchangeButton;// 兑换
	}
}
