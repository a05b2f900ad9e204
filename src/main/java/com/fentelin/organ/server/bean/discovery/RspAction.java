/*
 * Holds one page of activities; count covers all pages, not just this list.
 */
package com.fentelin.organ.server.bean.discovery;

import java.util.List;

/**
 * 应答：活动或精华资讯的一页，count 是总数
 */
public class RspAction {
    public int count;
    public List<Action> list;
}
