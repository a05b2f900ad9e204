/*
 * Goods list request for one area. The constructor sets mode and page, while both sort fields stay
 * 0 until assigned.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：专区商品（mode 1 推荐，2 优惠，3 热卖），按新品、销量或价格排序，分页
 */
public class SendDiscountGoodsData {
    public static final String URL = "mobile/goods_list.php?cmdcode=41";

    public int mode;
    public int page;
    // 1 按销量从高到低
    public int ordersalesnum;
    // 1 价格从低到高，2 从高到低
    public int orderprice;

    public SendDiscountGoodsData(int mode, int page) {
        this.mode = mode;
        this.page = page;
    }
}
