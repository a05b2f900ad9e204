/*
 * Holds one course as the server sends it and derives yes/no answers from the raw fields. isFree
 * reads the price text, the three is… methods read the 0/1 flags, and hasVideo reads video.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 课程：列表和详情共用。price 为 "0.00" 时是免费课程；ispraise、isfavorite、isjoin 是当前用户的状态（1 是）
 */
public class ClassData {
    public long id;
    public String title;
    public String pic;
    public String price;
    // 适合年龄，如 "3-6岁"
    public String age;
    public int joinnum;

    public int ageid;
    // 课程分类（子分类）的 id 和名称
    public int typeid;
    public String typename;
    public String teacher;
    public String school;
    public String intro;
    // 课程视频地址，可为空
    public String video;
    public int praisecount;
    public int ispraise;
    public int isfavorite;
    public int isjoin;
    public int evaluatecount;
    // 平均评分，没有评价时为 0
    public float score;
    // 当前用户这门课的课程订单号和状态（"1" 待付款，"4" 已付款或免费），没有订单时为空
    public String orderid;
    public String orderstatus;
    public long dateline;

    /**
     * A null or empty price counts as free. Otherwise the text is parsed: "0.00" gives 0.0 and
     * returns true, "19.90" returns false, and text that is not a number returns false.
     */
    public boolean isFree() {
        if (price == null || price.length() == 0) {
            return true;
        }
        try {
            return Double.parseDouble(price) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isPraised() {
        return ispraise == 1;
    }

    public boolean isFavorited() {
        return isfavorite == 1;
    }

    public boolean isJoined() {
        return isjoin == 1;
    }

    public boolean hasVideo() {
        return video != null && video.length() > 0;
    }
}
