package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：活动或精华资讯列表
 */
public class ActionParam {
    public long appboxid;
    public int page;
    public int getcount;
}
