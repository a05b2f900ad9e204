package com.fentelin.organ.server.bean.school;

import com.fentelin.organ.widget.dialog.FilterPopup;

/**
 * 课程的年龄筛选项
 */
public class ClassFilterAge extends FilterPopup.FilterPopupBean {
    /**
     * Holds one age option shown in FilterPopup. getTitle and toString both return name, so the
     * option appears as its name wherever it is shown as text, and as null if name was never set.
     */
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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
