/*
 * Response wrapper with one public list of MyOrders, null until assigned.
 */
package com.fentelin.organ.server.bean.user;

import java.util.List;

public class RspMyOrders {
	
	public List<MyOrders> list;

}
