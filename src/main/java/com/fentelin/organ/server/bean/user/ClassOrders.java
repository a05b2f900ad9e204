/*
 * Course-order record whose fields, including price and status, are all kept as strings.
 */
package com.fentelin.organ.server.bean.user;

/**
 * 课程订单；状态 status："1" 待付款，"4" 已付款
 */
public class ClassOrders {

    public String id;
    public String orderid;
    public String classid;
    public String classname;
    public String price;
    public String status;
    public String ordertime;
    public String paytime;
}
