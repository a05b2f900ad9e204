/*
 * Holds one course category that can contain children of the same type. It is shown in FilterPopup
 * through getTitle and toString, both of which return name.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.organ.widget.dialog.FilterPopup;

import java.util.List;

/**
 * 课程分类，childdata 是它的子分类（没有时为空列表）
 */
public class ClassificationData extends FilterPopup.FilterPopupBean {
    public int id;
    public String name;
    /**
     * Each child has the same type as its parent, so a child can carry its own childdata in turn.
     */
    public List<ClassificationData> childdata;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ClassificationData> getChilddata() {
        return childdata;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
