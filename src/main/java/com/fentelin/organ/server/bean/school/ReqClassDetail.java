/*
 * Request for one course's detail. The path is constant, and the only parameter sent is the
 * classid fixed at construction.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：课程详情
 */
public class ReqClassDetail implements IBaseReq {
    private static final String URL_CLASS_DETAIL = "classroom.php?mod=classdetail&cmdcode=115";

    /**
     * Final, so a new request object is needed for each course.
     */
    private final long classid;

    public ReqClassDetail(long classid) {
        this.classid = classid;
    }

    public long getClassid() {
        return classid;
    }

    @Override
    public String getReqUrl() {
        return URL_CLASS_DETAIL;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("classid", classid).toJsonString();
    }
}
