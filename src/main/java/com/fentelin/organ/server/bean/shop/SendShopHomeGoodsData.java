/*
 * Carries only the home goods endpoint path. No fields are sent.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：商城首页的推荐、优惠、热卖商品
 */
public class SendShopHomeGoodsData {
    public static final String URL = "mobile/goods_home.php?cmdcode=40";
}
