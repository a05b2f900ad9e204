/*
 * Holds one goods id. The empty constructor leaves it at 0.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：商品详情
 */
public class SendGoodsIdData {
    public int goods_id;

    public SendGoodsIdData() {
    }

    public SendGoodsIdData(int goods_id) {
        this.goods_id = goods_id;
    }
}
