/*
 * Builds one text row per comment in feeds.ext_topic_comments and hides itself when no row is
 * left. A long press passes the row's comment to the handler, but only when a handler is set and
 * CircleApi.canDeleteComment allows it. setCommonInfo has to run before any long press, since that
 * check reads the Feeds it stores.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.ui.feed.FeedsActionHandler;

/**
 * 列表行里的评论：每条一行，“名字: 内容”或“名字 回复 名字: 内容”，已读（flag 1）的不显示。
 * 长按自己能删的评论时交给 FeedsActionHandler.confirmDeleteComment。
 */
public class CommentContainerLayout extends LinearLayout implements View.OnLongClickListener {

    /**
     * The post from the last setCommonInfo; onLongClick uses it for the delete-permission check.
     */
    private Feeds feeds;
    /**
     * When this is null, long presses are still consumed but do nothing.
     */
    private FeedsActionHandler feedsClickListener;

    public CommentContainerLayout(Context context) {
        this(context, null);
    }

    public CommentContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the rows from feeds.ext_topic_comments and shows the layout when any is left.
     */
    public void setCommonInfo(Feeds feeds) {
        this.feeds = feeds;
        removeAllViews();
        if (feeds.ext_topic_comments != null) {
            for (CommentInfo comment : feeds.ext_topic_comments) {
                if (comment.flag == 1) {
                    continue;
                }
                TextView row = new TextView(getContext());
                StringBuilder text = new StringBuilder(comment.getFullGxName());
                // A reply with an empty reply_realname still adds the word, giving "A 回复 : text".
                if (comment.reply_uid != 0) {
                    text.append(" 回复 ").append(TextUtils.isEmpty(comment.reply_realname) ? ""
                            : comment.reply_realname);
                }
                text.append(": ").append(comment.content);
                row.setText(text);
                // The tag carries the comment so onLongClick can get it back from the row.
                row.setTag(comment);
                row.setOnLongClickListener(this);
                addView(row);
            }
        }
        // Hidden when the list is null, empty, or made only of skipped comments.
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnFeedsClickListener(FeedsActionHandler listener) {
        this.feedsClickListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        CommentInfo comment = (CommentInfo) v.getTag();
        if (feedsClickListener != null && CircleApi.canDeleteComment(feeds, comment.comment_uid)) {
            feedsClickListener.confirmDeleteComment(comment);
        }
        // Returns true even when the comment cannot be deleted, so the long press is always
        // consumed.
        return true;
    }
}
