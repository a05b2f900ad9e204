/*
 * Holds one string of cart item ids. For example, items 3 and 8 are written as "3,8".
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：删除购物车里的商品，rec_ids 为逗号分隔的购物车项 id
 */
public class SendDeleteShopCartData {
    public String rec_ids;

    public SendDeleteShopCartData() {
    }

    public SendDeleteShopCartData(String rec_ids) {
        this.rec_ids = rec_ids;
    }
}
