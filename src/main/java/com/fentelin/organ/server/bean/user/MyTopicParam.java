/*
 * Holds only the relative endpoint path for the user's topics.
 */
package com.fentelin.organ.server.bean.user;

public class MyTopicParam {

	/** 我的话题接口 */
	public static final String URL = "my.php?mod=mytopic&cmdcode=61";

}
