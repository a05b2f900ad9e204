/*
 * Shop ad holder with the same fields as the other ad classes, made Serializable with a fixed
 * version id.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 商城广告
 */
public class AdvertisementInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String imgurl;
    public String url;
}
