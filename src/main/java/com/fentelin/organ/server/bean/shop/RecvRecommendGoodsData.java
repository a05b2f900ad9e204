/*
 * Recommended goods page reply. getList returns the field's list as is.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：推荐区商品的一页
 */
public class RecvRecommendGoodsData {
    public List<GoodsInfo> list;
    // 符合条件的总数
    public int count;

    public List<GoodsInfo> getList() {
        return list;
    }
}
