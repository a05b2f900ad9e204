/*
 * Shipping address holder. It is Serializable with a fixed serialVersionUID of 1, so serialized
 * copies do not depend on a generated id.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AdressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int address_id;
    public String consignee;
    public String mobile;
    // 省市区
    public String area;
    public String address;
    public String zipcode;
    // 1 为默认地址
    public int is_default;
}
