/*
 * Response pairing a list of ShopPoints entries with a points total held as an int.
 */
package com.fentelin.organ.server.bean.user;

import java.util.LinkedList;

public class RspShopPoints {
	public LinkedList<ShopPoints> list; // 提供首页商品积分描述
	public int pointscount; // 当前积分
}
