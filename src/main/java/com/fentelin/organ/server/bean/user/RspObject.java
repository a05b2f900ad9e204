/*
 * Response carrying region choices and baby choices as two independent linked lists.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.BabyData;

import java.util.LinkedList;

public class RspObject {
	public LinkedList<RegionData> list; // 区域选择
	public LinkedList<BabyData> baobaodata; // 宝宝选择
}
