/*
 * Serializable goods holder that every goods page reply here uses as its element type. Prices are
 * doubles, and attrs lists the selectable attributes.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class GoodsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int goods_id;
    public int cat_id;
    public String goods_name;
    public String goods_brief;
    // 售价
    public double shop_price;
    // 原价
    public double market_price;
    public String goods_thumb;
    public String goods_img;
    // 销量
    public int salesnum;
    // 库存
    public int goods_number;
    // 上架时间（秒）
    public long add_time;
    /**
     * These flags stay raw ints with no helper methods, unlike ClassData's 0/1 flags.
     */
    public int is_best;
    public int is_promote;
    public int is_hot;
    public List<GoodsAttrInfo> attrs;
}
