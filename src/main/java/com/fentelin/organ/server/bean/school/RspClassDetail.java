/*
 * Course detail reply that wraps one ClassData, returned as is by getData.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 应答：课程详情
 */
public class RspClassDetail {
    public ClassData data;

    public ClassData getData() {
        return data;
    }
}
