/*
 * Payment request for an existing order, identified by its id and serial.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：为已生成的订单付款
 */
public class SendPayByOrderData {
    public int order_id;
    public String order_sn;
    public double amount;
}
