/*
 * Holds the key and hash returned after an upload to Qiniu.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 七牛上传的应答
 */
public class QNPicInfo {
    public String key;
    public String hash;
}
