/*
 * Shows the goods of one order in cell_playing_order rows and offers a review button for each item
 * when the order allows it. The order's status string and the whole MyOrders object are fixed at
 * construction. Both reach the review screen through the click handler.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.MyOrders;
import com.fentelin.organ.ui.user.myOrders.PingjiaActivity;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class OrderGoodsAdapter extends LSGBaseAdapter<MyOrders.GoodslistBean> {

	/**
	 * Status code of the order these goods belong to. It is compared with "4" to decide whether
	 * reviewing is allowed.
	 */
	private String orderStatus;
	private MyOrders myOrders;

	public OrderGoodsAdapter(Context context, List<MyOrders.GoodslistBean> dataList,String status,MyOrders myOrders) {
		super(context, dataList);
		this.orderStatus = status;
		this.myOrders = myOrders;
		AppLogger.d("传来订单状态："+status);
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		final MyOrders.GoodslistBean goods = this.getItem(position);
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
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
		holder.nameText.setText(goods.getName());
		// Labels are built by plain concatenation, so a null value shows as the text null.
		holder.attrText.setText("颜色："+goods.getGoods_attr());
		holder.numberText.setText("数量："+goods.getGoods_number());
		holder.priceText.setText("¥"+goods.getGoods_price());
		// The thumbnail loads through the Universal Image Loader singleton with the shared 200
		// display options.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(goods.getGoods_thumb(), holder.thumbImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);

		/**
		 * 判断是否允许评价
		 */
		if (!"4".equals(orderStatus) || "1".equals(goods.getPj())){
			// Reached when the order is not in status "4" (or has none) or the item already has pj "1".
			holder.reviewButton.setVisibility(View.GONE);
		}

		// The listener is set even when the button is hidden. A GONE view cannot be tapped, so it
		// only fires for reviewable items.
		holder.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PingjiaActivity.class);
				// The goods bean travels under the key goods_thumb, not as a thumbnail URL, and
				// the whole order travels under myOrders.
				intent.putExtra("goods_thumb",goods);
				intent.putExtra("myOrders",myOrders);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter was given a
				// non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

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
