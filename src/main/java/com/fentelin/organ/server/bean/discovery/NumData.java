/*
 * Carries the unread-count request; the one-argument constructor leaves both times at 0, so no
 * time cutoff applies.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：发现页的未读数。没看过的活动和精华资讯算未读；时间（秒）大于 0 时只算这之后发的
 */
public class NumData {
    public long appboxid;
    public long actiontime;
    public long messagetime;

    public NumData() {
    }

    public NumData(long appboxid) {
        this.appboxid = appboxid;
    }
}
