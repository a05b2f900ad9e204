/*
 * goods_number starts at 1 and rec_id at 0, so a default object adds one item.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：加入购物车；rec_id 大于 0 时把该项的数量改为 goods_number
 */
public class SendAddShopCartData {
    public int goods_id;
    public int goods_number = 1;
    public String goods_attr_id;
    public int rec_id;
}
