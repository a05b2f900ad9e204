/*
 * Renders one row per BookOrders in the user's order list. orderType is the tab title and decides
 * which status and action bars stay visible. Each row embeds a NoScrollListView whose
 * OrderBookAdapter shows just that order's book cell. The logistics button opens a shipment query.
 * The receive button confirms receipt with the server and removes the order from this adapter's
 * list on success.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.NoScrollListView;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.organ.server.bean.user.BookOrders;
import com.fentelin.organ.server.bean.user.event.ShouhuoParam;
import com.fentelin.organ.ui.shop.LogisticsQueryActivity;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单适配器
 */
public class OrderListAdapter extends LSGBaseAdapter<BookOrders>{

	/**
	 * Tab title matched against 全部订单 and 待收货. It must be non-null, since equals is called on it
	 * for every row.
	 */
	private String orderType;

	public OrderListAdapter(Context context, List dataList,String orderType) {
		super(context, dataList);
		this.orderType = orderType;
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		final BookOrders book = this.getItem(position);
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			contertView = LayoutInflater.from(context).inflate(R.layout.cell_paying, null);

			holder.goodsListView = (NoScrollListView) contertView.findViewById(R.id.no_scroll_list);
			// A null divider removes the separator lines inside the embedded list.
			holder.goodsListView.setDivider(null);

			holder.priceText = (TextView) contertView.findViewById(R.id.total_fee_tv);
			holder.numberText = (TextView) contertView.findViewById(R.id.num_tv);
			holder.orderStatusText = (TextView) contertView.findViewById(R.id.order_zhuangtai);
			holder.statusLayout = (LinearLayout) contertView.findViewById(R.id.zhuangtai_layout);
			holder.receiveLayout = (LinearLayout) contertView.findViewById(R.id.shouhuo_layout);
			holder.payLayout = (LinearLayout) contertView.findViewById(R.id.jiesuan_layout);
			holder.payButton = (Button) contertView.findViewById(R.id.jiesuan_btn);
			holder.receiveButton = (Button) contertView.findViewById(R.id.shouhuo_btn);
			holder.logisticsButton = (Button) contertView.findViewById(R.id.wuliu_btn);

			contertView.setTag(holder);
		} else {
			holder = (ViewHolder) contertView.getTag();
		}
		holder.priceText.setText("¥ " + book.getPrice());

		// A fresh one-item list and adapter are built for every bind, so the inner list shows
		// exactly this row's order.
		List<BookOrders> list = new ArrayList<>();
		list.add(book);
		holder.goodsListView.setAdapter(new OrderBookAdapter(context,list));

		// In the 全部订单 tab the status code decides which action bars stay: 3 keeps receive.
		if(orderType.equals("全部订单")) {
			// 每行自己的状态文字，未知的状态码不显示别行的文字
			String statusText = "";
			// A null status hides only the receive bar and leaves the status text empty. With
			// status 3 the text is 待收货, the pay bar is hidden and the receive bar stays.
			if(book.getBook_status() != null)
			{
				if(book.getBook_status().equals("1")) {
					statusText = "待付款";
					holder.receiveLayout.setVisibility(View.GONE);
				}else if(book.getBook_status().equals("2")){
					statusText = "待发货";
					holder.receiveLayout.setVisibility(View.GONE);
					holder.payLayout.setVisibility(View.GONE);
				}else if(book.getBook_status().equals("3")){
					statusText = "待收货";
					holder.payLayout.setVisibility(View.GONE);
				}else if(book.getBook_status().equals("4")){
					statusText = "交易完成";
					holder.receiveLayout.setVisibility(View.GONE);
					holder.payLayout.setVisibility(View.GONE);
				}else if(book.getBook_status().equals("6")){
					statusText = "取消订单";
					holder.receiveLayout.setVisibility(View.GONE);
					holder.payLayout.setVisibility(View.GONE);
				}
			}
			else {
				holder.receiveLayout.setVisibility(View.GONE);
			}
			holder.orderStatusText.setText(statusText);
		}

		// Other tabs hide the status row; 待收货 keeps receive.
		if(!orderType.equals("全部订单"))
		{
			holder.statusLayout.setVisibility(View.GONE);
		}

		// The receive bar survives only in 待收货 and 全部订单. In 全部订单 it was already trimmed by status
		// above.
		if(!orderType.equals("待收货") && !orderType.equals("全部订单")) {
			holder.receiveLayout.setVisibility(View.GONE);
		}

		// 已下的成长书订单在这里不付款（ConfirmOrderActivity 只付商城订单），付款按钮一律不显示
		holder.payLayout.setVisibility(View.GONE);

		holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogisticsQueryInfo logisticsQueryInfo = new LogisticsQueryInfo();
				// The carrier code and tracking number come straight from the order's wl_code and
				// wl_sn.
				logisticsQueryInfo.com = book.getWl_code();
				logisticsQueryInfo.no = book.getWl_sn();
				LogisticsQueryActivity.start(context, logisticsQueryInfo);
			}
		});

		//确认收货
		holder.receiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress is shown and hidden only when the context is a BaseCompatActivity.
				// Other contexts get no indicator.
				if (context instanceof BaseCompatActivity) {
					((BaseCompatActivity) context).showProgress("正在处理");
				}
				ShouhuoParam param = new ShouhuoParam();
				// parseInt throws NumberFormatException if the order id is not a decimal integer,
				// and this happens before any request is sent.
				param.order_id = Integer.parseInt(book.getId());
				OrganApi.confirmReceipt(param, new ResponseCallback<ObjectCode>() {
					@Override
					public void onResponse(ObjectCode data, ServerError error) {
						if (context instanceof BaseCompatActivity) {
							((BaseCompatActivity) context).hideProgress();
						}
						// A null reply or any error ends silently after the progress is hidden.
						// Otherwise the server's msg is shown as a toast whatever res is.
						if (null != data && error == null) {
							XLTToast.makeText(context, data.msg).show();
							if (data.res == 1) {
								// Only res 1 removes the order. List.remove(Object) drops the
								// first element equal to book, then the list redraws without it.
								getDatas().remove(book);
								notifyDataSetChanged();
							}
						}
					}
				});
			}
		});

		return contertView;
	}

	class ViewHolder{
		NoScrollListView goodsListView;
		TextView priceText;
		TextView numberText;
		TextView orderStatusText;
		LinearLayout statusLayout;
		LinearLayout receiveLayout;
		LinearLayout payLayout;
		Button payButton;
		Button receiveButton;
		Button logisticsButton;

	}
}
