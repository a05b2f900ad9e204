/*
 * Reuses the FeedTaskResult's own Feeds object, copying its task status and message onto it and
 * setting from to 4; result and result.feeds must be non-null.
 */
package com.fentelin.organ.model;

import com.fentelin.organ.server.task.FeedTaskResult;
import com.fentelin.organ.server.bean.feed.Feeds;

/**
 * 记录动态
 *
 */
public class FeedHolder {
    public Feeds feed;

    public FeedHolder(FeedTaskResult result) {
        feed = result.feeds;
        feed.taskStatus = result.taskStatus;
        feed.taskMessage = result.taskMessage;
        feed.from = 4;
    }
}
