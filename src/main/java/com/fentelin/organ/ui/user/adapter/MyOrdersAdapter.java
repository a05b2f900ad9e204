/*
 * Renders each order as a card holding a nested goods list, the total fee, the item count, and
 * pay, logistics and confirm-receipt buttons. The orderFilter label chosen at construction decides
 * which sections stay visible. With "全部订单" the status text and section visibility come from each
 * order's status code. With any other filter the status bar is hidden, and only the pay or receive
 * section that matches the filter remains. Pay turns the order into cart and order beans and opens
 * ConfirmOrderActivity. Logistics opens LogisticsQueryActivity. Confirm receipt calls
 * OrganApi.confirmReceipt and, when it succeeds, removes the order from this adapter's data.
 */
package com.fentelin.organ.ui.user.adapter;

import android.app.ProgressDialog;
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
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.NoScrollListView;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.shop.GoodsCartInfo;
import com.fentelin.organ.server.bean.shop.GoodsOrderInfo;
import com.fentelin.organ.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.organ.server.bean.user.MyOrders;
import com.fentelin.organ.server.bean.user.event.ShouhuoParam;
import com.fentelin.organ.ui.shop.ConfirmOrderActivity;
import com.fentelin.organ.ui.shop.LogisticsQueryActivity;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends LSGBaseAdapter<MyOrders> {
	/**
	 * Compared by exact text against "全部订单", "待付款" and "待收货", and equals is called on it, so it
	 * must not be null.
	 */
	private String orderFilter;// 过滤条件
	private ProgressDialog progressDialog;
	
	public MyOrdersAdapter(Context context, List datas,String filter) {
		super(context, datas);
		this.orderFilter = filter;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final because the click listeners below capture it and read it when tapped.
		final MyOrders order = getItem(position);
		MyOrdersViewHolder viewHolder = null;
		// 每次都重新创建item视图
		if (true) {
			viewHolder = new MyOrdersViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.cell_paying, null);
			viewHolder.goodsListView = (NoScrollListView) convertView.findViewById(R.id.no_scroll_list);
			viewHolder.goodsListView.setDivider(null);
			viewHolder.totalFeeText = (TextView) convertView.findViewById(R.id.total_fee_tv);
			viewHolder.numText = (TextView) convertView.findViewById(R.id.num_tv);
			viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.order_zhuangtai);
			viewHolder.statusLayout = (LinearLayout) convertView.findViewById(R.id.zhuangtai_layout);
			viewHolder.receiveLayout = (LinearLayout) convertView.findViewById(R.id.shouhuo_layout);
			viewHolder.payLayout = (LinearLayout) convertView.findViewById(R.id.jiesuan_layout);
			viewHolder.payButton = (Button) convertView.findViewById(R.id.jiesuan_btn);
			viewHolder.receiveButton = (Button) convertView.findViewById(R.id.shouhuo_btn);
			viewHolder.logisticsButton = (Button)convertView.findViewById(R.id.wuliu_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyOrdersViewHolder) convertView.getTag();
		}

		// A new OrderGoodsAdapter is built on every bind and given the goods, the status code and
		// the whole order.
		viewHolder.goodsListView.setAdapter(new OrderGoodsAdapter(context, order.getGoodslist(), order.getOrder_zhuangtai(),order));
		viewHolder.totalFeeText.setText("¥ " + order.getTotal_fee());
		viewHolder.numText.setText("共" + order.getNum());

		// Status codes map to texts as follows: 1 hides receive, 2 hides pay and receive, 3 hides
		// pay, 4 and 6 hide both. Any other code leaves the text empty and both sections as
		// inflated, and a null status skips all of this.
		if (orderFilter.equals("全部订单")) {// 当过滤条件为全部订单时才显示状态，其他的状态为指定固定的状态
			if (order.getOrder_zhuangtai() != null) {
				String orderStatus = "";
				if (order.getOrder_zhuangtai().equals("1")) {
					orderStatus = "待付款";
					viewHolder.receiveLayout.setVisibility(View.GONE);
				} else if (order.getOrder_zhuangtai().equals("2")) {
					orderStatus = "待发货";
					viewHolder.receiveLayout.setVisibility(View.GONE);
					viewHolder.payLayout.setVisibility(View.GONE);
				} else if (order.getOrder_zhuangtai().equals("3")) {
					orderStatus = "待收货";
					viewHolder.payLayout.setVisibility(View.GONE);
				} else if (order.getOrder_zhuangtai().equals("4")) {
					orderStatus = "交易完成";
					viewHolder.receiveLayout.setVisibility(View.GONE);
					viewHolder.payLayout.setVisibility(View.GONE);
				} else if (order.getOrder_zhuangtai().equals("6")) {
					orderStatus = "取消订单";
					viewHolder.receiveLayout.setVisibility(View.GONE);
					viewHolder.payLayout.setVisibility(View.GONE);
				}
				viewHolder.orderStatusText.setText(orderStatus);
			}
		}

		if (!orderFilter.equals("全部订单")) {
			viewHolder.statusLayout.setVisibility(View.GONE);
		}

		// For example, filter "待付款" hides receive here but keeps pay below, "待收货" does the
		// opposite, and a filter such as "待发货" hides both.
		if (!orderFilter.equals("待收货") && !orderFilter.equals("全部订单")) {
			viewHolder.receiveLayout.setVisibility(View.GONE);
		}
		
		if (!orderFilter.equals("待付款") && !orderFilter.equals("全部订单")) {
			viewHolder.payLayout.setVisibility(View.GONE);
		}
		
		//结算
		viewHolder.payButton.setOnClickListener(new View.OnClickListener() {//点击“立即付款”支付商品
			@Override
			public void onClick(View v) {
				AppLogger.d("支付价格：" + order.getGoodslist());
				ArrayList<GoodsCartInfo> goodsList = new ArrayList<GoodsCartInfo>();
				// Copies each goods entry into a GoodsCartInfo, putting goods_id into
				// goods_attr_id. Price and quantity are parsed from strings, so a non-numeric
				// value throws inside this click handler.
				for(MyOrders.GoodslistBean goodslistBean :order.getGoodslist()){
					GoodsCartInfo goodsCartInfo = new GoodsCartInfo();
					goodsCartInfo.name = goodslistBean.getName();
					goodsCartInfo.goods_attr_id = goodslistBean.getGoods_id();
					goodsCartInfo.goods_attr = goodslistBean.getGoods_attr();
					goodsCartInfo.goods_price = Double.parseDouble(goodslistBean.getGoods_price());
					goodsCartInfo.market_price = goodslistBean.getMarket_price();
					goodsCartInfo.goods_img = goodslistBean.getGoods_img();
					goodsCartInfo.goods_number = Integer.parseInt(goodslistBean.getGoods_number());
					goodsList.add(goodsCartInfo);
				}
				GoodsOrderInfo goodsOrderInfo = new GoodsOrderInfo();
				// The order id and the total fee are also parsed from strings, and a malformed
				// value throws before ConfirmOrderActivity is started.
				goodsOrderInfo.order_id = Integer.parseInt(order.getOrder_id());
				goodsOrderInfo.order_sn = order.getOrder_sn();
				goodsOrderInfo.total_price = Double.parseDouble(order.getTotal_fee());
				// 进入支付页面
				ConfirmOrderActivity.start(context, goodsList,goodsOrderInfo);
			}
		});
		
		viewHolder.logisticsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The courier code goes into com and the tracking number into no.
				LogisticsQueryInfo logisticsQueryInfo = new LogisticsQueryInfo();
				logisticsQueryInfo.com = order.getWl_code();
				logisticsQueryInfo.no = order.getWl_sn();
				LogisticsQueryActivity.start(context, logisticsQueryInfo);
			}
		});
		
		//确认收货
		viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator is shown only when the context is a BaseCompatActivity,
				// and the callback hides it under the same check.
				if (context instanceof BaseCompatActivity ) {
	                ((BaseCompatActivity)context).showProgress("正在处理");
	            }
				ShouhuoParam param = new ShouhuoParam();
				param.order_id = Integer.parseInt(order.getOrder_id());
				OrganApi.confirmReceipt(param, new ResponseCallback<ObjectCode>() {

                    @Override
                    public void onResponse(ObjectCode data, ServerError error) {
                    	if (context instanceof BaseCompatActivity ) {
            				((BaseCompatActivity)context).hideProgress();
            			}
                        // The server message is toasted whenever a response arrives without an
                        // error, but only res 1 removes the order from the backing list and
                        // redraws the list. On an error only the progress indicator is hidden.
                        if (null != data && error == null) {
                        	AppLogger.d(data.msg);
                        	XLTToast.makeText(context, data.msg).show();
                        	if(data.res == 1){//操作成功
                        		getDatas().remove(order);
                        		notifyDataSetChanged();
                        	}
                        }
                    }
                });

			}
		});
		return convertView;
	}

	class MyOrdersViewHolder {//item里的控件集合
		NoScrollListView goodsListView;
		TextView totalFeeText;// 合计
		TextView numText;// 多少件
		LinearLayout statusLayout;// 订单状态
		TextView orderStatusText;// 订单状态
		LinearLayout payLayout;// 点结算支付订单相关参数
		LinearLayout receiveLayout;// 确认收货相关参数
		Button payButton;// 结算
		Button receiveButton;// 收货
		Button logisticsButton;//物流
	}
}
