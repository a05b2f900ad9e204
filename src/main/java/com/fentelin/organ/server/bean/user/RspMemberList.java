/*
 * Response holding only a public linked list of UserInfo members.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.UserInfo;

import java.util.LinkedList;

public class RspMemberList {
	public LinkedList<UserInfo> memberlist; // 好友列表
}
