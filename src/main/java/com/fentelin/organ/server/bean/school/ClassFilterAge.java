package com.fentelin.organ.server.bean.school;

/**
 * 课程的年龄筛选项
 */
public class ClassFilterAge {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
