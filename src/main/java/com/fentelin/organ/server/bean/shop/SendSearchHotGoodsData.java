package com.fentelin.organ.server.bean.shop;

/**
 * 请求：商品热搜词
 */
public class SendSearchHotGoodsData {
}
