/*
 * Backs a list with one header row for a feed post, followed by one row per comment. getView sends
 * position 0 to bindHeaderView and every other position to bindCommentView, which reads comments
 * at index position - 1. The comment list is only created in setFeeds, so setFeeds must run before
 * addComment, addComments or resetComments. Each comment row keeps its CommentHolder as its tag,
 * and the holder stores the row position; the click and long-click handlers use it to find the
 * comment. A long click on a comment the user may delete opens a shared confirm dialog. On a
 * successful server delete, the comment is removed by comment_id and the header count drops by
 * one.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.CommentTextView;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.feed.FeedsActionHandler;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 朋友圈详情的Adapter
 */
public class FeedDetailAdapter2 extends BaseAdapter implements OnClickListener, OnLongClickListener {

    /**
     * Called from onClick for a tap on a comment row. It receives the comment's tid, the
     * commenter's uid as the reply target, the commenter's display name, the adapter position and
     * the row's height in pixels.
     */
    public interface CommentClickListener {
        void onCommentClick(long topic_id, long reply_uid, String replyName, final int position, int height);
    }

    /**
     * setFeeds copies every embedded comment, but addComments and resetComments leave out entries
     * whose flag is 1.
     */
    private LinkedList<CommentInfo> comments;
    private Feeds feeds;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only one header row exists, so one holder is kept and reused for every header bind.
     */
    private FeedsViewHolder headerHolder;
    private int primaryColor = 0;
    /**
     * The count shown in the header is kept apart from comments.size(). resetComments sets it,
     * addComment raises it, and a successful delete lowers it without going below zero.
     * addComments leaves it unchanged.
     */
    private int commentCount = 0;
    private PostToParam postParam;
    private CommentClickListener commentClickListener = null;
    /**
     * Created lazily on the first showConfirmDialog call and reused after that.
     */
    private CommonAlertDialog dialog;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 1;

    private static final String SPACE_TEXT = " ";
    private static final String COLON_TEXT = ":";

    public FeedDetailAdapter2(Context context, PostToParam postParam) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.postParam = postParam;
        // Resolved once here and used as the link colour for the reply-name span in every comment.
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setFeeds(Feeds feeds) {
        if (feeds != null) {
            this.feeds = feeds;
            // A new list replaces the old one, so comments added earlier are dropped when the feed
            // is set again.
            comments = new LinkedList<CommentInfo>();
            if (feeds.ext_topic_comments != null) {
                comments.addAll(feeds.ext_topic_comments);
            }
            notifyDataSetChanged();
        }
    }

    public void addComment(CommentInfo comment) {
        comments.add(comment);
        commentCount++;
        notifyDataSetChanged();
    }

    public void addComments(LinkedList<CommentInfo> comments) {
        if (comments != null && comments.size() > 0) {
            for (CommentInfo comment : comments) {
                if (comment.flag != 1)
                    this.comments.add(comment);
            }
        }
        notifyDataSetChanged();
    }

    public void resetComments(LinkedList<CommentInfo> comments, int count) {
        this.comments.clear();
        if (comments != null && comments.size() > 0) {
            for (CommentInfo comment : comments) {
                if (comment.flag != 1)
                    this.comments.add(comment);
            }
        }
        // The count comes from the caller, so it can differ from the number of comments kept after
        // filtering.
        this.commentCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The header row is always counted, even before a feed is set; with 3 comments there are 4
        // rows.
        return feeds == null ? 1 : 1 + comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to the feed; other positions shift by one, so position 3 returns
        // comments.get(2).
        return position == 0 ? feeds : comments == null || position < 0 || position > comments.size() ? null : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Together with getViewTypeCount returning 2, this makes the ListView recycle header and
        // comment views separately. A comment view is therefore never handed to bindHeaderView.
        return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * @param convertView
     *            If no recycled, this is null;
     */
    public View bindHeaderView(View convertView, ViewGroup parent) {

        // A new view and holder are inflated only when there is nothing to reuse; otherwise the
        // existing holder is rebound to the recycled view.
        if (convertView == null || headerHolder == null) {
            convertView = inflater.inflate(R.layout.item_circle_feeds_detail, parent, false);
            headerHolder = new FeedsViewHolder(context, convertView, new FeedsActionHandler(context, postParam));
        }
        headerHolder.initViews(convertView);
        if (feeds != null) {
            headerHolder.bind(feeds);
        }
        if (headerHolder.footer != null && headerHolder.footer.commentCountView != null) {
            if (commentCount > 0) {
                headerHolder.footer.commentCountView.setVisibility(View.VISIBLE);
                // For example, a commentCount of 5 shows "评论 (5条)". A count of zero hides the view
                // instead.
                headerHolder.footer.commentCountView.setText(String.format("评论 (%d条)", commentCount));
            } else {
                headerHolder.footer.commentCountView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public View bindCommentView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feeds_detail_comment, parent, false);
            holder = new CommentHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.user_logo);
            holder.replierView = (TextView) convertView.findViewById(R.id.replyer);
            holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
            holder.contentView = (CommentTextView) convertView.findViewById(R.id.comment);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // Row position 1 is the first comment, at index 0.
        CommentInfo comment = comments.get(position - 1);

        // The holder is reused across positions, so the position is refreshed on every bind;
        // onClick and onLongClick read it back through the row's tag.
        holder.position = position;
        holder.timeView.setText(DateUtil.parseTime(context, comment.create_time));
        holder.replierView.setText(comment.getFullGxName());
        bindCommentContent(comment, holder.contentView);

        // The adapter handles both clicks itself; onClick tells the row apart from the avatar and
        // name views by their view ids.
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        ImageLoader.getInstance().displayImage(comment.getCircleMember().avatar, holder.logoView, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        // The uids are stored as boxed Long values because the click handlers cast getTag() back
        // to Long.
        holder.logoView.setTag(comment.comment_uid);
        holder.replierView.setTag(comment.reply_uid);
        holder.logoView.setOnClickListener(this);
        holder.replierView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
        case TYPE_HEADER:
            view = bindHeaderView(view, parent);
            break;
        case TYPE_COMMENT:
            view = bindCommentView(position, view, parent);
            break;
        }
        return view;
    }

    private void bindCommentContent(CommentInfo comment, CommentTextView textView) {
        textView.setTag(comment.reply_uid);
        textView.setLinkTextColor(primaryColor);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A reply_uid of 0 means a plain comment with no prefix. Otherwise, for reply name N, the
        // text becomes "回复 N: " followed by the content, with the span covering "N:".
        if (comment.reply_uid != 0) {
            ssb.append("回复").append(SPACE_TEXT);
            int offset = ssb.length();
            ssb.append(TextUtils.isEmpty(comment.reply_realname) ? "" : comment.reply_realname).append(COLON_TEXT);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the content appended afterwards from joining the
            // clickable reply span.
            ssb.setSpan(replySpan, offset, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(SPACE_TEXT).append(comment.content);
        // The SPANNABLE buffer type keeps the span attached so it can be clicked and coloured.
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private CommentTextView.HighlightClickableSpan replySpan = new CommentTextView.HighlightClickableSpan() {
        @Override
        public void onClick(View widget) {
            long fuid = (Long) widget.getTag();
        }
    };

    static class CommentHolder {
        ImageView logoView;
        TextView replierView;
        TextView timeView;
        CommentTextView contentView;
        int position;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.user_logo:
        case R.id.replyer:
            long fuid = (Long) v.getTag();
            break;
        case R.id.root:
            if (commentClickListener != null) {
                // For a row root, the tag is the CommentHolder set in bindCommentView.
                int position = ((CommentHolder) v.getTag()).position;
                CommentInfo comment = comments.get(position - 1);
                // The commenter's uid is passed as the reply target, so a reply goes to the person
                // who wrote this comment.
                commentClickListener.onCommentClick(comment.tid, comment.comment_uid, comment.getFullGxName(), position, v.getHeight());
            }
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = ((CommentHolder) v.getTag()).position;
        final CommentInfo comment = comments.get(position - 1);
        // The dialog opens only when CircleApi allows deleting this comment on this feed. The long
        // click is consumed either way, because the method returns true.
        if (CircleApi.canDeleteComment(feeds, comment.comment_uid)) {
            showConfirmDialog(R.string.alter_comment_delete, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CircleApi.deleteComment(comment, new ResponseCallback<Object>() {

                        @Override
                        public void onResponse(Object response, ServerError error) {
                            if (error == null) {
                                // The comment is matched by comment_id rather than by position,
                                // because the list may change while the delete request is pending.
                                for (Iterator<CommentInfo> iterator = comments.iterator(); iterator.hasNext();) {
                                    CommentInfo info = iterator.next();
                                    if (comment.comment_id == info.comment_id) {
                                        iterator.remove();
                                        // This guard keeps the shown count from going negative.
                                        if (commentCount > 0) {
                                            commentCount = commentCount - 1;
                                        }
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The dialog closes as soon as the request is sent; it does not wait for the
                    // server response.
                    dialog.dismiss();
                }
            });
        }

        return true;
    }

    private void showConfirmDialog(int message, OnClickListener positiveListener) {
        // The title, cancel behaviour and negative button are set up once. The message and
        // positive listener are replaced on every call, so the positive button always acts on the
        // current comment.
        if (dialog == null) {
            dialog = new CommonAlertDialog(context);
            dialog.setTitle(R.string.main_prompt);
            dialog.setCancelable(false);
            dialog.setNegativeButton(context.getString(android.R.string.no), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(android.R.string.yes), positiveListener);
        dialog.show();
    }

}
