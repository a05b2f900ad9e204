/*
 * Groups an id, title, summary and count in public mutable fields, all set by one constructor
 * without validation.
 */
package com.fentelin.organ.model;

/**
 * 任务记录
 *
 */
public class TaskRecord {
    public long id;
    public String title;
    public String summary; //内容摘要
    public int count;

    public TaskRecord(long id, String title, String summary, int count) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.count = count;
    }
}
