/*
 * Search request. The one-argument constructor keeps page at 1, and the two-argument constructor
 * sets whatever page is given.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：按关键字搜索商品，分页
 */
public class SendSearchGoodsData {
    public static final String URL = "mobile/search.php?cmdcode=42";

    public String keyword;
    public int page = 1;

    public SendSearchGoodsData(String keyword) {
        this.keyword = keyword;
    }

    public SendSearchGoodsData(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
    }
}
