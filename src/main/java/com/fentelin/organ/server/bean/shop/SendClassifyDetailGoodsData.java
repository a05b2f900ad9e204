/*
 * Request for one category's goods. The only constructor sets all four fields at once, so cat_id,
 * both sort fields and page must all be given.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：一个分类的商品，排序同专区，分页
 */
public class SendClassifyDetailGoodsData {
    public int cat_id;
    // 1 价格从低到高，2 从高到低
    public int orderprice;
    // 1 按销量从高到低
    public int ordersalesnum;
    public int page;

    public SendClassifyDetailGoodsData(int cat_id, int orderprice, int ordersalesnum, int page) {
        this.cat_id = cat_id;
        this.orderprice = orderprice;
        this.ordersalesnum = ordersalesnum;
        this.page = page;
    }
}
