/*
 * Serializable holder describing a circle to turn into an e-book, plus share title, share content
 * and the share and view URLs.
 */
package com.fentelin.organ.server.bean.user;

import java.io.Serializable;

public class GenerateEBookData implements Serializable{

    /**图圈id*/
    public long circleId;

    /**图圈名字*/
    public String circleName;

    /**用户id*/
    public long baobaouid;

    /**图圈类型*/
    public int circleType;

    /**图解数*/
    public int topicscount;
    public String sharetitle;
    public String sharecontent;
    public String shareurl;
    public String viewurl;

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;
}
