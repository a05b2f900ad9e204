package com.fentelin.organ.event;

/**
 * 订单有变化（付款、确认收货、评价之后），订单列表收到后重新加载
 */
public class RefreshOrdersEvent {
}
