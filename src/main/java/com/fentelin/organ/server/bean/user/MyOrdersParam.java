/*
 * Status filter plus two endpoint paths; class_URL is the same path as ClassOrdersParam's.
 */
package com.fentelin.organ.server.bean.user;

public class MyOrdersParam {

    public int status;
    public static final String class_URL = "classroom.php?mod=getMyCourseOrederList&cmdcode=158";
    /** 我的商城订单接口 */
    public static final String shop_URL = "mobile/order_list.php?cmdcode=51";

}
