/*
 * Request to join a course. It sends the classid fixed at construction to the join endpoint.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：报名课程（生成课程订单）
 */
public class ReqClassJoin implements IBaseReq {
    private static final String URL_JOIN = "classroom.php?mod=join&cmdcode=90";

    /**
     * Final and not checked, so 0 or a negative id is sent as given.
     */
    private final long classid;

    public ReqClassJoin(long classid) {
        this.classid = classid;
    }

    public long getClassid() {
        return classid;
    }

    @Override
    public String getReqUrl() {
        return URL_JOIN;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("classid", classid).toJsonString();
    }
}
