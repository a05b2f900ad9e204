package com.fentelin.organ.server.bean.school;

import java.util.List;

/**
 * 课程分类，childdata 是它的子分类
 */
public class ClassificationData {
    public int id;
    public String name;
    public List<ClassificationData> childdata;

    public String getName() {
        return name;
    }

    public List<ClassificationData> getChilddata() {
        return childdata;
    }
}
