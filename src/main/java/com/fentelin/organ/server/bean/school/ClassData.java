package com.fentelin.organ.server.bean.school;

/**
 * 课程
 */
public class ClassData {
    public long id;
    public String title;
    public String pic;
    public String price;
    public String age;
    public int joinnum;
}
