/*
 * Plain data holder for a child's profile: id, name, birthday, school, class and home region.
 */
package com.fentelin.base.server.bean;

/**
 * 宝宝资料
 */
public class BabyData {
    public long baobaouid;
    public String name;
    public String birthday;
    public long schoolid;
    public String classname;
    public String resideprovince;
    public String residecity;
    public String residedist;
}
