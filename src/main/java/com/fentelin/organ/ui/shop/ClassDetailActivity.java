/*
 * Shows a paged, sortable list of goods for one shop area. The area kind comes from an int extra
 * passed by start. One shared SendDiscountGoodsData request carries the area type, page and sort
 * fields. The sort tabs change its fields and call loadGoods, while pull-down and pull-up reuse it
 * through refreshGoods and loadMoreGoods. The page field counts pages already shown and only grows
 * once a later page arrives with goods, so each pull-up asks for the next one. Responses fill
 * GoodsAdapter, and tapping a row opens GoodsDetailActivity for that item.
 */
package com.fentelin.organ.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.server.bean.shop.RecvClassDetail;
import com.fentelin.organ.server.bean.shop.SendDiscountGoodsData;
import com.fentelin.organ.ui.shop.adapter.GoodsAdapter;

import java.util.ArrayList;

public class ClassDetailActivity extends BaseCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String EXTRA_TYPE = "type";

	/**
	 * Passes the area type under EXTRA_TYPE, which onCreate reads back and getTitleResId maps to a
	 * title.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, ClassDetailActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		context.startActivity(intent);
	}

	private int type;
	private TextView saleView, priceView, newView;
	private LinearLayout priceLayout;
	private ImageView priceImage;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private GoodsAdapter goodsAdapter;
	private LoadingViewHolder loadingViewHolder;
	/**
	 * Last page already shown; loadMoreGoods asks for page + 1, and loadGoods and a successful
	 * refresh reset it to 1.
	 */
	private int page = 1;
	private SendDiscountGoodsData request;
	/**
	 * Price order sent on the next price-tab click, 1 or 2; the sale and new tabs reset it to 1.
	 */
	private int priceOrder = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to MODE_DISCOUNT, which getTitleResId shows as the discount
		// area.
		type = getIntent().getIntExtra(EXTRA_TYPE, ShopApi.MODE_DISCOUNT);
		setContentView(R.layout.activity_class_detail);

		// The request must exist before loadGoods, which sets its page and sends it; the same
		// object is reused for every later load.
		request = new SendDiscountGoodsData(type, page);
		initViews();
		loadGoods();
	}

	/**
	 * List backing GoodsAdapter; loads change it through goodsAdapter.getDatas and addAll rather
	 * than through this field.
	 */
	private ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();

	private void initViews() {

		saleView = (TextView) findViewById(R.id.class_detail_sale);
		priceView = (TextView) findViewById(R.id.class_detail_price);
		newView = (TextView) findViewById(R.id.class_detail_new);
		priceLayout = (LinearLayout) findViewById(R.id.detail_price);
		priceImage = (ImageView) findViewById(R.id.class_detail_price_image);
		saleView.setOnClickListener(this);
		newView.setOnClickListener(this);
		priceLayout.setOnClickListener(this);

		// The new tab starts as the selected sort; the tab of the current sort stays disabled so
		// clicking it again does not reload.
		newView.setEnabled(false);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pull-down refresh and pull-up load more; loadMoreGoods narrows it to
		// PULL_FROM_START once a page comes back empty.
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshGoods();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadMoreGoods();
			}
		});
		listView = pullRefreshList.getRefreshableView();
		// Image loading pauses while the list scrolls and while it flings, the two true flags.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		goodsAdapter = new GoodsAdapter(this, goods, type);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(this);
		View loadingContainer = findViewById(R.id.loading_container);
		// onClick handles the empty_action and btn_reload ids from the holder's views by calling
		// loadGoods again.
		loadingViewHolder = new LoadingViewHolder(pullRefreshList,
				loadingContainer, this, this);
	}

	/**
	 * Full reload from page 1 behind the loading state. Goods replace the list and show the
	 * content, an error shows the error state, and a null or empty list builds an empty view.
	 */
	private void loadGoods() {
		loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
		page = 1;
		request.page = page;
		ShopApi.loadClassDetail(request, new ResponseCallback() {

			@Override
			public void onResponse(Object result, ServerError error) {
				handleResponse((RecvClassDetail) result, error);
			}

			public void handleResponse(RecvClassDetail data, ServerError error) {
				if (error == null && data != null && data.list != null
						&& !data.list.isEmpty()) {
					goodsAdapter.getDatas().clear();
					goodsAdapter.addAll(data.list);
					goodsAdapter.notifyDataSetChanged();
					loadingViewHolder.showView(LoadingViewHolder.STATE_CONTENT);
					// Pull-up may have been turned off by an earlier end of list, so a fresh first
					// page turns it back on.
					pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
				} else if (error != null) {
					loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
				} else {
					// The tips of an earlier empty result go first, so only one set shows.
					if (((ViewGroup) loadingViewHolder.getEmptyView()).getChildCount() > 1) {
						((ViewGroup) loadingViewHolder.getEmptyView()).removeViewAt(0);
					}
					// Creator users (iscreater == 1) get a message plus tips holding a blue
					// backend link; others get a generic message with no tips.
					if (AccountManager.getUserInfo2().app_cur.iscreater == 1) {
						((ViewGroup) loadingViewHolder.getEmptyView())
								.addView(
										loadingViewHolder.createEmptyView(
												ClassDetailActivity.this,
												"您还没发布商品",
												String.format(
														getString(R.string.main_shop_empty_data_tips),
														"<font color='#3683e5'>"
																+ getString(R.string.backend_manager_url)
																+ "</font>"),
												false), 0);
					} else {
						((ViewGroup) loadingViewHolder.getEmptyView())
								.addView(
										loadingViewHolder.createEmptyView(
												ClassDetailActivity.this,
												"一大波优惠即将上线", "", true), 0);
					}
					loadingViewHolder.showView(LoadingViewHolder.STATE_EMPTY);
				}
			}
		});
	}

	/**
	 * Pull-down handler: refetches page 1 without the loading state. On success it replaces the
	 * list even when the list is empty; on error it leaves the list as it was.
	 */
	private void refreshGoods() {
		request.page = 1;
		ShopApi.loadClassDetail(request, new ResponseCallback() {

			@Override
			public void onResponse(Object result, ServerError error) {
				handleResponse((RecvClassDetail) result, error);
			}

			public void handleResponse(RecvClassDetail data, ServerError error) {
				// The pull indicator closes one second after any response, success or not.
				pullRefreshList.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullRefreshList.onRefreshComplete();
					}
				}, 1000);
				if (error == null && data != null && data.list != null) {
					// page is reset only on success, so a failed refresh keeps the old page count.
					page = 1;
					goodsAdapter.getDatas().clear();
					goodsAdapter.addAll(data.list);
					goodsAdapter.notifyDataSetChanged();
					pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
	}

	/**
	 * Pull-up handler. Example: with page 2 shown it sends page 3; if page 3 has goods, page
	 * becomes 3 and they are appended, and if it is empty a toast shows and pull-up is switched
	 * off.
	 */
	private void loadMoreGoods() {
		request.page = page + 1;
		ShopApi.loadClassDetail(request, new ResponseCallback() {

			@Override
			public void onResponse(Object result, ServerError error) {
				handleResponse((RecvClassDetail) result, error);
			}

			public void handleResponse(RecvClassDetail data, ServerError error) {
				pullRefreshList.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullRefreshList.onRefreshComplete();
					}
				}, 1000);
				if (error == null && data != null && data.list != null) {
					if (data.list.isEmpty()) {
						showToast(getString(R.string.toast_text_no_data));
						// Only pull-down is left; loadGoods or a successful refresh restores BOTH.
						pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						page++;
						goodsAdapter.addAll(data.list);
						goodsAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// For the sort tabs, the chosen tab turns blue and the others grey; each sets
		// ordersalesnum and orderprice and reloads from page 1.
		switch (v.getId()) {
		case R.id.class_detail_sale:
			newView.setTextColor(Color.parseColor("#999999"));
			saleView.setTextColor(Color.parseColor("#3683e5"));
			priceView.setTextColor(Color.parseColor("#999999"));
			priceImage.setImageResource(R.mipmap.icon_shop_price);
			request.ordersalesnum = 1;
			request.orderprice = 0;
			priceOrder = 1;
			newView.setEnabled(true);
			saleView.setEnabled(false);
			loadGoods();
			break;
		case R.id.detail_price:
			// the price order alternates between 1 and 2 on each click
			request.ordersalesnum = 0;
			// The current priceOrder is sent, then flipped: the first click sends 1 and shows the
			// low icon, the next sends 2 and shows the high icon.
			request.orderprice = priceOrder;
			if (priceOrder == 1) {
				priceOrder = 2;
				priceImage.setImageResource(R.mipmap.icon_shop_price_low);
			} else {
				priceOrder = 1;
				priceImage.setImageResource(R.mipmap.icon_shop_price_high);
			}

			newView.setTextColor(Color.parseColor("#999999"));
			saleView.setTextColor(Color.parseColor("#999999"));
			priceView.setTextColor(Color.parseColor("#3683e5"));
			// The price tab is never disabled, so clicking it again reverses the order.
			newView.setEnabled(true);
			saleView.setEnabled(true);
			loadGoods();
			break;
		case R.id.class_detail_new:
			newView.setTextColor(Color.parseColor("#3683e5"));
			saleView.setTextColor(Color.parseColor("#999999"));
			priceView.setTextColor(Color.parseColor("#999999"));
			priceImage.setImageResource(R.mipmap.icon_shop_price);
			request.ordersalesnum = 0;
			request.orderprice = 0;
			priceOrder = 1;
			newView.setEnabled(false);
			saleView.setEnabled(true);
			loadGoods();
			break;
		case R.id.empty_action:
		case R.id.btn_reload:
			loadGoods();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The item is taken from the list's own adapter at the tapped position and handed to the
		// detail screen.
		GoodsDetailActivity.start(this,
				(GoodsInfo) parent.getAdapter().getItem(position));
	}

	@Override
	protected int getTitleResId() {
		// Discount is the default title: any type other than MODE_RECOMMEND or MODE_HOT shows the
		// discount area.
		int res = R.string.shop_text_discount_area;
		if (type == ShopApi.MODE_RECOMMEND) {
			res = R.string.shop_text_recommend_area;
		} else if (type == ShopApi.MODE_HOT) {
			res = R.string.shop_text_hot_area;
		}

		return res;
	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_shop_cart_image;
	}

	/**
	 * Any item from the menu given by getMenuResId opens the shopping cart.
	 */
	@Override
	protected void onMenuItemClicked(MenuItem item) {
		Intent intent = new Intent(this, ShoppingCartActivity.class);
		startActivity(intent);
	}
}
