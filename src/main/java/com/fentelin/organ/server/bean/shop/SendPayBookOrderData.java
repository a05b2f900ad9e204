/*
 * Book order request. num defaults to 1 and address_id to 0 until set.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：生成成长书订单
 */
public class SendPayBookOrderData {
    public String package_label;
    public String package_name;
    public double price;
    public int circle_id;
    public int num = 1;
    public int address_id;
}
