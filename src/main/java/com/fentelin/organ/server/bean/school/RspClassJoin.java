package com.fentelin.organ.server.bean.school;

/**
 * 应答：报名课程，生成的课程订单
 */
public class RspClassJoin {
    public int res;
    public String msg;
    public String orderid;
    public double price;
}
