/*
 * Builds the full logistics query address once, in the constructor, from a base address and the
 * URL-encoded com and no.
 */
package com.fentelin.organ.server.bean.shop;

import com.fentelin.base.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求：物流查询。url 是完整的查询地址（AppConfig.LOGISTICS_URL?com=..&no=..），不放进请求体。
 */
public class SendLogisticsData {
    /**
     * Not rebuilt when com or no change later.
     */
    public transient String url;
    public String com;
    public String no;

    public SendLogisticsData(String com, String no) {
        this.com = com;
        this.no = no;
        String base = AppConfig.LOGISTICS_URL;
        // Only a null LOGISTICS_URL falls back to BASE_URL plus "logistics/query".
        if (base == null)
            base = AppConfig.BASE_URL + "logistics/query";
        url = base + "?com=" + encode(com) + "&no=" + encode(no);
    }

    /**
     * info must not be null, because its fields are read directly.
     */
    public SendLogisticsData(LogisticsQueryInfo info) {
        this(info.com, info.no);
    }

    /**
     * Turns null into an empty value. For example, "12 34" becomes "12+34". Java always supports
     * UTF-8, so the catch does not run in practice.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
