/*
 * Pairs a resource id with a URL, both set once by the constructor.
 */
package com.fentelin.base.server.bean;

public class FirstIssueData {
    public int resId;
    public String url;

    public FirstIssueData(int resId, String url) {
        this.resId = resId;
        this.url = url;
    }
}
