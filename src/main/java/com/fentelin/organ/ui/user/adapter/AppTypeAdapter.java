/*
 * Renders AppType rows (a remote image, name and description) in a list that supports one
 * highlighted choice tracked by index. Callers change the choice through setSelectedPosition,
 * which redraws the list so that only the row at that index shows as selected and checked.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.bean.AppType;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class AppTypeAdapter extends LSGBaseAdapter<AppType> {

	/**
	 * Index of the chosen row. -1 selects none, since no position equals it.
	 */
	private int selectedPosition = -1;

	public AppTypeAdapter(Context context, List<AppType> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (null == converView) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_app_type, parent, false);
			holder = new ViewHolder();
			holder.avatarImage = (ImageView) converView
					.findViewById(R.id.iv_avatar);
			holder.nameText = (TextView) converView.findViewById(R.id.tv_name);
			holder.descText = (TextView) converView.findViewById(R.id.tv_desc);
			holder.bottomContainer = (LinearLayout) converView
					.findViewById(R.id.ll_bottom_container);
			holder.selectCheckBox = (CheckBox) converView
					.findViewById(R.id.cb_select);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		AppType appType = getItem(position);
		ImageLoaderManager.getInstance().displayImage(appType.type_pic,
				holder.avatarImage,
				ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null,
				null);
		// Both states are written on every bind, so a recycled view that was checked for another
		// row is cleared here.
		if (position == selectedPosition) {
			holder.bottomContainer.setSelected(true);
			holder.selectCheckBox.setChecked(true);
		} else {
			holder.bottomContainer.setSelected(false);
			holder.selectCheckBox.setChecked(false);
		}
		holder.nameText.setText(appType.type_name);
		holder.descText.setText(appType.type_desc);
		return converView;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		// Redrawing after the change also clears the old row. Moving from 2 to 5 rebinds row 2
		// unchecked and row 5 checked.
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		public ImageView avatarImage;
		public TextView nameText;
		public TextView descText;
		public LinearLayout bottomContainer;
		public CheckBox selectCheckBox;
	}
}
