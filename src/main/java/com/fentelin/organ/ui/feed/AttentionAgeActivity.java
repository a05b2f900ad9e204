/*
 * Lists circles of one kind and lets the user follow or unfollow each one; the circleType extra
 * selects the kind, and 1, 2 or 3 pick the age, theme or school title. The first page loads in
 * onPostCreate behind a LoadingViewHolder. Pull-down reloads from the first page, and pull-up
 * fetches the next page while fewer circles than the reported total seem loaded. The activity and
 * its inner CircleAdapter share the circles list, and the activity handles clicks on row buttons
 * and reload views. When any follow request was sent, finish posts a FlagHolder on the EventBus.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FlagHolder;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CircleList;
import com.fentelin.organ.server.bean.feed.CircleListData;
import com.fentelin.organ.server.bean.feed.RspCircleList;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

/**
 * 年龄段
 */
public class AttentionAgeActivity extends BaseCompatActivity implements
		OnClickListener {

	/**
	 * Assumed number of circles per page, used only to estimate how many have been loaded.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Rows shown by CircleAdapter, which reads this list directly; it is replaced on a fresh load
	 * and appended to on load-more.
	 */
	private LinkedList<CircleListData> circles = new LinkedList<CircleListData>();
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private CircleAdapter adapter;
	private int circleType;
	/**
	 * Last page merged into circles. setCircleList resets it to 1, and each non-empty load-more
	 * raises it by one.
	 */
	private int currentPage;
	/**
	 * Total circle count reported on the latest full load, compared with the estimated loaded
	 * count to stop paging.
	 */
	private int totalCount;
	private LoadingViewHolder loadingViewHolder;
	/**
	 * Set as soon as a follow or unfollow request is sent, whether or not the request succeeds.
	 */
	private boolean attentionChanged = false;

	public static void start(Context context, int circleType) {
		Intent intent = new Intent(context, AttentionAgeActivity.class);
		intent.putExtra("circleType", circleType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_age);

		// A missing extra defaults to 1, the age list.
		circleType = getIntent().getIntExtra("circleType", 1);

		if (titleText != null) {
			int titleResId = R.string.circle_title_mine_attention_age;
			// Values other than 2 and 3 keep the age title.
			switch (circleType) {
			case 2:
				titleResId = R.string.circle_title_mine_attention_theme;
				break;
			case 3:
				titleResId = R.string.circle_title_mine_attention_school;
				break;
			}
			titleText.setText(titleResId);
		}

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up; the listener below maps them to refresh and
		// loadMore.
		pullRefreshList.setMode(Mode.BOTH);
		pullRefreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});
		listView = pullRefreshList.getRefreshableView();
		adapter = new CircleAdapter(this, this);
		listView.setAdapter(adapter);

		View loadingView = findViewById(R.id.loading_container);
		// The activity is passed as the click listener; onClick sends the empty_action and
		// btn_reload ids to loadFirstPage.
		loadingViewHolder = new LoadingViewHolder(pullRefreshList, loadingView,
				this, this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has built the list, adapter and loading holder that loadFirstPage
		// uses.
		loadFirstPage();
	}

	private void loadFirstPage() {
		loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);

		CircleList param = new CircleList();
		param.circle_type = circleType;
		CircleApi.requestCircleList(param, new ResponseCallback() {

			@Override
			public void onResponse(Object result, ServerError error) {
				handleResponse((RspCircleList) result, error);
			}

			public void handleResponse(RspCircleList result, ServerError error) {
				// A non-null list shows the content state even when it is empty. An error shows
				// the error state, and a missing result or list without an error shows the empty
				// state.
				if (error == null && result != null && result.list != null) {
					setCircleList(result);
					loadingViewHolder
							.showView(LoadingViewHolder.STATE_CONTENT);
				} else {
					if (error != null) {
						loadingViewHolder
								.showView(LoadingViewHolder.STATE_ERROR);
					} else {
						loadingViewHolder
								.showView(LoadingViewHolder.STATE_EMPTY);
					}
				}
			}
		});
	}

	private void refresh() {
		// No page number is set, so this asks for the same first page as loadFirstPage but leaves
		// the loading state alone.
		CircleList param = new CircleList();
		param.circle_type = circleType;
		CircleApi.requestCircleList(param, new ResponseCallback() {

			@Override
			public void onResponse(Object result, ServerError error) {
				handleResponse((RspCircleList) result, error);
			}

			public void handleResponse(RspCircleList result, ServerError error) {
				// The pull indicator closes one second after any response, successful or not; a
				// failed refresh leaves the current rows in place.
				pullRefreshList.postDelayed(new Runnable() {

					public void run() {
						pullRefreshList.onRefreshComplete();
					}
				}, 1000);

				if (error == null && result != null && result.list != null) {
					setCircleList(result);
				}
			}
		});
	}

	private void loadMore() {
		// Estimates the rows loaded from full pages. With currentPage 2 and totalCount 45, 40 <
		// 45, so page 3 is requested; with totalCount 40, paging stops and the no-data toast is
		// shown.
		int loadedCount = currentPage * PAGE_SIZE;
		if (totalCount > 0 && loadedCount < totalCount) {
			CircleList param = new CircleList();
			param.circle_type = circleType;
			param.query_pager = String.valueOf(currentPage + 1);
			CircleApi.requestCircleList(param, new ResponseCallback() {

				@Override
				public void onResponse(Object result, ServerError error) {
					handleResponse((RspCircleList) result, error);
				}

				public void handleResponse(RspCircleList result,
						ServerError error) {
					pullRefreshList.postDelayed(new Runnable() {

						public void run() {
							pullRefreshList.onRefreshComplete();
						}
					}, 1000);

					// An empty page leaves currentPage unchanged, so the next pull asks for the
					// same page again.
					if (error == null && result != null && result.list != null
							&& result.list.size() > 0) {
						currentPage++;
						circles.addAll(result.list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			showToast(getString(R.string.toast_text_no_data));

			// The indicator still has to be closed here, because no request is made.
			pullRefreshList.postDelayed(new Runnable() {

				public void run() {
					pullRefreshList.onRefreshComplete();
				}
			}, 1000);
		}
	}

	private void setCircleList(RspCircleList result) {
		// A fresh list counts as page one, so the next load-more asks for page 2.
		currentPage = 1;
		totalCount = result.count;

		circles.clear();

		if (result.list.size() > 0) {
			circles.addAll(result.list);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getTitleResId() {
		return R.string.circle_title_mine_attention_age;
	}

	@Override
	public void finish() {
		// Posts a FlagHolder carrying true on the default EventBus only when a follow request was
		// sent during this visit.
		if (attentionChanged) {
			EventBus.getDefault().post(new FlagHolder(attentionChanged));
		}

		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_attention:
			// The tag holds the row position that CircleAdapter stores on the attention button.
			toggleAttention(((Integer) v.getTag()).intValue());
			break;
		case R.id.empty_action:
		case R.id.btn_reload:
			loadFirstPage();
			break;
		}
	}

	private void toggleAttention(int position) {
		if (position <= circles.size()) {
			CircleListData data = circles.get(position);
			final long circleId = data.circle_id;
			// Captured as a final value so the dialog's confirm callback can use it.
			final boolean attend = !data.ext_is_attented;
			// Following goes straight to the request, while unfollowing first asks for
			// confirmation in a dialog marked not cancelable.
			if (!data.ext_is_attented) {
				setAttention(circleId, !data.ext_is_attented);
			} else {
				final CommonAlertDialog dialog = new CommonAlertDialog(this);
				dialog.setTitle(R.string.main_prompt);
				dialog.setCancelable(false);
				dialog.setNegativeButton(getString(R.string.main_cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setPositiveButton(getString(R.string.main_confirm),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								setAttention(circleId, attend);
							}
						});
				dialog.setMessage(R.string.circle_prompt_attention);
				dialog.show();
			}
		}
	}

	private void setAttention(final long circleId, final boolean status) {
		showProgress(R.string.main_processing);
		attentionChanged = true;

		CircleApi.requestAttention(circleId, 0L, -1, status,
				new ResponseCallback() {

					@Override
					public void onResponse(Object result, ServerError error) {
						handleResponse((ObjectCode) result, error);
					}

					public void handleResponse(ObjectCode result,
							ServerError error) {
						// The progress shown at the start is hidden before either outcome is
						// handled.
						hideProgress();

						if (error == null) {
							if (circles != null) {
								// The row is found by circle id rather than by position, so a
								// refresh between request and reply still updates the matching
								// circle if it is present.
								for (CircleListData data : circles) {
									if (data.circle_id == circleId) {
										data.ext_is_attented = status;
										// The member count moves by one and is clamped at zero: a
										// count of 0 with an unfollow stays 0 instead of becoming
										// -1.
										data.members_count += status ? 1 : -1;
										data.members_count = data.members_count < 0 ? 0
												: data.members_count;
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}

							// A successful follow uses the string resource, while a successful
							// unfollow uses a fixed literal.
							String message = status ? getString(R.string.circle_prompt_attention_success)
									: "取消成功";
							XLTToast.makeText(AttentionAgeActivity.this,
									message).show();
						} else {
							// Server errors without text fall back to the generic request-failure
							// string.
							if (TextUtils.isEmpty(error.getMessage())) {
								XLTToast.makeText(AttentionAgeActivity.this,
										R.string.main_request_fail).show();

							} else {
								XLTToast.makeText(AttentionAgeActivity.this,
										error.getMessage()).show();
							}
						}
					}
				});
	}

	private class CircleViewHolder {
		public ImageView photo;
		public TextView nameText;
		public TextView descriptionText;
		public TextView attentionButton;
	}

	/**
	 * Adapter over the outer circles list with no data of its own, so the activity must call
	 * notifyDataSetChanged after changing circles.
	 */
	private class CircleAdapter extends BaseAdapter {
		LayoutInflater inflater;
		OnClickListener clickListener;

		public CircleAdapter(Context context, OnClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			this.clickListener = clickListener;
		}

		@Override
		public int getCount() {
			return circles.size();
		}

		@Override
		public Object getItem(int position) {
			return getCircle(position);
		}

		public CircleListData getCircle(int position) {
			return circles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever rows shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_feed_attention_age, parent, false);

				holder = new CircleViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.circle_photo);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_circle_name);
				holder.descriptionText = (TextView) convertView
						.findViewById(R.id.tv_circle_description);
				holder.attentionButton = (TextView) convertView
						.findViewById(R.id.tv_attention);
				convertView.setTag(holder);
			} else {
				holder = (CircleViewHolder) convertView.getTag();
			}

			CircleListData data = getCircle(position);
			ImageLoader.getInstance().displayImage(data.circle_photo,
					holder.photo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
			holder.nameText.setText(data.circle_name);
			holder.descriptionText.setText(data.description);
			// Followed circles get the filled main background and other circles the stroked one,
			// each with its own text color.
			if (data.ext_is_attented) {
				holder.attentionButton
						.setBackgroundResource(R.drawable.btn_main_bg_selector);
				holder.attentionButton.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				holder.attentionButton
						.setBackgroundResource(R.drawable.btn_blue_conner_stroke_selector);
				holder.attentionButton.setTextColor(Color.parseColor("#0082C8"));
			}

			// A positive member count replaces the label with the count followed by the follow
			// suffix; zero or less shows the plain attention label.
			if (data.members_count > 0) {
				holder.attentionButton.setText(String.format("%d关注",
						data.members_count));
			} else {
				holder.attentionButton.setText(R.string.circle_attention);
			}

			// The position tag and the activity's listener let onClick find which circle the
			// button belongs to. Both are reset on every bind because cells are recycled.
			holder.attentionButton.setTag(position);
			holder.attentionButton.setOnClickListener(clickListener);
			return convertView;
		}
	}

}
