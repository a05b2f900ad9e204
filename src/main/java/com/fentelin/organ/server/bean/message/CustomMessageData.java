package com.fentelin.organ.server.bean.message;

/**
 * 推送来的消息
 */
public class CustomMessageData {
    public String title;
    public String content;
}
