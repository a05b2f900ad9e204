/*
 * Plain data holder that pairs a school id with its name.
 */
package com.fentelin.base.server.bean;

/**
 * 学校
 */
public class SchoolData {
    public long schoolid;
    public String name;
}
