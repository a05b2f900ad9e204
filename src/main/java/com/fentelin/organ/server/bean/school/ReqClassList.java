package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：课程列表（全部、我的课程、热门、按年龄），分页
 */
public class ReqClassList implements IBaseReq {
    private static final String URL_CLASS_LIST = "classroom.php?mod=classlist&cmdcode=111";

    public enum ClassListType {
        ALL(0),
        MY_COURSE(1),
        HOT(2),
        AGE(3);

        private final int code;

        ClassListType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ClassListType type;
    private int page;
    private int getcount;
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
