/*
 * Renders a feed's detail page as one list: row 0 is the feed itself, drawn by a single reused
 * FeedItemView, and every later row is a comment, so a comment's index is always its position
 * minus one. setFeeds loads the feed and its embedded comments, then addComment, replaceComments
 * and appendComments change that list. commentCount, kept apart from the list size, feeds the
 * header's count label. Row taps go to an OnCommentClickListener together with the row's height,
 * and long taps open a confirm dialog that deletes the comment through CircleApi and removes it
 * locally once the server reports success.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class FeedDetailAdapter extends BaseAdapter
    implements View.OnClickListener, View.OnLongClickListener {

  /**
   * View type for row 0; getViewTypeCount returns 2 so recycled views of the two kinds are kept
   * apart.
   */
  private static final int TYPE_DETAIL = 0;
  private static final int TYPE_COMMENT = 1;

  private static final String SPACE = " ";
  private static final String COLON = ":";

  public interface OnCommentClickListener {
    public void onCommentClick(long feedsId, long commentFromUid, String commentFromName,
        int position, int rowHeight);
  }

  private Context context;
  private LayoutInflater inflater;
  private Feeds feeds;
  /**
   * Only one holder exists, for the single detail row; it is rebuilt whenever no view is handed in
   * for reuse.
   */
  private FeedItemView detailViewHolder;
  /**
   * Null until setFeeds receives a feed, so the comment mutators need setFeeds to have run first.
   */
  private LinkedList<CommentInfo> comments;
  private PostToParam postParam;
  private CommonAlertDialog confirmDialog;
  private int commentLinkColor = 0;
  /**
   * Count shown in the header; it can differ from comments.size(), since replaceComments takes it
   * from its caller and appendComments skips flagged comments.
   */
  private int commentCount = 0;
  private OnCommentClickListener listener = null;// 定义监听器
  private CommentTextView.HighlightClickableSpan replyClickSpan =
      new CommentTextView.HighlightClickableSpan() {

        @Override
        public void onClick(View widget) {
          long uid = (Long) widget.getTag();
        }

      };

  public FeedDetailAdapter(Context context, PostToParam postParam) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
    this.postParam = postParam;
    commentLinkColor = ContextCompat.getColor(context, R.color.colorPrimary);
  }

  /**
   * A null feed is ignored and the previous data stays. The embedded comments are copied into a
   * new list without the flag filter that appendComments applies, and commentCount is left
   * unchanged.
   */
  public void setFeeds(Feeds feeds) {
    if (feeds != null) {
      this.feeds = feeds;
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

  /**
   * The list is refilled through appendComments, so flagged comments are dropped, and commentCount
   * is then set to the caller's total rather than the number kept.
   */
  public void replaceComments(LinkedList<CommentInfo> list, int commentCount) {
    comments.clear();
    appendComments(list);
    this.commentCount = commentCount;
  }

  public void appendComments(LinkedList<CommentInfo> list) {
    if (list != null && list.size() > 0) {
      for (CommentInfo comment : list) {
        // Comments whose flag is 1 are not added.
        if (comment.flag != 1) {
          comments.add(comment);
        }
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Without a feed there is still the one detail row, and comments is not touched, since it may
    // still be null.
    return feeds == null ? 1 : comments.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    if (position == 0) {
      return feeds;
    } else {
      // Example: with 3 comments, positions 1 to 3 map to indexes 0 to 2, while position 4 returns
      // null.
      if (comments == null || position < 0 || position > comments.size()) {
        return null;
      }
      return comments.get(position - 1);
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_DETAIL : TYPE_COMMENT;
  }

  public void setOnCommentClickListener(OnCommentClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {
    View result = convertView;
    switch (getItemViewType(position)) {
      case TYPE_DETAIL:
        result = getDetailView(convertView, parent);
        break;
      case TYPE_COMMENT:
        result = getCommentView(position, convertView, parent);
        break;
      default:
        break;
    }
    return result;
  }

  public View getDetailView(View convertView, ViewGroup parent) {
    // Reuses the view only when a recycled view and the holder both exist; initViews runs every
    // time so the holder points at the view it was given.
    if (convertView == null || detailViewHolder == null) {
      convertView = inflater.inflate(R.layout.item_feeds_detail, parent, false);
      detailViewHolder =
          new FeedItemView(context, convertView, new FeedsActionHandler(context, postParam));
      detailViewHolder.enableDetailMode();
    }
    detailViewHolder.initViews(convertView);
    if (feeds != null) {
      // Without a feed the views stay as inflated or as last bound.
      detailViewHolder.bind(feeds, "");
    }
    if (detailViewHolder.views != null && detailViewHolder.views.commentCount != null) {
      // The header reads "评论 (N条)" only for a positive count; at 0 it is removed from the layout.
      if (commentCount > 0) {
        detailViewHolder.views.commentCount.setVisibility(View.VISIBLE);
        detailViewHolder.views.commentCount.setText(String.format("评论 (%d条)", commentCount));
      } else {
        detailViewHolder.views.commentCount.setVisibility(View.GONE);
      }
    }
    return convertView;
  }

  public View getCommentView(int position, View convertView, ViewGroup parent) {
    CommentViewHolder holder;
    // The holder rides on the row's tag, and position is refreshed on every bind because a
    // recycled row can show a different comment.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_feeds_detail_comment, parent, false);
      holder = new CommentViewHolder();
      holder.userLogo = (ImageView)convertView.findViewById(R.id.user_logo);

      holder.replyerName = (TextView) convertView.findViewById(R.id.replyer);
      holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
      holder.commentText = (CommentTextView) convertView.findViewById(R.id.comment);

      convertView.setTag(holder);
    } else {
      holder = (CommentViewHolder) convertView.getTag();
    }
    final CommentInfo comment = comments.get(position - 1);
    holder.position = position;

    holder.commentTime.setText(DateUtil.parseTime(context, comment.create_time));

    holder.replyerName.setText(comment.getFullGxName());
    bindContent(comment, holder.commentText);
    // Every comment row shares these listeners; onClick and onLongClick find the comment again
    // through the holder's position.
    convertView.setOnClickListener(this);
    convertView.setOnLongClickListener(this);


    /*
     * 加载图片
     */
    ImageLoader.getInstance().displayImage(comment.getCircleMember().avatar, holder.userLogo,ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);

    // Stored as boxed longs; onClick unboxes them with a cast.
    holder.userLogo.setTag(comment.comment_uid);
    holder.replyerName.setTag(comment.reply_uid);

    holder.userLogo.setOnClickListener(this);
    holder.replyerName.setOnClickListener(this);
    return convertView;
  }

  private void bindContent(final CommentInfo comment, CommentTextView commentText) {
    commentText.setTag(comment.reply_uid);
    commentText.setLinkTextColor(commentLinkColor);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // A reply gets a prefix before the text. Example: reply name "AB" and content "hi" give "回复
    // AB: hi", with the span on "AB:" from index 3 to 6; a missing name leaves the span on ":"
    // alone. Without a reply target the text is " hi", starting with the space.
    if (comment.reply_uid != 0) {
      builder.append("回复").append(SPACE);
      // add name with special postion
      int start = builder.length();

      String replyName = TextUtils.isEmpty(comment.reply_realname) ? "" : comment.reply_realname;
      builder.append(replyName).append(COLON);
      int end = builder.length();
      // EXCLUSIVE_EXCLUSIVE keeps the space and content appended after it outside the span.
      builder.setSpan(replyClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    builder.append(SPACE).append(comment.content);
    commentText.setText(builder, TextView.BufferType.SPANNABLE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.user_logo || id == R.id.replyer) {

      long uid = (Long) v.getTag();

    }
    // 评论
    if (id == R.id.root && listener != null) {
      int position = ((CommentViewHolder) v.getTag()).position;
      CommentInfo comment = comments.get(position - 1);
      listener.onCommentClick(comment.tid, comment.comment_uid, comment.getFullGxName(), position,
          v.getHeight());
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // Only comment rows carry this listener, so the tag is always a CommentViewHolder.
    int position = ((CommentViewHolder) v.getTag()).position;
    final CommentInfo comment = comments.get(position - 1);
    // The dialog opens only when CircleApi allows deleting this author's comment; either way
    // returning true consumes the long press.
    if (CircleApi.canDeleteComment(feeds, comment.comment_uid)) {
      showConfirmDialog(R.string.alter_comment_delete, new View.OnClickListener() {
        public void onClick(View view) {
          // The request answers through a callback; the dialog closes right away, while the row
          // stays until the server replies without error.
          CircleApi.deleteComment(comment, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
              if (error == null) {
                for (Iterator<CommentInfo> iterator = comments.iterator(); iterator.hasNext();) {
                  CommentInfo commentInfo = iterator.next();
                  // Matches by comment_id rather than by reference and stops at the first match;
                  // the count never drops below zero.
                  if (comment.comment_id == commentInfo.comment_id) {
                    iterator.remove();
                    if (commentCount > 0) {
                      commentCount--;
                    }
                    notifyDataSetChanged();
                    break;
                  }
                }
              }
            }
          });
          confirmDialog.dismiss();
        }
      });
    }
    return true;
  }

  /**
   * One dialog is created lazily and reused; title, the non-cancelable setting and the "no" button
   * are set once, while the message and the "yes" action are replaced on every call.
   */
  private void showConfirmDialog(int message, View.OnClickListener listener) {
    if (confirmDialog == null) {
      confirmDialog = new CommonAlertDialog(context);
      confirmDialog.setTitle(R.string.main_prompt);
      confirmDialog.setCancelable(false);
      confirmDialog.setNegativeButton(context.getString(android.R.string.no), new View.OnClickListener() {
        public void onClick(View view) {
          confirmDialog.dismiss();
        }
      });
    }
    confirmDialog.setMessage(message);
    confirmDialog.setPositiveButton(context.getString(android.R.string.yes), listener);
    confirmDialog.show();
  }

  /**
   * position is the adapter position, one more than the comment's index in comments.
   */
  static class CommentViewHolder {
    ImageView userLogo;
    TextView replyerName;
    TextView commentTime;
    CommentTextView commentText;

    int position;
  }

}
