/*
 * Request that toggles the praise state of the course fixed at construction. Only classid is sent.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：给课程点赞，已赞过的再请求一次是取消。应答 {res, msg, ispraise, praisecount}
 */
public class ReqPraise implements IBaseReq {
    private static final String URL_PRAISE = "classroom.php?mod=praise&cmdcode=112";

    /**
     * Final, so every send targets the same course. Sending twice returns the state to where it
     * started.
     */
    private final long classid;

    public ReqPraise(long classid) {
        this.classid = classid;
    }

    public long getClassid() {
        return classid;
    }

    @Override
    public String getReqUrl() {
        return URL_PRAISE;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("classid", classid).toJsonString();
    }
}
