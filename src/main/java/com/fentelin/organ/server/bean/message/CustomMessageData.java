/*
 * Holds one message in public fields only. A value the server leaves out stays at the Java
 * default: 0 for numbers, null for strings.
 */
package com.fentelin.organ.server.bean.message;

/**
 * 推送来的消息，也是消息列表的一条
 */
public class CustomMessageData {
    public long id;
    // 2 精华资讯
    public int type;
    public String title;
    public String content;
    // 配图地址，可为空
    public String pic;
    // 点开后的网页地址，可为空
    public String url;
    public long dateline;
}
