/*
 * Binds one feed entry to the child views of a list row and handles taps on that row. The
 * constructor looks up the child views into a ViewRefs and attaches listeners once. Each later
 * bind redraws the user line, the text and info rows, and the media grid. Taps on most child views
 * go to the FeedsActionHandler together with this holder. Taps inside the media grid go to two
 * static listeners, which read the tag that binding puts on the grid and open a player or a circle
 * detail screen. Photo widths are computed once and kept in static fields that all holders share.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.OptimizeGridView;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.feed.CircleFeedsDetailActivity;
import com.fentelin.organ.ui.feed.FeedsActionHandler;
import com.fentelin.organ.ui.school.PlayerActivity;

import java.util.ArrayList;

public class FeedItemHolder {

	/**
	 * All holders share this listener. It reads the tag on the grid, not on the tapped cell, so
	 * every cell opens the same target. A MediaBean tag, set for a video, opens the player with
	 * its URL. A Feeds tag opens the circle detail screen, and only when circle_id is above zero.
	 */
	private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object tag = parent.getTag();
			if (tag instanceof MediaBean) {
				MediaBean media = (MediaBean) tag;
				if (media != null) {
					PlayerActivity.start(parent.getContext(), media.getVideoUrl());
				}
			} else if (tag instanceof Feeds) {
				Feeds feed = (Feeds) tag;
				if (feed != null && feed.circle_id > 0) {
					// from == 4 is the case in which bindUserInfo shows send progress or send
					// failure. Such an entry is opened by appLocalid. Any other entry is opened
					// through a PostToParam that carries tid, guid, browse count and circle name.
					if(feed.from == 4){
						CircleFeedsDetailActivity.startByTaskId(parent.getContext(), feed.appLocalid);
					}else{
					PostToParam param = new PostToParam();
					param.tid = feed.tid;
					param.guid = feed.guid;
					param.count = feed.browsecount;
					param.name = feed.circle_name;
					CircleFeedsDetailActivity.start(parent.getContext(), param);
					}
				}
			}
		}

	};
	/**
	 * Does the same tag-based navigation as itemClickListener. It is driven by the touch actions
	 * that OptimizeGridView reports for a cell, so it acts on finger-up.
	 */
	private static OptimizeGridView.OnTouchItemListener touchItemListener = new OptimizeGridView.OnTouchItemListener() {

		@Override
		public boolean onTouchItem(View v, int position, int action) {
			// Navigation happens only for ACTION_UP, which returns false. Every other action
			// returns true.
			if (action == MotionEvent.ACTION_UP) {
				Object tag = v.getTag();
				if (tag instanceof MediaBean) {
					MediaBean media = (MediaBean) tag;
					if (media != null) {
						PlayerActivity.start(v.getContext(), media.getVideoUrl());
					}
				} else if (tag instanceof Feeds) {
					Feeds feed = (Feeds) tag;
					if (feed != null && feed.circle_id > 0) {
						if(feed.from == 4){
							CircleFeedsDetailActivity.startByTaskId(v.getContext(), feed.appLocalid);
						}else{
						PostToParam param = new PostToParam();
						param.tid = feed.tid;
						param.guid = feed.guid;
						param.count = feed.browsecount;
						param.name = feed.circle_name;
						CircleFeedsDetailActivity.start(v.getContext(), param);
						}
					}
				}
				return false;
			}
			return true;
		}
	};

	/**
	 * Holds the row's child views and is filled once by initViews. infoLayout and its counters
	 * form the default info row; infoLayout2 and its fields form the other row, which layoutType
	 * selects.
	 */
	public static class ViewRefs {
		public View itemView;
		ImageView userLogo;
		TextView userName;
		TextView publishTime;
		TextView contentText;
		OptimizeGridView photoGrid;
		TextView sendFailedView;
		View sendProgress;
		View container;

		public View infoLayout;
		TextView titleText;
		TextView replyNum;
		TextView circleType;
		TextView browseNum;
		TextView likeNum;
		TextView circleName;

		public View infoLayout2;
		TextView replyNum2;
		TextView publishTime2;
		TextView circleName2;
	}

	public Feeds feeds;
	public Context context;
	public ViewRefs views;
	private LayoutInflater inflater;
	private FeedsActionHandler helper;
	private View.OnClickListener clickListener;
	public int layoutType; // 100 shows the second info layout

	/**
	 * Views are resolved and listeners attached here, so bind can be called at once. layoutType
	 * must be set before the first bind because bindText reads it.
	 */
	public FeedItemHolder(Context context, View view,
			FeedsActionHandler helper) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.helper = helper;
		initViews(view);
	}

	public ViewRefs getViews() {
		return views;
	}

	/**
	 * feeds must not be null, because refresh reads its fields directly, starting with
	 * getCircleMember() in bindUserInfo.
	 */
	public void bind(Feeds feeds) {
		this.feeds = feeds;
		this.refresh();
	}

	/**
	 * A single listener instance serves every tappable child and passes the tapped view along, so
	 * the handler tells the children apart by the view. container and userLogo get no null check,
	 * so the row layout must contain both. The info rows, the title and the send-failed view are
	 * optional.
	 */
	private void bindClickListeners() {
		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (helper != null) {
					helper.handleFeedsClick(FeedItemHolder.this, v);
				}
			}
		};
		
		views.container.setOnClickListener(clickListener);
		if(views.infoLayout != null)
		views.infoLayout.setOnClickListener(clickListener);
		if(views.infoLayout2 != null)
		views.infoLayout2.setOnClickListener(clickListener);
		if(views.titleText != null)
			views.titleText.setOnClickListener(clickListener);
		// Grid cells use the static tag-based listeners instead of clickListener.
		initGridListeners(views.photoGrid);
		views.userLogo.setOnClickListener(clickListener);
		if(views.sendFailedView != null){
			views.sendFailedView.setOnClickListener(clickListener);
		}
	}

	private void initGridListeners(OptimizeGridView photoGrid) {
		photoGrid.setOnItemClickListener(itemClickListener);
		photoGrid
				.setOnTouchInvalidPositionListener(OptimizeGridView.defaultOnTouchInvalidPositionListener);
		photoGrid.setOnTouchItemListener(touchItemListener);
	}

	/**
	 * findViewById gives null for any id the layout lacks. bindClickListeners runs last because it
	 * reads these fields.
	 */
	public void initViews(View view) {
		views = new ViewRefs();
		views.itemView = view;
		views.userLogo = (ImageView) view.findViewById(R.id.user_logo);
		views.userName = (TextView) view.findViewById(R.id.user_name);
		views.publishTime = (TextView) view.findViewById(R.id.publish_time);
		views.contentText = (TextView) view
				.findViewById(R.id.feeds_text_content);
		views.photoGrid = (OptimizeGridView) view
				.findViewById(R.id.feeds_content_gridview);
		views.sendFailedView = (TextView) view
				.findViewById(R.id.feeds_send_failed_view);
		views.sendProgress = view.findViewById(R.id.feeds_send_progressbar);
		views.container = view.findViewById(R.id.feeds_container);
		views.infoLayout = view.findViewById(R.id.layout_info);
		views.titleText = (TextView) view.findViewById(R.id.tv_title);
		views.replyNum = (TextView) view.findViewById(R.id.reply_num);
		views.circleType = (TextView) view.findViewById(R.id.tv_circle_type);
		views.browseNum = (TextView) view.findViewById(R.id.browser_num);
		views.likeNum = (TextView) view.findViewById(R.id.like_num);
		views.circleName = (TextView) view.findViewById(R.id.circle_name);
		views.infoLayout2 = view.findViewById(R.id.layout_info2);
		views.replyNum2 = (TextView) view.findViewById(R.id.reply_num2);
		views.publishTime2 = (TextView) view.findViewById(R.id.publish_time2);
		views.circleName2 = (TextView) view.findViewById(R.id.circle_name2);
		bindClickListeners();
	}

	private void refresh() {
		bindUserInfo();
		bindText();
		bindPhotos(feeds, views.photoGrid);
	}

	/**
	 * These are computed the first time they are needed, from the context of the first holder that
	 * needs them, and are then reused by every holder. A later change of screen width does not
	 * update them.
	 */
	private static int photoGridWidth;
	private static int[] photoSizes = null;

	// Photo widths for one, two and three columns, computed once from the screen width
	private void computePhotoSizes() {
		int singleWidthMax = 500;
		int smallWidthMax = 200;
		if (photoSizes == null || photoSizes.length == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int horizontalPadding = 0;

			int textPading = context.getResources().getDimensionPixelSize(
					R.dimen.space_15_0);
			int gridSize = context.getResources().getDimensionPixelSize(
					R.dimen.space_7_5)
					* 2;
			int arrowSize = 0;
			horizontalPadding = horizontalPadding + textPading * 2;
			horizontalPadding = horizontalPadding + gridSize;

			int space = context.getResources().getDimensionPixelSize(
					R.dimen.space_5_0);
			photoSizes = new int[3];
			// Example with widthPixels 1080 and, say, space_15_0 = 45, space_7_5 = 22 and
			// space_5_0 = 15 px. horizontalPadding = 45*2 + 44 = 134, so the raw widths are 946,
			// (946-15)/2 = 465 and (946-30)/3 = 305.
			for (int i = 0; i < 3; i++) {
				photoSizes[i] = (metrics.widthPixels - horizontalPadding - arrowSize - ((i)
						* space))
						/ (i + 1);
			}
			// Continuing the example, index 0 is capped at 500 and index 2 at 200. photoGridWidth
			// = 200*3 + 15*2 = 630.
			photoSizes[0] = (photoSizes[0] <= singleWidthMax) ? photoSizes[0]
					: singleWidthMax;
			// Index 1 is taken from the three-column width, so two-column and three-column grids
			// get the same cell size.
			photoSizes[1] = (photoSizes[2] > smallWidthMax) ? smallWidthMax
					: photoSizes[2];
			photoSizes[2] = (photoSizes[2] > smallWidthMax) ? smallWidthMax
					: photoSizes[2];
			// This is the width of three cells plus two gaps. bindPhotos applies it to any grid
			// holding more than one item.
			photoGridWidth = photoSizes[2] * 3 + space * 2;
		}
	}

	private void bindText() {
		String text = feeds.content;
		if (TextUtils.isEmpty(text)) {
			views.contentText.setVisibility(View.GONE);
		} else {
			views.contentText.setVisibility(View.VISIBLE);
			views.contentText.setText(text);
		}
		if (TextUtils.isEmpty(feeds.title)) {
			views.titleText.setVisibility(View.GONE);
		} else {
			views.titleText.setVisibility(View.VISIBLE);
			views.titleText.setText(feeds.title);
		}
		// Both reply counters show the same count. The alternate row adds a text suffix after the
		// number.
		if (feeds.commentcount > 0) {
			views.replyNum.setVisibility(View.VISIBLE);
			views.replyNum.setText(String.valueOf(feeds.commentcount));
			views.replyNum2.setVisibility(View.VISIBLE);
			views.replyNum2.setText(String.format("%d回复", feeds.commentcount));

		} else {
			views.replyNum.setVisibility(View.GONE);
			views.replyNum2.setVisibility(View.GONE);
		}
		// For a type 97 circle, both time fields show the circle's modify time instead of the
		// post's.
		if (feeds.ext_circle != null
				&& feeds.ext_circle.type == 97) {
			views.publishTime.setText(DateUtil.parseTime(context,
					feeds.ext_circle.modify_time));
			views.publishTime2.setText(DateUtil.parseTime(context,
					feeds.ext_circle.modify_time));
		} else {
			views.publishTime.setText(DateUtil.parseTime(context,
					feeds.modify_time));
			views.publishTime2.setText(DateUtil.parseTime(context,
					feeds.modify_time));
		}
		if (layoutType == 100) {
			views.infoLayout2.setVisibility(View.VISIBLE);
			views.infoLayout.setVisibility(View.GONE);

		} else {
			views.infoLayout.setVisibility(View.VISIBLE);
			views.infoLayout2.setVisibility(View.GONE);
		}
		views.circleType.setText(feeds.circle_name);
	}

	/**
	 * Walks attachinfo in order and stops at a null entry or at the first video (itype 1). A video
	 * switches the cell layout to the video one and retags the grid with that MediaBean, so a tap
	 * on the grid opens the player. Otherwise the tag is the whole Feeds. A null list leaves
	 * isShow false, which clears the tag and hides the grid.
	 */
	private void bindPhotos(final Feeds feeds, OptimizeGridView photoGrid) {
		ArrayList<MediaBean> mediaList = feeds.attachinfo;
		ArrayList<String> photoList = new ArrayList<String>();
		int layout = R.layout.item_feeds_photo_gridview;
		boolean isShow = false;
		if (mediaList != null) {
			photoGrid.setTag(feeds);
			for (MediaBean media : mediaList) {
				if (media == null) {
					break;
				}
				isShow = true;
				if (media.itype == 1) {
					layout = R.layout.item_feeds_video_gridview;
					photoGrid.setTag(media);
					break;
				}
				photoList.add(media.genUrl());
			}
		}
		// A list whose first entry is null counts as empty and hides the grid. Entries from the
		// first null on are not shown.
		if (isShow) {
			if (mediaList.contains(null)) {
				mediaList = new ArrayList<MediaBean>(mediaList.subList(0, mediaList.indexOf(null)));
			}
			computePhotoSizes();
			// A new adapter is built on every bind. It starts empty and is filled only after the
			// column count and the grid width are set.
			PhotoGridAdapter adapter = new PhotoGridAdapter(null, layout);
			photoGrid.setAdapter(adapter);
			photoGrid.setVisibility(View.VISIBLE);
			if (mediaList.size() > 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = photoGridWidth;
				photoGrid.setLayoutParams(params);
			}
			// One item gives one column. Two or more items give three columns. For example, two
			// items fill two of the three columns, and four items fill one full row plus one cell.
			photoGrid
					.setNumColumns(mediaList.size() < 2 ? mediaList.size()
							: PhotoGridAdapter.MAX_COUNT_PER_LINE);
			adapter.setMediaList(mediaList);
			adapter.notifyDataSetChanged();
			return;
		}
		photoGrid.setTag(null);
		photoGrid.setVisibility(View.GONE);
	}

	private class PhotoGridAdapter extends BaseAdapter {

		public static final int MAX_COUNT_PER_LINE = 3;

		/**
		 * Holds the item count capped at 3, so it indexes photoSizes directly. It stays 0 for a
		 * null or empty list.
		 */
		private int columnCount = 0;
		private ArrayList<MediaBean> mediaList;
		private int itemLayoutId;

		public PhotoGridAdapter(ArrayList<MediaBean> mediaList, int itemLayoutid) {
			this.mediaList = mediaList;
			this.itemLayoutId = itemLayoutid;
			if (this.mediaList != null && this.mediaList.size() > 0) {
				columnCount = (this.mediaList.size() >= MAX_COUNT_PER_LINE) ? MAX_COUNT_PER_LINE
						: this.mediaList.size();
			}
		}

		public void setMediaList(ArrayList<MediaBean> mediaList) {
			this.mediaList = mediaList;
			if (this.mediaList != null && this.mediaList.size() > 0) {
				columnCount = (this.mediaList.size() >= MAX_COUNT_PER_LINE) ? MAX_COUNT_PER_LINE
						: this.mediaList.size();
			}
		}

		@Override
		public int getCount() {
			// At most nine cells are shown. Entries after the ninth are not displayed.
			return mediaList == null ? 0 : Math.min(9, mediaList.size());
		}

		@Override
		public Object getItem(int position) {
			return (mediaList == null || position < 0
					|| position >= mediaList.size()) ? null : mediaList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, parent, false);
			}
			MediaBean item = mediaList.get(position);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_gridview_image);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Cells are square, with the side taken from photoSizes[columnCount - 1]; for example,
			// three or more items use photoSizes[2]. The same size is passed to genUrl, so the
			// requested image matches the cell. Single-item grids use the 500 displayer and larger
			// grids use the 200 one.
			if (columnCount > 0) {
				params.width = photoSizes[columnCount - 1];
				params.height = params.width;
			}
			imageView.setLayoutParams(params);
			imageView.setMaxWidth(params.width);
			imageView.setMaxHeight(params.height);
			ImageViewAware aware = new ImageViewAware(imageView, false);
			if (columnCount > 1) {
				ImageLoader.getInstance().displayImage(
						item.genUrl(params.width, params.height), aware,
						ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
			} else if (columnCount == 1) {
				ImageLoader.getInstance().displayImage(
						item.genUrl(params.width, params.height), aware,
						ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
			}

			return convertView;
		}
	}

	/**
	 * For from == 4, the publish time is hidden and taskStatus sets the send state. Status 3 or 4
	 * shows the send-failed view with empty text. Status 1 or 2 shows the progress view. Any other
	 * status changes neither view. Entries from any other source hide both views.
	 */
	private void bindUserInfo() {
		ImageLoader.getInstance().displayImage(feeds.getCircleMember().avatar,
				views.userLogo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
		views.userName.setText(feeds.crerealname);
		views.circleName2.setText(feeds.circle_name);
		if (feeds.from == 4) {
			views.publishTime.setVisibility(View.GONE);
			if (feeds.taskStatus == 3
					|| feeds.taskStatus == 4) {
				views.sendFailedView.setVisibility(View.VISIBLE);
				views.sendProgress.setVisibility(View.GONE);
				views.sendFailedView.setText("");
			} else if (feeds.taskStatus == 2
					|| feeds.taskStatus == 1) {
				views.sendFailedView.setVisibility(View.GONE);
				views.sendProgress.setVisibility(View.VISIBLE);
			}
		} else {
			views.publishTime.setVisibility(View.VISIBLE);
			views.sendFailedView.setVisibility(View.GONE);
			views.sendProgress.setVisibility(View.GONE);
		}
	}

}
