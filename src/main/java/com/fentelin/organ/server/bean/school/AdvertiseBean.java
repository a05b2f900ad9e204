/*
 * Plain holder for one ad, used by RspAdList as its element type.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 广告
 */
public class AdvertiseBean {
    public long id;
    public String title;
    public String imgurl;
    // 点开后的网页地址，可为空
    public String url;
}
