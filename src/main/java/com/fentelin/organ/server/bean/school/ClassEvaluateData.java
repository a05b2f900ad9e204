/*
 * Plain holder for one course review. Nothing checks that score is in range.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 课程的一条评价，score 为 1 到 5 分
 */
public class ClassEvaluateData {
    public long id;
    public long classid;
    public long uid;
    public String realname;
    public String avartar;
    public String content;
    public int score;
    public long dateline;
}
