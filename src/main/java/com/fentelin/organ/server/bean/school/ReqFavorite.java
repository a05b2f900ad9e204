/*
 * Request that toggles the favorite state of the course fixed at construction. Only classid is
 * sent.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：收藏课程，已收藏的再请求一次是取消。应答 {res, msg, isfavorite}
 */
public class ReqFavorite implements IBaseReq {
    private static final String URL_FAVORITE = "classroom.php?mod=favorite&cmdcode=113";

    /**
     * Final, so every send targets the same course. Sending twice returns the state to where it
     * started.
     */
    private final long classid;

    public ReqFavorite(long classid) {
        this.classid = classid;
    }

    public long getClassid() {
        return classid;
    }

    @Override
    public String getReqUrl() {
        return URL_FAVORITE;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("classid", classid).toJsonString();
    }
}
