/*
 * Wraps one CommentInfo in a public, mutable field set by the constructor, which stores null
 * unchecked.
 */
package com.fentelin.organ.model;

import com.fentelin.organ.server.bean.feed.CommentInfo;

/**
 * 记录评论
 *
 *
 */
public class CommentHolder {
    public CommentInfo comment;

    public CommentHolder(CommentInfo comment) {
        this.comment = comment;
    }
}
