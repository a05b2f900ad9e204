/*
 * Lists or posts reviews for the course fixed at construction. getReqParams chooses between the
 * two by checking whether content has text.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：课程评价。只填分页时取评价列表（新的在前）；填了 content 时发表评价（score 1 到 5，不填算 5 分），应答里的 comment 是新评价
 */
public class ReqEvalute implements IBaseReq {
    private static final String URL_EVALUATE = "classroom.php?mod=evaluate&cmdcode=114";

    private final long classid;
    /**
     * page and getcount default to 0 and are always sent, including when posting.
     */
    private int page;
    private int getcount;
    private String content;
    private int score;

    public ReqEvalute(long classid) {
        this.classid = classid;
    }

    @Override
    public String getReqUrl() {
        return URL_EVALUATE;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        reqParam.addParam("classid", classid).addParam("page", page).addParam("getcount", getcount);
        // score is sent only together with non-empty content, and it is sent as whatever it holds,
        // which is 0 if setScore was never called. An empty string counts as no content.
        if (content != null && content.length() > 0) {
            reqParam.addParam("content", content).addParam("score", score);
        }
        return reqParam.toJsonString();
    }

    public long getClassid() {
        return classid;
    }

    public int getPage() {
        return page;
    }

    public int getGetcount() {
        return getcount;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
