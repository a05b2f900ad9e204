/*
 * Paged request for the user's own topics, with an optional sort field, sent to a fixed endpoint.
 */
package com.fentelin.organ.server.bean.user;

import android.text.TextUtils;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

public class ReqMySendTopic implements IBaseReq {

    /**
     * An instance field, not static, but it never changes after construction.
     */
    private final String TOPIC_URL = "topic.php?mod=mytopics&cmdcode=85";

    /**
     * 当前是第几页
     */
    private int query_pager;

    /**
     * 需要按哪个属性进行排序，如发表时间 ctime
     */
    private String query_orderby;

    @Override
    public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        // The sort key is sent only when it is non-null and non-empty.
        if (this.query_orderby != null && !TextUtils.isEmpty(this.query_orderby)) {
            reqParam.addParam("query_orderby", this.query_orderby);
        }
        // The page is always sent, as 0 if setQuery_pager was never called.
        reqParam.addParam("query_pager", this.query_pager);
        return reqParam.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return TOPIC_URL;
    }

    public int getQuery_pager() {
        return query_pager;
    }

    public void setQuery_pager(int query_pager) {
        this.query_pager = query_pager;
    }

    public String getQuery_orderby() {
        return query_orderby;
    }

    public void setQuery_orderby(String query_orderby) {
        this.query_orderby = query_orderby;
    }
}
