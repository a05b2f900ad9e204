/*
 * Response holding one public list of AppData, which stays null until assigned.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.AppData;

import java.util.List;

public class RspMyFollowAppListData {
	public List<AppData> applist; // AppData数组
}
