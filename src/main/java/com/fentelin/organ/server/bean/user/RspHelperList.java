/*
 * Wraps a HelperData list. The setter keeps the caller's reference rather than a copy, and the
 * getter returns that same reference.
 */
package com.fentelin.organ.server.bean.user;

import java.util.List;

public class RspHelperList {
	private List<HelperData> list;

	public List<HelperData> getList() {
		return list;
	}

	public void setList(List<HelperData> list) {
		this.list = list;
	}
	
}
