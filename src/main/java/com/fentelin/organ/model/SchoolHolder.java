/*
 * Keeps a SchoolData reference behind a getter and setter; neither the constructor nor the setter
 * checks for null.
 */
package com.fentelin.organ.model;

import com.fentelin.base.server.bean.SchoolData;

/**
 * 记录学校
 *
 */
public class SchoolHolder {
    private SchoolData school;

    public SchoolHolder(SchoolData school) {
        this.school = school;
    }

    public SchoolData getSchool() {
        return school;
    }

    public void setSchool(SchoolData school) {
        this.school = school;
    }
}
