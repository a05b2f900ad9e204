/*
 * Plain holder for one home ad, with all fields public and unchecked.
 */
package com.fentelin.organ.server.bean.operation;

/**
 * 首页广告
 */
public class HomeAdvertisement {
    public long id;
    public String title;
    public String imgurl;
    public String url;
}
