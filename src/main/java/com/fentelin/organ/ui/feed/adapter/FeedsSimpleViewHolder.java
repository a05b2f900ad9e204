/*
 * Holds the post of a simple row so the click handler can read it.
 */
package com.fentelin.organ.ui.feed.adapter;

import com.fentelin.organ.server.bean.feed.Feeds;

/**
 * 简单话题行：FeedsActionHandler.handleSimpleFeedsClick 从这里取被点的话题。
 */
public class FeedsSimpleViewHolder {
    public Feeds feeds;
}
