/*
 * Builds the course list request. The list type chosen at construction selects which list, page
 * and getcount select the page, and optional filters are added only when they hold a value.
 * getReqParams reads the current fields on every call, so one object can fetch the next page after
 * setPage is called.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：课程列表（全部、我的课程、热门、按年龄、我收藏的），分页，page 从 1 开始。
 * typeid（分类或子分类）、ageid、keyword 为筛选条件，0 或空表示不限
 */
public class ReqClassList implements IBaseReq {
    private static final String URL_CLASS_LIST = "classroom.php?mod=classlist&cmdcode=111";

    public enum ClassListType {
        ALL(0),
        // 已报名（免费课程或已付款）的课程，最近报名的在前
        MY_COURSE(1),
        // 按报名人数从多到少
        HOT(2),
        AGE(3),
        // 收藏的课程，最近收藏的在前
        FAVORITE(4);

        /**
         * Only this number is sent under the key type, so the order of the enum constants has no
         * effect on the request.
         */
        private final int code;

        ClassListType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ClassListType type;
    /**
     * page and getcount start at 0 and are sent even then, so set them before building the params.
     */
    private int page;
    private int getcount;
    private int typeid;
    private int ageid;
    private String keyword;

    public ReqClassList(ClassListType type) {
        this.type = type == null ? ClassListType.ALL : type;
    }

    @Override
    public String getReqUrl() {
        return URL_CLASS_LIST;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        reqParam.addParam("type", type.getCode()).addParam("page", page).addParam("getcount", getcount);
        // Zero or negative filter values are left out instead of sent. For example, HOT with page
        // 1, getcount 10 and keyword "art" sends type 2, page 1, getcount 10 and keyword "art",
        // with no typeid or ageid.
        if (typeid > 0) {
            reqParam.addParam("typeid", typeid);
        }
        if (ageid > 0) {
            reqParam.addParam("ageid", ageid);
        }
        if (keyword != null && keyword.length() > 0) {
            reqParam.addParam("keyword", keyword);
        }
        return reqParam.toJsonString();
    }

    public ClassListType getType() {
        return type;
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

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getAgeid() {
        return ageid;
    }

    public void setAgeid(int ageid) {
        this.ageid = ageid;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
