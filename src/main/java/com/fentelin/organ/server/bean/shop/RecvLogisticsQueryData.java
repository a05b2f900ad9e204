/*
 * Logistics reply in which status and state are strings, so checks must compare text such as "1"
 * and "3", not numbers.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：物流查询。status 为 "1" 时 data 是轨迹（新的在前）；state 为 "3" 表示已签收
 */
public class RecvLogisticsQueryData {
    public String status;
    public String message;
    public String com;
    public String comname;
    public String nu;
    public String state;
    public List<LogisticsTraceInfo> data;
}
