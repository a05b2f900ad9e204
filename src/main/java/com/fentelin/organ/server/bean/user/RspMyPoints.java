/*
 * Points response in which the total and the record count arrive as strings, next to the record
 * list and a tips text.
 */
package com.fentelin.organ.server.bean.user;

import java.util.LinkedList;

public class RspMyPoints {
	public String pointscount; // 当前积分
	public LinkedList<MyPoints> list; // 积分收益记录
	public String num; // 查询记录条数
	public String tips;
}
