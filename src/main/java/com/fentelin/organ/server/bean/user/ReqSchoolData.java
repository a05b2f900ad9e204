/*
 * Holds the school-list endpoint path and a list of SchoolData results.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.SchoolData;

import java.util.LinkedList;

public class ReqSchoolData {

	/** 学校列表接口 */
	public static final String URL = "user.php?mod=schoollist&cmdcode=36";
	
	public LinkedList<SchoolData> list;
	
}
