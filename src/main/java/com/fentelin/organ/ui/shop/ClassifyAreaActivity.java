/*
 * Loads the shop's goods categories, shows them in a grid, and opens ClassifyAreaDetailActivity
 * for the tapped category. loadClassify moves a LoadingViewHolder through its loading, content,
 * error or empty states. The reload and empty-action buttons come back through onClick and run it
 * again.
 */
package com.fentelin.organ.ui.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsClassifyInfo;
import com.fentelin.organ.server.bean.shop.RecvClassifyGoodsData;
import com.fentelin.organ.server.bean.shop.SendClassifyGoodsData;
import com.fentelin.organ.ui.shop.adapter.ClassifyAdapter;

public class ClassifyAreaActivity extends BaseCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	private ClassifyAdapter adapter;
	/**
	 * Last tapped category; it is only read in onItemClick to fill the intent.
	 */
	private GoodsClassifyInfo selectedClassify;
	private LoadingViewHolder loadingViewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_classify);
		super.onCreate(savedInstanceState);
		initViews();
		loadClassify();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.shop_classify_list);
		// A transparent selector, so tapping a cell shows no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ClassifyAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		View loadingContainer = findViewById(R.id.shop_classify_loading_container);
		// The holder hides the grid behind the loading, error and empty states; this activity
		// receives their button clicks in onClick.
		loadingViewHolder = new LoadingViewHolder(gridView, loadingContainer,
				this, this);
	}

	@Override
	protected int getTitleResId() {
		return R.string.shop_text_classify;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_action:
		case R.id.btn_reload:
			loadClassify();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a new SendClassifyGoodsData on each call. A non-empty list goes into the adapter, an
	 * error shows the error state, and a null or empty list shows an empty view.
	 */
	private void loadClassify() {
		loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
		ShopApi.loadClassifyGoods(new SendClassifyGoodsData(),
				new ResponseCallback() {

					@Override
					public void onResponse(Object result, ServerError error) {
						handleResponse((RecvClassifyGoodsData) result, error);
					}

					public void handleResponse(RecvClassifyGoodsData data,
							ServerError error) {
						if (error == null && data != null && data.list != null
								&& !data.list.isEmpty()) {
							loadingViewHolder.showView(LoadingViewHolder.STATE_CONTENT);
							adapter.setClassifyList(data.list);
						} else if (error != null) {
							loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
						} else {
							// The tips of an earlier empty result go first, so only one set shows.
							if (((ViewGroup) loadingViewHolder.getEmptyView()).getChildCount() > 1) {
								((ViewGroup) loadingViewHolder.getEmptyView()).removeViewAt(0);
							}
							// Creator users (iscreater == 1) see a message plus tips holding a
							// blue backend link; others see a generic message with no tips.
							if (AccountManager.getUserInfo2().app_cur.iscreater == 1) {
								((ViewGroup) loadingViewHolder.getEmptyView())
										.addView(
												loadingViewHolder
														.createEmptyView(
																ClassifyAreaActivity.this,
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
												loadingViewHolder
														.createEmptyView(
																ClassifyAreaActivity.this,
																"一大波优惠即将上线", "",
																true), 0);
							}
							loadingViewHolder.showView(LoadingViewHolder.STATE_EMPTY);
						}

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position is used directly as an index into the adapter's categories.
		selectedClassify = adapter.getClassify(position);

		Intent intent = new Intent();
		// The detail screen gets the category under the "cat_id" and "name" keys, so both sides
		// must use the same key strings.
		intent.putExtra("cat_id", selectedClassify.cat_id);
		intent.putExtra("name", selectedClassify.name);
		intent.setClass(this, ClassifyAreaDetailActivity.class);
		startActivity(intent);
	}

}
