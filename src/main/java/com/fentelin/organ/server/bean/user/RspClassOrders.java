/*
 * Holds a single public list of ClassOrders, which stays null until assigned.
 */
package com.fentelin.organ.server.bean.user;

import java.util.List;

/**
 * 应答：课程订单列表
 */
public class RspClassOrders {
	public List<ClassOrders> list;
}
