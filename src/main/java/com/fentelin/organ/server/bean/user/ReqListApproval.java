/*
 * Paged request for a school's approval list: the school id, a flag, a page size and a page number
 * are always sent to one fixed endpoint.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

public class ReqListApproval implements IBaseReq {

    private static final String URL_APPROVAL_LIST = "user.php?mod=getschoolexaminelist&cmdcode=128";

    /** 1 未通过, 2:已通过*/
    private int flag = 3 ;

    /** 请求记录数*/
    private int getcount;

    /** 请求页数*/
    private int page;

    /** 学校Id*/
    private long schoolid;

    /**
     * Only schoolid is required; flag starts at 3, and getcount and page stay 0 until their
     * setters are called.
     */
    public ReqListApproval(long schoolid) {
        this.schoolid = schoolid;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        // All four values are added on every call, including zeros and the default flag of 3.
        reqParam.addParam("schoolid", schoolid).addParam("flag", flag)
                .addParam("getcount", getcount).addParam("page", page);
        return reqParam.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_APPROVAL_LIST;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Replaces the default 3; the field doc lists 1 and 2 as meanings.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGetcount() {
        return getcount;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(long schoolid) {
        this.schoolid = schoolid;
    }
}
