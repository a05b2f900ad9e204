/*
 * Serializable query holder, also accepted by SendLogisticsData's second constructor.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 物流查询条件：快递公司编码和运单号
 */
public class LogisticsQueryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String com;
    public String no;
}
