/*
 * Describes one gift with its image address and an ldcount value.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 礼物
 */
public class GiftInfo {
    public int id;
    public String imgurl;
    public int ldcount;
}
