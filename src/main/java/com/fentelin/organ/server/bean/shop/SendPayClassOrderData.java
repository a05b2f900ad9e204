/*
 * Course order request carrying the course id, name and price.
 */
package com.fentelin.organ.server.bean.shop;

/**
 * 请求：报名课程并生成课程订单
 */
public class SendPayClassOrderData {
    public long classid;
    public String classname;
    public double price;
}
