package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：商城首页商品
 */
public class RecvShopHomeGoodsData {
    // 推荐区
    public List<GoodsInfo> bestlist;
    // 优惠区
    public List<GoodsInfo> promotelist;
    // 热卖区
    public List<GoodsInfo> hotlist;
}
