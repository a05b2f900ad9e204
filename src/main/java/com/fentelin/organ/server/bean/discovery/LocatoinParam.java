package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：附近的门店或学校
 */
public class LocatoinParam {
    public double longitude;
    public double latitude;
    public String city;
    public int page;
    public int getcount;
}
