package com.fentelin.organ.server.bean.school;

/**
 * 课程的一条评价
 */
public class ClassEvaluateData {
    public long id;
    public long uid;
    public String realname;
    public String avartar;
    public String content;
    public int score;
    public long dateline;
}
