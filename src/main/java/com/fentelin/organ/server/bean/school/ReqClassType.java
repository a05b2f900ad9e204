/*
 * Request for the course categories: a fixed path, an empty parameter string and no state.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 请求：课程分类（两级）
 */
public class ReqClassType implements IBaseReq {
    private static final String URL_CLASS_TYPE = "classroom.php?mod=classtype&cmdcode=106";

    @Override
    public String getReqUrl() {
        return URL_CLASS_TYPE;
    }

    @Override
    public String getReqParams() {
        return "";
    }
}
