/*
 * Pairs a filter's display name with its options, which are kept in an untyped ArrayList.
 */
package com.fentelin.organ.server.bean.school;

import java.util.ArrayList;

/**
 * 课程筛选项：名称和可选的值
 */
public class ClassFilterData {
    public String name;
    public ArrayList options;

    public ClassFilterData(String name, ArrayList options) {
        this.name = name;
        this.options = options;
    }
}
