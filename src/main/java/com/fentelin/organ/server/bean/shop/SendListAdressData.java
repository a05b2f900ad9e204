package com.fentelin.organ.server.bean.shop;

/**
 * 请求：收货地址列表
 */
public class SendListAdressData {
}
