/*
 * Holds creation, start and end times in public fields; the constructor does not require start to
 * precede end.
 */
package com.fentelin.organ.model;

/**
 * 时间戳范围
 *
 */
public class TimeRange {
    public long createTime;
    public long startTime;
    public long endTime;

    public TimeRange(long createTime, long startTime, long endTime) {
        this.createTime = createTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
