/*
 * Request that posts a review result for a school application to the user endpoint, sending the
 * application id from MyApprovalData and the status as a JSON body.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

/**
 * 审核一条学校申请：status 为审核结果
 */
public class ReqPostApproval implements IBaseReq {
    private int status;
    private MyApprovalData data;

    public ReqPostApproval(int status, MyApprovalData data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public String getReqUrl() {
        // The module and command code travel in the query string; the body holds only the
        // parameters below.
        return "user.php?mod=schoolexamine&cmdcode=129";
    }

    @Override
    public String getReqParams() {
        // data must be non-null here, or getId() throws; status is sent under the key "flag", not
        // "status".
        return JsonObjUtil.getInstance().addParam("id", data.getId()).addParam("flag", status)
                .toJsonString();
    }
}
