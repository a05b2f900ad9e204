/*
 * Request for creating an app: holds name, type, memo and a JSON string of modules. Its request
 * body is the whole object serialized by the shared HttpClient's Gson instance. The endpoint is a
 * fixed path.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.organ.server.bean.school.IBaseReq;

public class ReqAppInfo implements IBaseReq {

    /**
     * Static, so Gson leaves it out of the serialized request body.
     */
    private static final String CREATE_EXCLUSIVE_APP = "user.php?mod=createapp&cmdcode=146";

    /**应用名称 */
    private String appname;

    /**应用类型 */
    private int apptype;

    /**应用码 */
    private String memo;

    /**功能列表 json串 */
    private String modellist;

    /**
     * modellist is expected to already be a JSON string; it is stored and sent as text, not
     * parsed.
     */
    public ReqAppInfo(String appname, int apptype,String memo, String modellist){
        this.appname = appname;
        this.apptype = apptype;
        this.memo = memo;
        this.modellist = modellist;
    }

    @Override
    public String getReqParams() {
        // Gson emits the four instance fields using their field names as JSON keys.
        return HttpClient.getInstance().getGson().toJson(this);
    }

    @Override
    public String getReqUrl() {
        return CREATE_EXCLUSIVE_APP;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getApptype() {
        return apptype;
    }

    public void setApptype(int apptype) {
        this.apptype = apptype;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getModellist() {
        return modellist;
    }

    public void setModellist(String modellist) {
        this.modellist = modellist;
    }
}
