/*
 * Static, reassignable server addresses; HttpClient reads BASE_URL on each request to resolve
 * relative paths.
 */
package com.fentelin.base;

/**
 * 服务器地址设置。默认指向本机的后台（README 说明如何启动后台替身）。
 */
public class AppConfig {
    public static String BASE_URL = "http://localhost:8080/";
    // 网页地址前缀
    public static String URL_PREFIX = BASE_URL;
    // 七牛上传地址；为空时用 BASE_URL + "qiniu/"（后台替身的上传入口）
    public static String QINIU_UPLOAD_URL = null;
    // 物流查询地址（查询串为 ?com=快递公司编码&no=运单号）；为空时用 BASE_URL + "logistics/query"（后台替身的物流查询）
    public static String LOGISTICS_URL = null;
}
