/*
 * Carries the two unread counts that answer a NumData request.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 应答：未读的活动数和精华资讯数
 */
public class RspDiscoverNumType {
    public int actionnum;
    public int messagenum;
}
