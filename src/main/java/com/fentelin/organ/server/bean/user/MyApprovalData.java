/*
 * Holder for one approval request that can only be read through this class, except for flag.
 */
package com.fentelin.organ.server.bean.user;

/**
 * 学校审核：家长申请把宝宝加入学校
 */
public class MyApprovalData {
    private long id;
    /**
     * The only field this class lets change; setFlag stores any int without checks.
     */
    private int flag;
    private String avartar;
    private String baobaorealname;
    private long dateline;
    private String message;
    private String schoolname;

    public long getId() {
        return id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAvartar() {
        return avartar;
    }

    public String getBaobaorealname() {
        return baobaorealname;
    }

    public long getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
