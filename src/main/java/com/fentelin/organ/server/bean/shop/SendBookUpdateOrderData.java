package com.fentelin.organ.server.bean.shop;

/**
 * 请求：成长书订单已付款
 */
public class SendBookUpdateOrderData {
    // 订单号
    public String orderid;
    // 1 已付款
    public int pay_status = 1;
}
