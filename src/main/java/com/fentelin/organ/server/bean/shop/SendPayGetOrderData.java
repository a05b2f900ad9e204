/*
 * Order creation request. goods_number defaults to 1, which matters only for the goods_id path,
 * and nothing here enforces choosing just one path.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：生成订单。rec_ids（逗号分隔的购物车项 id）或 goods_id（立即购买）二选一，再加收货地址
 */
public class SendPayGetOrderData {
    public static final String URL = "mobile/create_order.php?cmdcode=56";

    public String rec_ids;
    public int goods_id;
    public int goods_number = 1;
    public String goods_attr_id;
    public int address_id;
    // 买家留言
    public String postscript;
}
