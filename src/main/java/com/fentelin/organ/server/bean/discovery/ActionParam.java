/*
 * Carries the paging request for activity or featured-news lists; the no-argument constructor
 * leaves page at 1 and getcount at 0.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：活动或精华资讯列表，分页，page 从 1 开始，新的在前
 */
public class ActionParam {
    public long appboxid;
    public int page = 1;
    public int getcount;

    public ActionParam() {
    }

    public ActionParam(long appboxid, int page, int getcount) {
        this.appboxid = appboxid;
        this.page = page;
        this.getcount = getcount;
    }
}
