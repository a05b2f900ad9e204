/*
 * Address reply holding only a list of AdressInfo, with no count.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：收货地址，默认地址在前
 */
public class RecvListAdressData {
    public List<AdressInfo> list;
}
