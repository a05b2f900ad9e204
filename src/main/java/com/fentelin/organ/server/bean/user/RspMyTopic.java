/*
 * Response holding one public linked list of MyTopic entries.
 */
package com.fentelin.organ.server.bean.user;

import java.util.LinkedList;

public class RspMyTopic {
	public LinkedList<MyTopic> list; // 家园列表
}
