/*
 * Holds one activity or featured news item as returned in a list page.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 活动或精华资讯
 */
public class Action {
    public long id;
    public long dateline;
    public String subject;
    public String describe;
    public String attachment;
    public String url;
}
