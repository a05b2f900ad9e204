/*
 * Binds one Feeds to a post-detail header. The constructor finds the views and routes their clicks
 * to this holder. bind fills text, counts, like and collect state and button visibility, then
 * bindPhotos gives the grid a new adapter. Button clicks pass this holder and the view to
 * FeedsActionHandler.handleActionClick, which reads feeds; grid taps open the video player or the
 * image viewer directly. A local post (from 4) hides everything except the send-failed view and
 * delete.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.NoScrollGridView;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.ui.ImageDetailViewerActivity;
import com.fentelin.organ.ui.feed.FeedsActionHandler;
import com.fentelin.organ.ui.school.PlayerActivity;

import java.util.ArrayList;

/**
 * 圈子话题详情的头部（item_circle_feeds_detail）：作者、标题、正文、图片、浏览数和赞、收藏、分享、
 * 编辑、删除按钮；按钮的点击交给 FeedsActionHandler.handleActionClick。footer 是评论数。
 */
public class FeedsViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the comment count view from the same layout; this class never fills it.
     */
    public static class Footer {
        public TextView commentCountView;
    }

    /**
     * Set by bind and null before the first bind, so onClick ignores clicks until then.
     */
    public Feeds feeds;
    public Footer footer;

    private Context context;
    private FeedsActionHandler actionHandler;

    private ImageView userLogo;
    private TextView userName;
    private TextView publishTime;
    private TextView titleText;
    private TextView contentText;
    private NoScrollGridView photoGrid;
    private TextView sendFailedView;
    private TextView viewCountText;
    private TextView likeView;
    private TextView collectView;
    private View shareView;
    private View editView;
    private View deleteView;

    public FeedsViewHolder(Context context, View view, FeedsActionHandler actionHandler) {
        this.context = context;
        this.actionHandler = actionHandler;
        initViews(view);
    }

    public void initViews(View view) {
        userLogo = (ImageView) view.findViewById(R.id.user_logo);
        userName = (TextView) view.findViewById(R.id.user_name);
        publishTime = (TextView) view.findViewById(R.id.publish_time);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        contentText = (TextView) view.findViewById(R.id.feeds_text_content);
        photoGrid = (NoScrollGridView) view.findViewById(R.id.feeds_content_gridview);
        sendFailedView = (TextView) view.findViewById(R.id.feeds_send_failed_view);
        viewCountText = (TextView) view.findViewById(R.id.feeds_view_num);
        likeView = (TextView) view.findViewById(R.id.feeds_like);
        collectView = (TextView) view.findViewById(R.id.feeds_collect);
        shareView = view.findViewById(R.id.feeds_share);
        editView = view.findViewById(R.id.feeds_edit);
        deleteView = view.findViewById(R.id.feeds_delete);
        footer = new Footer();
        footer.commentCountView = (TextView) view.findViewById(R.id.comment_count);

        // Every view listed here must exist in the layout passed in; one listener serves them all,
        // and handleActionClick tells them apart by the view.
        View[] clickViews = {userLogo, sendFailedView, viewCountText, likeView, collectView,
                shareView, editView, deleteView};
        for (View clickView : clickViews) {
            clickView.setOnClickListener(this);
        }
        photoGrid.setOnItemClickListener(this);
    }

    public void bind(Feeds feeds) {
        this.feeds = feeds;
        ImageLoader.getInstance().displayImage(feeds.getCircleMember().avatar, userLogo,
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        userName.setText(feeds.crerealname);
        publishTime.setText(context.getString(R.string.circle_feeds_post_at,
                DateUtil.parseTime(context, feeds.create_time)));
        titleText.setVisibility(TextUtils.isEmpty(feeds.title) ? View.GONE : View.VISIBLE);
        titleText.setText(feeds.title);
        contentText.setVisibility(TextUtils.isEmpty(feeds.content) ? View.GONE : View.VISIBLE);
        contentText.setText(feeds.content);
        // Negative counts show as 0, and the same applies to likecount below.
        viewCountText.setText(context.getString(R.string.circle_feeds_list_view_count,
                feeds.browsecount > 0 ? feeds.browsecount : 0));
        likeView.setSelected(feeds.ext_is_like == 1);
        likeView.setText(context.getString(feeds.ext_is_like == 1 ? R.string.circle_feeds_liked
                : R.string.circle_feeds_like, feeds.likecount > 0 ? feeds.likecount : 0));
        collectView.setSelected(feeds.ext_is_collect == 1);
        collectView.setText(feeds.ext_is_collect == 1 ? R.string.circle_feeds_collected
                : R.string.circle_feeds_collect);

        // A local post (from 4) is not on the server yet: it can only be retried or cancelled.
        boolean local = feeds.from == 4;
        // A local post shows the failed view only when taskStatus is 3 or 4; any other status
        // shows nothing.
        sendFailedView.setVisibility(local && (feeds.taskStatus == 3 || feeds.taskStatus == 4)
                ? View.VISIBLE : View.GONE);
        int postedVisible = local ? View.GONE : View.VISIBLE;
        viewCountText.setVisibility(postedVisible);
        likeView.setVisibility(postedVisible);
        collectView.setVisibility(postedVisible);
        shareView.setVisibility(postedVisible);
        // Edit needs a post that is on the server and the edit permission; delete needs only its
        // permission, so it also shows for local posts.
        editView.setVisibility(!local && CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_EDIT) ? View.VISIBLE
                : View.GONE);
        deleteView.setVisibility(CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_DELETE) ? View.VISIBLE : View.GONE);

        bindPhotos();
    }

    private void bindPhotos() {
        // Null attachments are dropped here, so neither the adapter nor onItemClick sees a null
        // item.
        ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
        if (feeds.attachinfo != null) {
            for (MediaBean media : feeds.attachinfo) {
                if (media != null) {
                    medias.add(media);
                }
            }
        }
        photoGrid.setVisibility(medias.isEmpty() ? View.GONE : View.VISIBLE);
        photoGrid.setAdapter(new PhotoAdapter(medias));
    }

    @Override
    public void onClick(View v) {
        if (actionHandler != null && feeds != null) {
            actionHandler.handleActionClick(this, v);
        }
    }

    /**
     * A video opens the player; a photo opens the viewer over all of the post's photos.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaBean media = (MediaBean) parent.getAdapter().getItem(position);
        if (media.itype == 1) {
            PlayerActivity.start(context, media.getVideoUrl());
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        // current is the index among photos only. Example: for [photo, video, photo], tapping
        // position 2 finds one URL already in the list, so the viewer opens at 1.
        int current = 0;
        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
            MediaBean item = (MediaBean) parent.getAdapter().getItem(i);
            if (item.itype != 1) {
                if (i == position) {
                    current = urls.size();
                }
                urls.add(item.genUrl());
            }
        }
        ImageDetailViewerActivity.start(context, urls, current);
    }

    /**
     * Grid adapter over the post's non-null media; video and photo items use separate row layouts.
     */
    private class PhotoAdapter extends BaseAdapter {
        private ArrayList<MediaBean> medias;

        PhotoAdapter(ArrayList<MediaBean> medias) {
            this.medias = medias;
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Object getItem(int position) {
            return medias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types the grid only recycles a convertView of the same type, so
            // getView can inflate only when convertView is null.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return medias.get(position).itype == 1 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaBean media = medias.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(media.itype == 1
                        ? R.layout.item_feeds_video_gridview : R.layout.item_feeds_photo_gridview,
                        parent, false);
            }
            // Both row layouts must contain item_gridview_image.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_gridview_image);
            // Videos also load genUrl into the image view, as their thumbnail.
            ImageLoader.getInstance().displayImage(media.genUrl(), imageView,
                    ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
            return convertView;
        }
    }
}
