/*
 * pay_status starts at 1, so a new object reports the order as paid.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：更新订单的付款状态
 */
public class SendUpdateOrderData {
    public int order_id;
    public String order_sn;
    // 1 已付款
    public int pay_status = 1;
}
