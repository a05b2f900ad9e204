package com.fentelin.organ.server.bean.discovery;

import java.util.List;

public class RspShopListType {
    public int count;
    public List<ShopList> list;
}
