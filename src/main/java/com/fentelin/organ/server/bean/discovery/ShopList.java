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
}
