/*
 * Search page reply. getList returns the stored list itself, not a copy.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：搜索结果的一页
 */
public class RecvSearchGoodsData {
    public List<GoodsInfo> list;
    // 符合条件的总数
    public int count;

    public List<GoodsInfo> getList() {
        return list;
    }
}
