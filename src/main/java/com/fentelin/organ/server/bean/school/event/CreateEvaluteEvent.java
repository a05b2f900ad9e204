/*
 * Carries a newly posted review. The reference is set once in the constructor and can be read
 * through the field or through getData.
 */
package com.fentelin.organ.server.bean.school.event;

import com.fentelin.organ.server.bean.school.ClassEvaluateData;

/**
 * 发表了一条课程评价
 */
public class CreateEvaluteEvent {
    public final ClassEvaluateData data;

    public CreateEvaluteEvent(ClassEvaluateData data) {
        this.data = data;
    }

    public ClassEvaluateData getData() {
        return data;
    }
}
