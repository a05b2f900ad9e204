/*
 * Serializable holder for one gift that can be exchanged for points, with all values, including
 * points, kept as text.
 */
package com.fentelin.organ.server.bean.user;

import java.io.Serializable;

/**
 * 可用积分兑换的礼品
 */
public class ShopPoints implements Serializable {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String imgurl;
    public String giftname;
    public String points;
}
