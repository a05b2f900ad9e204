/*
 * Describes one store or school in a list reply: address, phone, city, coordinates and the
 * distance from the requested position.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 门店或学校
 */
public class ShopList {
    public long id;
    public String subject;
    public String describe;
    public String attachment;
    public String mendian_addr;
    public String tel;
    public String city;
    public double longitude;
    public double latitude;
    // 离请求里的位置多远，如 "1.2km"；请求没给位置时为空
    public String distance;
}
