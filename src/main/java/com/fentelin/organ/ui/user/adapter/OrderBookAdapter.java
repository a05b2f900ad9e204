/*
 * Shows book orders as product cells that reuse the cell_playing_order layout, with the price,
 * package name and a fixed book image. The review button and the attribute line are hidden.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.BookOrders;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class OrderBookAdapter extends LSGBaseAdapter<BookOrders> {

	public OrderBookAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		final BookOrders record = this.getItem(position);
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			// Inflating without a parent means the layout's root layout_* attributes are not
			// applied.
			contertView = LayoutInflater.from(context).inflate(R.layout.cell_playing_order, null);
			holder.nameText = (TextView) contertView.findViewById(R.id.name_tv);
			holder.attrText = (TextView) contertView.findViewById(R.id.goods_attr_tv);
			holder.numberText = (TextView) contertView.findViewById(R.id.goods_number_tv);
			holder.priceText = (TextView) contertView.findViewById(R.id.goods_price_tv);
			holder.thumbImage = (ImageView) contertView.findViewById(R.id.goods_thumb_imageView);
			holder.reviewButton = (Button) contertView.findViewById(R.id.pingjia_btn);

			contertView.setTag(holder);
		} else {
			holder = (ViewHolder) contertView.getTag();
		}

		// The price text is "¥ " followed by the getPrice value, for example ¥ 39.9.
		holder.priceText.setText("¥ " + record.getPrice());
		holder.thumbImage.setBackgroundResource(R.mipmap.bb_book);
		holder.nameText.setText(record.getPackage_name());
		// This cell has no review or attribute data, so both views are hidden. numberText is left
		// as the layout sets it.
		holder.reviewButton.setVisibility(View.GONE);
		holder.attrText.setVisibility(View.GONE);

		return contertView;
	}

	class ViewHolder{
		ImageView thumbImage;
		TextView nameText;
		TextView attrText;
		TextView numberText;
		TextView priceText;
		Button reviewButton;
	}
}
