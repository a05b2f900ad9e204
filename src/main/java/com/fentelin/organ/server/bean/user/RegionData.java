package com.fentelin.organ.server.bean.user;

/**
 * Plain fields; ints default to 0 and the name to null until assigned.
 */
public class RegionData {

	//地区名称
	public String name;
	//地区id
	public int id;
	//地区上一对应id
	public int upid;
	//级别
	public int level;
	//显示顺序
	public int displayorder;
}
