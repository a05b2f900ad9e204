package com.fentelin.organ.server.bean.user;

/**
 * 可用积分兑换的礼品
 */
public class ShopPoints {
    public String gid;
    public String imgurl;
    public String giftname;
    public String points;
}
