/*
 * Request parameters made of one order id, plus a constant relative request path with its query
 * string.
 */
package com.fentelin.organ.server.bean.user.event;

public class ShouhuoParam {
	public int order_id;
	
	public static final String URL = "mobile/receive_confirm.php?cmdcode=58";
}
