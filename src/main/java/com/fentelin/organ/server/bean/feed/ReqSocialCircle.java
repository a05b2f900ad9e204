/*
 * Requests forwarding topic tid to every circle in circle_ids with one shared comment; the
 * constructor keeps the given list reference without copying it.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.ArrayList;

/**
 * 请求：把话题转发到几个圈子，附一句评论
 */
public class ReqSocialCircle {
    public long tid;
    public String comment;
    public ArrayList<Long> circle_ids;

    public ReqSocialCircle(long tid, String comment, ArrayList<Long> circleIds) {
        this.tid = tid;
        this.comment = comment;
        this.circle_ids = circleIds;
    }
}
