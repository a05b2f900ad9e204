/*
 * Request that sends a feedback text to the suggestion command of the my endpoint, with the
 * content as the only JSON field.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

/**
 * 意见反馈
 */
public class ReqSuggestion implements IBaseReq {
    private String content;

    public ReqSuggestion(String content) {
        this.content = content;
    }

    @Override
    public String getReqUrl() {
        // Route and command code are fixed; only the text varies per request.
        return "my.php?mod=suggestion&cmdcode=96";
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("content", content).toJsonString();
    }
}
