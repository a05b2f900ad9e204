/*
 * Single points-log entry: a timestamp, a flag and several string fields.
 */
package com.fentelin.organ.server.bean.user;

public class MyPoints {

	public long dateline;
	public int flag;
	public String desc;
	public String points;
	public String pid;
	public String logisticsstatus;
	
}
