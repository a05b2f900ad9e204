/*
 * Wraps a BabyData list behind a getter and setter. The setter keeps the caller's list reference,
 * so later changes to that list show through here.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.BabyData;

import java.util.List;

public class RspListBabyData {
	private List<BabyData> list;

	public List<BabyData> getList() {
		return list;
	}

	public void setList(List<BabyData> list) {
		this.list = list;
	}

}
