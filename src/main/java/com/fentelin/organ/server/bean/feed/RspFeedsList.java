/*
 * Holds a count and a list of Feeds, plus a separate cache list.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.List;

public class RspFeedsList {
    public int count;
    public List<Feeds> list;
    // 本地缓存的列表（服务器不返回）
    public List<Feeds> cache;
}
