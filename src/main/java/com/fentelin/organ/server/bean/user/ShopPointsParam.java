/*
 * Holds only a constant relative request path with its query string and has no instance fields.
 */
package com.fentelin.organ.server.bean.user;

public class ShopPointsParam {
	public static final String URL = "my.php?mod=giftlist&cmdcode=92";
}
