/*
 * Serializable cart line. goods_price is a double while market_price is kept as text, so the two
 * need different handling before any arithmetic.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 购物车里的一项，也是结算页的一件商品
 */
public class GoodsCartInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 购物车项 id
    public int rec_id;
    public int goods_id;
    public String name;
    public String goods_attr_id;
    public String goods_attr;
    public double goods_price;
    public String market_price;
    public String goods_img;
    public String goods_thumb;
    public int goods_number;
}
