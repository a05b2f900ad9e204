package com.fentelin.organ.server.bean.shop;

/**
 * 请求：课程订单已付款
 */
public class SendClassUpdateOrderData {
    // 订单号
    public String orderid;
    // 1 已付款
    public int pay_status = 1;
}
