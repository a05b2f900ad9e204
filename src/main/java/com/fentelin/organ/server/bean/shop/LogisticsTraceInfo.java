/*
 * Serializable trace entry whose time is kept as text, not parsed into a number.
 */
package com.fentelin.organ.server.bean.shop;

import java.io.Serializable;

/**
 * 一条物流轨迹
 */
public class LogisticsTraceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String time;
    public String context;
}
