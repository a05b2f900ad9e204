/*
 * Request to change the user's real name, gender, or both. Gender uses -1 as its "not given"
 * marker.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

public class ReqModifyUserInfo implements IBaseReq {

    private static final String URL_MODIFY_USER_INFO = "user.php?mod=modinfo&cmdcode=5";

    /** 真实姓名*/
    private String realname;

    /** 用户性别*/
    private int gender = -1;

    /**
     * gender keeps its -1 default, so no gender is sent.
     */
    public ReqModifyUserInfo(String realname) {
        this.realname = realname;
    }

    /**
     * realname stays null, but it is still passed to addParam in getReqParams.
     */
    public ReqModifyUserInfo(int gender) {
        this.gender = gender;
    }

    public ReqModifyUserInfo(String realname, int gender) {
        this.realname = realname;
        this.gender = gender;
    }

    @Override public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        // realname is added on every call, even when the gender-only constructor left it null.
        reqParam.addParam("realname", realname);
        // Skips the -1 sentinel. For example, ReqModifyUserInfo(1) adds gender 1, while
        // ReqModifyUserInfo with a name and no gender adds no gender.
        if (gender != -1) {
            reqParam.addParam("gender", gender);
        }
        return reqParam.toJsonString();
    }

    @Override public String getReqUrl() {
        return URL_MODIFY_USER_INFO;
    }
}
