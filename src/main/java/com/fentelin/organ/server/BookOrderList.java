/*
 * Holds a public list of BookOrders that stays null until assigned.
 */
package com.fentelin.organ.server;

import com.fentelin.organ.server.bean.user.BookOrders;

import java.util.List;

/**
 * 订单列表
 *
 */
public class BookOrderList {
    public List<BookOrders> orders;
}
