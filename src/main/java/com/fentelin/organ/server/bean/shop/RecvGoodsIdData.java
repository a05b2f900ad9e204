/*
 * Goods detail reply pairing one GoodsInfo with its list of reviews.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：商品详情和它的评价
 */
public class RecvGoodsIdData {
    public GoodsInfo goods;
    public List<GoodsCommentInfo> comments;
}
