/*
 * Requests one page of topics, from one circle or by title search.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 请求：话题列表。circle_id 为 0 时按标题在能看到的圈子里搜索
 */
public class ReqFeedsList {
    public long circle_id;
    public String title;
    // 页码，空为第一页
    public String query_pager;
}
