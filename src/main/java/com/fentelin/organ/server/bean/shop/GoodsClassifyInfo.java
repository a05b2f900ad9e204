/*
 * Serializable goods category holder with a numeric id, a name and an image address.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 商品分类
 */
public class GoodsClassifyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int cat_id;
    public String name;
    public String cat_img;
}
