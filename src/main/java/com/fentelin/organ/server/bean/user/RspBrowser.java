/*
 * Response with a total count, kept separate from the list, and a linked list of BrowserData
 * entries.
 */
package com.fentelin.organ.server.bean.user;

import java.util.LinkedList;

public class RspBrowser {
	public int count; // 总数
	public LinkedList<BrowserData> list;
}
