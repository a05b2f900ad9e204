/*
 * Exchange request fields: gift count and id, plus consignee contact and delivery address, posted
 * to the URL below.
 */
package com.fentelin.organ.server.bean.user;

public class DuihuanParam {

	public int giftnum;
	public int gid;
	public String consignee;
	public String mobile;
	public String area;
	public String address;
	public String zipcode;
	
	
	/** 兑换请求接口 */
	public static final String URL = "my.php?mod=integralexchange&cmdcode=93";
}
