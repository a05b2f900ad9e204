// Stand-in for the WeChat SDK's BaseReq: only what this app calls.
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's abstract request methods, such as getType, are absent here.
 */
public abstract class BaseReq {
    public String transaction;
}
