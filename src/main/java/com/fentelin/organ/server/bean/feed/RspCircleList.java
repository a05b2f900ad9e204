/*
 * Holds one page of circles with follow state; count covers all pages.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.List;

public class RspCircleList {
    public int count;
    public List<CircleListData> list;
}
