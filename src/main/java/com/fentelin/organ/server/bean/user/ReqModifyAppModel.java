/*
 * Request that sends a list of integer function ids, serialized by Gson, to a fixed endpoint.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.organ.server.bean.school.IBaseReq;

import java.util.List;

public class ReqModifyAppModel implements IBaseReq{

    private static final String MODIFY_APP_MODEL_RUL = "my.php?mod=addmodel&cmdcode=145";

    private List<Integer> func_list;

    public ReqModifyAppModel(List<Integer> func_list) {
        this.func_list = func_list;
    }

    @Override public String getReqParams() {
        // Gson writes the instance field only, producing a body keyed "func_list"; the static path
        // is not included.
        return HttpClient.getInstance().getGson().toJson(this);
    }

    @Override public String getReqUrl() {
        return MODIFY_APP_MODEL_RUL;
    }

}
