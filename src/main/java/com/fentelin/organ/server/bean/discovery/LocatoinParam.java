/*
 * Carries paging, position and city filters for the store or school list; the two-argument
 * constructor leaves both coordinates at 0.0 and city null.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：门店或学校列表，分页，page 从 1 开始。给了经纬度时按距离从近到远；给了城市时只列这个城市的
 */
public class LocatoinParam {
    public double longitude;
    public double latitude;
    public String city;
    public int page = 1;
    public int getcount;

    public LocatoinParam() {
    }

    public LocatoinParam(int page, int getcount) {
        this.page = page;
        this.getcount = getcount;
    }
}
