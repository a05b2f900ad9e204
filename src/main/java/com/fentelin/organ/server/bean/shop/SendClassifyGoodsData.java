/*
 * Carries only the category list endpoint path as a constant. No fields are sent.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：商品分类列表
 */
public class SendClassifyGoodsData {
    public static final String URL = "mobile/category_list.php?cmdcode=43";
}
