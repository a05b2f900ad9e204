/*
 * Holds only the relative endpoint path for the points list.
 */
package com.fentelin.organ.server.bean.user;

public class MyPointsParam {

	/** 我的积分接口 */
	public static final String URL = "my.php?mod=mypoints&cmdcode=62";
	
}
