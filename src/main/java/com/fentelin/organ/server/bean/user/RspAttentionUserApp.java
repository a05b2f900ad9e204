/*
 * Response holding the current AppData and a linked list of further AppData entries.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.AppData;

import java.util.LinkedList;

public class RspAttentionUserApp {
	public AppData app_cur;
	public LinkedList<AppData> app_list;
}
