/*
 * Serializable result of creating an order: an id, the serial text and the total as a double.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 已生成的订单：结算页据此付款
 */
public class GoodsOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int order_id;
    public String order_sn;
    public double total_price;
}
