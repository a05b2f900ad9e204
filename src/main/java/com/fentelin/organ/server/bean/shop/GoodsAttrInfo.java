/*
 * Serializable pair of an attribute id and its value, both kept as strings.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 商品的一个属性（如颜色）
 */
public class GoodsAttrInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String goods_attr_id;
    public String attr_value;
}
