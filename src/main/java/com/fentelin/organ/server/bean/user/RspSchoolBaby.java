/*
 * Response holding one public linked list of SchoolBabyData entries.
 */
package com.fentelin.organ.server.bean.user;

import java.util.LinkedList;

public class RspSchoolBaby {
	public LinkedList<SchoolBabyData> list;
}
