/*
 * Cart reply carrying the items plus totals sent by the server; the totals are not summed here.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：购物车
 */
public class RecvShopCartData {
    public List<GoodsCartInfo> list;
    public double total_price;
    public int total_number;
}
