/*
 * Category reply holding only a list of GoodsClassifyInfo, with no count.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：商品分类
 */
public class RecvClassifyGoodsData {
    public List<GoodsClassifyInfo> list;
}
