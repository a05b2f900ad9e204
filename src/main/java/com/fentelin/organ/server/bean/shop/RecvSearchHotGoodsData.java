/*
 * Hot search reply holding only a list of plain strings, with no count.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：商品热搜词
 */
public class RecvSearchHotGoodsData {
    public List<String> list;
}
