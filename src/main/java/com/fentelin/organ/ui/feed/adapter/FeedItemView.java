/*
 * Binds one feed entry to an existing row layout, filling the author header, text, a media grid,
 * the view count and comments, and shows or hides buttons depending on list or detail mode. The
 * constructor looks up the views and attaches one click listener that forwards taps to the
 * FeedsActionHandler. bind then stores the feed and the previous row's photo time and redraws
 * every section. Media go to an inner grid adapter whose cell sizes come from widths cached in
 * static fields shared by all instances. Grid taps open the video player or the image viewer from
 * data stored in the grid's tags, and outside detail mode they also record a browse.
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
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.ui.ImageDetailViewerActivity;
import com.fentelin.organ.ui.feed.FeedsActionHandler;
import com.fentelin.organ.ui.school.PlayerActivity;

import java.util.ArrayList;

public class FeedItemView {

    /**
     * May be null, in which case button clicks do nothing.
     */
    protected FeedsActionHandler feedItemListener;
    public Feeds feeds;

    public FeedItemViews views;

    protected LayoutInflater inflater;

    protected View.OnClickListener clickListener;

    public Context context;

    /**
     * Static caches that computeColumnWidths fills lazily and that every instance in the process
     * shares. columnWidths holds the cell width for span count minus one, contentWidth the
     * single-column width in detail mode, and gridWidth the fixed grid width used for two or more
     * items.
     */
    protected static int columnCount = 0;
    protected static int[] columnWidths = null;
    protected static int contentWidth = 0;
    private static int gridWidth = 0;

    /**
     * Read during every refresh, so enableDetailMode must be called before bind for the row to
     * render in detail mode.
     */
    public boolean detailMode = false;

    /**
     * Photo time of the previous row, passed in by bind; the date header appears only when this
     * row's photo time differs from it.
     */
    private String previousPhotoTime;

    /**
     * Shared by every grid, with the grid's own tag deciding the action. A MediaBean starts the
     * player with its video URL, and a list of URL strings opens the image viewer at the tapped
     * position. Any other tag, including the null set for a hidden grid, does nothing.
     */
    protected static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object tag = parent.getTag();
            if (tag instanceof MediaBean) {
                MediaBean mediaBean = (MediaBean) tag;
                if (mediaBean != null) {
                    PlayerActivity.start(parent.getContext(), mediaBean.getVideoUrl());
                }
            } else if (tag instanceof ArrayList<?>) {
                ArrayList<String> images = (ArrayList<String>) tag;
                if (images != null && images.size() > 0) {
                    ImageDetailViewerActivity.start(parent.getContext(), images, position);
                }
            }
        }
    };

    /**
     * Handles taps routed through OptimizeGridView; it returns false on ACTION_UP and true for
     * every other touch type, and the grid decides what those values mean.
     */
    protected static OptimizeGridView.OnTouchItemListener touchItemListener = new OptimizeGridView.OnTouchItemListener() {

        @Override
        public boolean onTouchItem(View view, int position, int type) {
            if (type == MotionEvent.ACTION_UP) {
                // updatePhotos sets tag_second to the feed tid (0 for feeds with from == 4) and
                // tag_first to detailMode. A browse is recorded only for a positive tid outside
                // detail mode.
                Object tag = view.getTag(R.id.tag_second);
                if (tag instanceof Long) {
                    Long tid = (Long) tag;
                    Object object = view.getTag(R.id.tag_first);
                    if (tid > 0 && object instanceof Boolean && !((Boolean) object)) {
                        CircleApi.addBrowseRecord(tid);
                    }
                }

                tag = view.getTag();
                if (tag instanceof MediaBean) {
                    MediaBean mediaBean = (MediaBean) tag;
                    if (mediaBean != null) {
                        PlayerActivity.start(view.getContext(), mediaBean.getVideoUrl());
                    }
                } else if (tag instanceof ArrayList<?>) {
                    ArrayList<String> images = (ArrayList<String>) tag;
                    // Unlike itemClickListener, this checks the position against the list size, so
                    // a tap past the last URL opens nothing.
                    if (images != null && position < images.size()) {
                        ImageDetailViewerActivity.start(view.getContext(), images, position);
                    }
                }
                return false;
            }
            return true;
        }
    };

    /**
     * Views are looked up and click listeners attached here; content appears only after bind.
     */
    public FeedItemView(Context context, View rootView, FeedsActionHandler listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.feedItemListener = listener;
        initViews(rootView);
    }

    public FeedItemViews getViews() {
        return views;
    }

    public void enableDetailMode() {
        detailMode = true;
    }

    /**
     * Replaces the bound feed and redraws every section, so a recycled row must be bound again for
     * each new feed.
     */
    public void bind(Feeds feeds, String photoTime) {
        this.feeds = feeds;
        this.previousPhotoTime = photoTime;
        refreshContent();
    }

    private void setClickListeners() {
        /*
         * 按钮点击事件
		 */
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same listener serves every button, so the handler tells them apart by the
                // view passed in and reaches the feed through this FeedItemView.
                if (feedItemListener != null) {
                    feedItemListener.handleOperatorClick(FeedItemView.this, v);
                }
            }
        };

        // container, avatar and the grid get their listeners without a null check, so the row
        // layout must contain them; the other views are optional.
        views.container.setOnClickListener(clickListener);
        if (views.infoLayout != null) {
            views.infoLayout.setOnClickListener(clickListener);
        }

        if (views.operatorView != null) {
            views.operatorView.setOnClickListener(clickListener);
        }

        if (views.deleteButton != null) {
            views.deleteButton.setOnClickListener(clickListener);
        }

        if (views.editButton != null) {
            views.editButton.setOnClickListener(clickListener);
        }

        if (views.viewCountText != null) {
            views.viewCountText.setOnClickListener(clickListener);
        }

        if (views.sendFailedView != null) {
            views.sendFailedView.setOnClickListener(clickListener);
        }
        setGridListeners(views.contentGrid);

        if (views.shareButton != null) {
            views.shareButton.setOnClickListener(clickListener);
        }

        views.avatar.setOnClickListener(clickListener);

        if (views.photoTimeContainer != null) {
            views.photoTimeContainer.setOnClickListener(clickListener);
        }
    }

    private void setGridListeners(OptimizeGridView gridView) {
        // 监听事件
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnTouchInvalidPositionListener(OptimizeGridView.defaultOnTouchInvalidPositionListener);
        gridView.setOnTouchItemListener(touchItemListener);
    }

    /**
     * An id absent from the layout leaves its field null, and the optional fields are checked
     * before use elsewhere.
     */
    public void initViews(View rootView) {
        views = new FeedItemViews();
        views.root = rootView;
        views.avatar = (ImageView) rootView.findViewById(R.id.user_logo);
        views.userName = (TextView) rootView.findViewById(R.id.user_name);
        views.infoLayout = rootView.findViewById(R.id.layout_info);
        views.publishTime = (TextView) rootView.findViewById(R.id.publish_time);

        views.contentText = (TextView) rootView.findViewById(R.id.feeds_text_content);
        views.imagesTime = (TextView) rootView.findViewById(R.id.images_time);
        views.contentGrid = (OptimizeGridView) rootView.findViewById(R.id.feeds_content_gridview);

        views.sendFailedView = (TextView) rootView.findViewById(R.id.feeds_send_failed_view);
        views.sendProgress = rootView.findViewById(R.id.feeds_send_progressbar);

        views.viewCountText = (TextView) rootView.findViewById(R.id.feeds_view_num);
        views.shareButton = rootView.findViewById(R.id.feeds_share);
        views.deleteButton = rootView.findViewById(R.id.feeds_delete);
        views.editButton = rootView.findViewById(R.id.feeds_edit);
        views.operatorView = rootView.findViewById(R.id.feeds_operator);
        views.giftView = rootView.findViewById(R.id.feeds_gift);
        views.commentList = (CommentContainerLayout) rootView.findViewById(R.id.item_comment_list);
        views.container = rootView.findViewById(R.id.feeds_container);
        views.photoTimeContainer = rootView.findViewById(R.id.photo_time_container);
        views.photoDay = (TextView) rootView.findViewById(R.id.photo_day);
        views.photoMonth = (TextView) rootView.findViewById(R.id.photo_month);

        views.commentCount = (TextView) rootView.findViewById(R.id.comment_count);
        setClickListeners();
    }

    /**
     * Each section is redrawn from the current feeds field; the gift view is always hidden and
     * never filled.
     */
    private void refreshContent() {
        updateHeader();
        updateContentAndActions();
        updatePhotos(feeds, views.contentGrid);
        hideGift();
        updateViewCount();
        updateComments();
    }

    /**
     * Fills only the cache for the current mode, and only once per process, so later changes to
     * the screen width or dimensions are not picked up.
     */
    private void computeColumnWidths() {
        final int widthMax = 500, widthMin = 200;
        if (detailMode) {
            if (contentWidth <= 0) {
                // Detail mode uses the screen width minus two space_15_0 margins for one
                // full-width column.
                contentWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.space_15_0) * 2;
            }
        } else {
            if (columnWidths == null || columnWidths.length == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();

                int widthBase = context.getResources().getDimensionPixelSize(R.dimen.space_47_5) + context.getResources().getDimensionPixelSize(R.dimen.space_15_0) * 2;
                int widthTotal = context.getResources().getDimensionPixelSize(R.dimen.space_7_5) * 2 + widthBase;
                int space = context.getResources().getDimensionPixelSize(R.dimen.space_5_0);
                int itemWidth;
                columnWidths = new int[3];
                for (int i = 0; i < 3; i++) {
                    // Each width is the space left for i + 1 cells after the side margins and i
                    // gaps. For example, with widthPixels 1080, widthTotal 200 and space 10, this
                    // gives 880, 435 and 286.
                    itemWidth = (dm.widthPixels - widthTotal - space * i) / (i + 1);
                    columnWidths[i] = itemWidth;
                }
                // One column is capped at 500 and three columns at 200, and two columns reuse the
                // three-column width. In the example, 880, 435 and 286 become 500, 200 and 200.
                columnWidths[0] = columnWidths[0] > widthMax ? widthMax : columnWidths[0];
                columnWidths[2] = columnWidths[2] > widthMin ? widthMin : columnWidths[2];
                columnWidths[1] = columnWidths[2];

                // Three capped cells plus two gaps; in the example, 200 * 3 + 10 * 2 = 620.
                gridWidth = columnWidths[2] * 3 + space * 2;
            }
        }
    }

    //评论列表
    private void updateComments() {
        if (views.commentList == null) return;
        // Comments are hidden in detail mode and when the feed has none; otherwise the list
        // receives the feed and the action handler.
        if (feeds.ext_topic_comments == null || feeds.ext_topic_comments.isEmpty() || detailMode) {
            views.commentList.setVisibility(View.GONE);
        } else {
            views.commentList.setCommonInfo(feeds);
            if (views.commentList != null) {
                if (feeds.ext_topic_comments != null && !feeds.ext_topic_comments.isEmpty() && !detailMode) {
                    views.commentList.setOnFeedsClickListener(feedItemListener);
                } else {
                    views.commentList.setOnFeedsClickListener(null);
                }
            }
        }
    }

    //浏览次数
    private void updateViewCount() {
        if (views.viewCountText == null) return;
        // A negative browse count is shown as 0.
        views.viewCountText.setText(context.getResources().getString(R.string.circle_feeds_list_view_count, (feeds.browsecount > 0 ? feeds.browsecount : 0)));
    }

    private void hideGift() {
        if (views.giftView == null) return;
        views.giftView.setVisibility(View.GONE);
    }

    private void updateContentAndActions() {//文本内容
        String display = feeds.content;
        if (TextUtils.isEmpty(display)) {
            views.contentText.setVisibility(View.GONE);
        } else {
            // List mode shortens only texts longer than 83 characters, cutting them to 80 with
            // CircleApi.truncate; texts of 81 to 83 characters are shown whole.
            if (!detailMode && display.length() > 83) {
                display = CircleApi.truncate(feeds.content, 80);
            }
            views.contentText.setVisibility(View.VISIBLE);
            views.contentText.setText(display);
        }
        if (detailMode == true) {
            // Detail mode shows delete and edit only with the matching permission, and a feed with
            // from == 4 never shows edit or share.
            int visible = CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_DELETE) ? View.VISIBLE : View.GONE;
            if (views.deleteButton != null) {
                views.deleteButton.setVisibility(visible);
            }

            visible = CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_EDIT) ? View.VISIBLE : View.GONE;
            if (feeds.from == 4) {
                visible = View.GONE;
            }
            if (views.editButton != null) {
                views.editButton.setVisibility(visible);
            }

            visible = feeds.from != 4 ? View.VISIBLE : View.GONE;
            views.shareButton.setVisibility(visible);
        } else {
            // List mode hides delete and edit without a null check, so both views must exist in
            // the list layout.
            views.deleteButton.setVisibility(View.GONE);
            views.editButton.setVisibility(View.GONE);
        }

        if (views.operatorView != null) {
            views.operatorView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhotos(Feeds feeds, OptimizeGridView gridview) {//图片视频
        ArrayList<MediaBean> infos = feeds.attachinfo;
        int layout = R.layout.item_feeds_photo_gridview;

        boolean displayImage = false;

        views.publishTime.setText(context.getString(R.string.circle_feeds_post_at, DateUtil.parseTime(context, feeds.create_time)));
        String photoTime;
        if (views.photoTimeContainer != null) {
            photoTime = feeds.getPhotoTime();
            // The date header needs a guid and a photo time, and it appears only when the photo
            // time differs from the previous row's; INVISIBLE keeps its space in the layout.
            if (!TextUtils.isEmpty(feeds.guid) && !TextUtils.isEmpty(photoTime) && !photoTime.equals(previousPhotoTime)) {
                views.photoTimeContainer.setVisibility(View.VISIBLE);
                // photoTime needs at least 8 characters: the part from index 8 goes to the day
                // view and the first 7 characters go to the month view.
                views.photoDay.setText(photoTime.substring(8));
                views.photoMonth.setText(photoTime.substring(0, 7));
            } else {
                views.photoTimeContainer.setVisibility(View.INVISIBLE);
            }
        }

        ArrayList<String> data = new ArrayList<String>();
        if (infos != null) {
            // These tags drive the touch listener. The URL list is attached before the loop fills
            // it, and it is the same object, so the tag sees every added URL.
            gridview.setTag(R.id.tag_first, detailMode);
            gridview.setTag(R.id.tag_second, (feeds.from == 4 ? 0L : feeds.tid));
            gridview.setTag(data);
            for (MediaBean mediaBean : infos) {
                // A null entry stops collecting URLs, and the adapter receives only the entries
                // before it.
                if (mediaBean == null) {
                    break;
                }
                displayImage = true;
                // The first video (itype 1) replaces the URL list as the grid tag, switches to the
                // video cell layout and ends the scan, so taps on this grid open the player
                // instead of the image viewer.
                if (mediaBean.itype == 1) {
                    gridview.setTag(mediaBean);
                    layout = R.layout.item_feeds_video_gridview;
                    break;
                } else {
                    data.add(mediaBean.genUrl());
                }
            }
        }
        if (displayImage) {
            // Trimming at the first null matches the cut made in the URL list, so cell positions
            // line up with image viewer positions.
            if (infos.contains(null)) {
                infos = new ArrayList<MediaBean>(infos.subList(0, infos.indexOf(null)));
            }
            computeColumnWidths();
            // The adapter is created empty and receives its items through setItems only after the
            // column count is set.
            PhotoGridAdapter adapter = new PhotoGridAdapter(null, layout);
            gridview.setAdapter(adapter);
            gridview.setVisibility(View.VISIBLE);
            if (detailMode) {
                gridview.setNumColumns(1);
            } else {
                // At this point there is at least one item. Two or more items get the fixed
                // gridWidth, and 2 items still get 3 columns, leaving the third cell empty, while
                // a single item gets 1 column.
                if (infos.size() > 1) {
                    LinearLayout.LayoutParams param_linearlayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param_linearlayout.width = gridWidth;
                    gridview.setLayoutParams(param_linearlayout);
                }
                gridview.setNumColumns(infos.size() < 2 ? infos.size() : 3);
            }
            adapter.setItems(infos);
            adapter.notifyDataSetChanged();
        } else {
            gridview.setTag(null);
            gridview.setVisibility(View.GONE);
        }

        // The images time text is hidden in both modes.
        if (detailMode) {
            views.imagesTime.setVisibility(View.GONE);
        } else {
            views.imagesTime.setVisibility(View.GONE);
        }
    }

    private void updateHeader() {//用户信息
        ImageLoader.getInstance().displayImage(feeds.getCircleMember().avatar, views.avatar, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        views.userName.setText(feeds.crerealname);

        // For from == 4 the publish time is hidden and taskStatus picks the failed view (3 or 4)
        // or the progress bar (1 or 2); any other status leaves both views as they were.
        if (feeds.from == 4) {
            views.publishTime.setVisibility(View.GONE);

            if (feeds.taskStatus == 3 || feeds.taskStatus == 4) {         //发送失败
                views.sendFailedView.setVisibility(View.VISIBLE);
                views.sendProgress.setVisibility(View.GONE);
            } else if (feeds.taskStatus == 2 || feeds.taskStatus == 1) {     //发送中
                views.sendFailedView.setVisibility(View.GONE);
                views.sendProgress.setVisibility(View.VISIBLE);
            }
        } else {      //发送成功
            views.publishTime.setVisibility(View.VISIBLE);
            views.sendFailedView.setVisibility(View.GONE);
            views.sendProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter for one feed's media. Cell sizes come from the static width caches, which
     * computeColumnWidths must fill before any getView call.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        private int spanCount;
        private ArrayList<MediaBean> items;
        private int itemLayoutId;

        public PhotoGridAdapter(ArrayList<MediaBean> items, int layout) {
            // Constructed with null items, spanCount stays 0 outside detail mode until setItems is
            // called.
            spanCount = 0;
            this.items = items;
            itemLayoutId = layout;
            if (detailMode) {
                spanCount = 1;
            } else {
                if (items != null && items.size() > 0) {
                    spanCount = items.size() < 3 ? items.size() : 3;
                }
            }
        }

        /**
         * spanCount becomes the item count capped at 3 in list mode, or 1 in detail mode; null or
         * empty items keep the previous value.
         */
        public void setItems(ArrayList<MediaBean> items) {
            this.items = items;
            if (detailMode) {
                spanCount = 1;
            } else {
                if (items != null && items.size() > 0) {
                    spanCount = items.size() < 3 ? items.size() : 3;
                }
            }
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            // List mode shows at most 9 cells, however many items there are.
            if (!detailMode && items.size() >= 9) {
                return 9;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(itemLayoutId, parent, false);
            }

            MediaBean mediaBean = items.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_gridview_image);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (detailMode) {
                params.width = contentWidth;
                params.height = params.width;
            } else if (spanCount > 0) {
                // A spanCount of 1, 2 or 3 reads columnWidths[0], [1] or [2], while a spanCount of
                // 0 keeps the size from the cell layout.
                params.width = columnWidths[spanCount - 1];
                params.height = params.width;
            }
            imageView.setLayoutParams(params);
            imageView.setMaxWidth(params.width);
            imageView.setMaxHeight(params.height);

            ImageViewAware aware = new ImageViewAware(imageView, false);
            // Multi-column cells use the 200 displayer and a single column uses the 500 displayer;
            // with spanCount 0 no image is loaded.
            if (spanCount > 1) {
                ImageLoader.getInstance().displayImage(mediaBean.genUrl(params.width, params.height), aware, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
            } else if (spanCount == 1) {
                ImageLoader.getInstance().displayImage(mediaBean.genUrl(params.width, params.height), aware, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
            }

            return view;
        }

    }

    /**
     * Views looked up once per row; only commentCount and root are public, and the other fields
     * are reachable only within this package.
     */
    public static class FeedItemViews {
        public TextView commentCount;
        public View root;
        ImageView avatar;
        TextView userName;
        TextView timeText;
        TextView publishTime;
        TextView contentText;
        TextView imagesTime;
        OptimizeGridView contentGrid;

        TextView sendFailedView;
        View sendProgress;

        View infoLayout;//头像 昵称 发布时间容器
        TextView viewCountText;
        View shareButton;
        View deleteButton;
        View editButton;
        View operatorView;
        View giftView;
        CommentContainerLayout commentList;
        View container;
        View photoTimeContainer;
        TextView photoDay;
        TextView photoMonth;
    }
}
