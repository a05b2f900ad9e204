/*
 * Holds one page of ShopList items; count covers all pages, not just this list.
 */
package com.fentelin.organ.server.bean.discovery;

import java.util.List;

/**
 * 应答：门店或学校的一页，count 是总数
 */
public class RspShopListType {
    public int count;
    public List<ShopList> list;
}
