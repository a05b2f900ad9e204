/*
 * Holds a creation time, a label and an expiry time in public fields; no ordering of the two times
 * is checked.
 */
package com.fentelin.organ.model;

/**
 * 命名时间戳
 *
 */
public class NamedStamp {
    public long createTime;
    public String label;
    public long expireTime;

    public NamedStamp(long createTime, String label, long expireTime) {
        this.createTime = createTime;
        this.label = label;
        this.expireTime = expireTime;
    }
}
