/*
 * Wrapper holding a single AppData value under app_data.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.AppData;

public class RspAppData {

	/** 应用数据 */
	public AppData app_data;
	
}
