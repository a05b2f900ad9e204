/*
 * Builds the request for one page of messages. getReqUrl returns a fixed endpoint path, and
 * getReqParams turns the three fields into a JSON string each time it is called.
 */
package com.fentelin.organ.server.bean.message;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

/**
 * 请求：当前应用的消息，分页，page 从 1 开始，新的在前
 */
public class ReqMsg implements IBaseReq {
    private static final String URL_MESSAGE_LIST = "discover.php?mod=messagelist&cmdcode=20";

    private long appboxid;
    /**
     * The no-argument constructor leaves this at 1. The three-argument constructor overwrites it
     * with whatever is passed, 0 included.
     */
    private int page = 1;
    private int getcount;

    public ReqMsg() {
    }

    public ReqMsg(long appboxid, int page, int getcount) {
        this.appboxid = appboxid;
        this.page = page;
        this.getcount = getcount;
    }

    @Override
    public String getReqUrl() {
        return URL_MESSAGE_LIST;
    }

    @Override
    public String getReqParams() {
        // All three keys are always sent, even when zero. For example, new ReqMsg(7, 2, 20) yields
        // appboxid 7, page 2 and getcount 20.
        return JsonObjUtil.getInstance().addParam("appboxid", appboxid)
                .addParam("page", page).addParam("getcount", getcount).toJsonString();
    }

    public long getAppboxid() {
        return appboxid;
    }

    public void setAppboxid(long appboxid) {
        this.appboxid = appboxid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getGetcount() {
        return getcount;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }
}
