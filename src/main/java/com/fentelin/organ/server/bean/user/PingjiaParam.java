package com.fentelin.organ.server.bean.user;

public class PingjiaParam {

	/**
	 * The ids, the rank and the type are ints, so each defaults to 0 when unset.
	 */
	public String username;
	public int order_id;
	public int comment_rank;
	public String content;
	public int goods_id;
	public int comment_type;
	
	/** 评价 */
	public static final String URL = "mobile/comment_up.php?cmdcode=59";
	
}
