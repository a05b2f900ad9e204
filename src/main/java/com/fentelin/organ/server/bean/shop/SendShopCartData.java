package com.fentelin.organ.server.bean.shop;

/**
 * 请求：购物车列表
 */
public class SendShopCartData {
}
