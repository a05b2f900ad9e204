/*
 * Reply to joining a course, with the order fields and isJoined. isJoined treats only an isjoin of
 * exactly 1 as joined; any other value means not joined.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 应答：报名课程。免费课程直接报名成功（isjoin 1，status "4"）；收费课程生成待付款的课程订单（isjoin 0，status "1"）
 */
public class RspClassJoin {
    public int res;
    public String msg;
    public String orderid;
    public double price;

    // 订单 id
    public int id;
    public long classid;
    public String classname;
    // 订单状态："1" 待付款，"4" 已付款（免费课程也是 "4"）
    public String status;
    public int isjoin;

    public boolean isJoined() {
        return isjoin == 1;
    }
}
