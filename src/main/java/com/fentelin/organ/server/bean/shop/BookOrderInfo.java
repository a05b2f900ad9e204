/*
 * Serializable book package order details. Nothing checks price or num.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 成长书套餐订单（网页通过 JsBridge 发起）
 */
public class BookOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // qy 轻盈版，zx 尊享版
    public String package_label;
    public String name;
    public double price;
    public int circle_id;
    public int num;
}
