/*
 * Same fields as SendAddAdressData plus address_id, which selects the address to change.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：修改收货地址
 */
public class SendEditAdressData {
    public int address_id;
    public String consignee;
    public String mobile;
    public String area;
    public String address;
    public String zipcode;
    // 1 设为默认地址
    public int is_default;
}
