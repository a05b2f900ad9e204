/*
 * Resource address prefix, copied from AppConfig.BASE_URL when the class initializes.
 */
package com.fentelin.base;

public class BaseConfig {
    // 图片等资源的地址前缀
    public static String resourceBaseUrl = AppConfig.BASE_URL;
}
