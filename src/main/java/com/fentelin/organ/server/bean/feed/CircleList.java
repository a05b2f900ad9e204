/*
 * Requests one page of public circles of a given circle_type.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 请求：按类型列出公开圈子（1 年龄，2 主题，3 学校）
 */
public class CircleList {
    public int circle_type;
    // 页码，空为第一页
    public String query_pager;
}
