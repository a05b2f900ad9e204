/*
 * Describes one entry on the discovery page: type takes one of the two constants, and number is
 * set after construction.
 */
package com.fentelin.organ.server.bean.discovery;

/**
 * 发现页的一项（活动、精华资讯），number 是未读数
 */
public class Discovery {
    public static final int DISCOVERY_TYPE_ACTION = 1;
    public static final int DISCOVERY_TYPE_MESSAGE = 2;

    public int type;
    public String name;
    /**
     * Set from the constructor's imageRes argument, so it holds an int, not a path string.
     */
    public int imageSrc;
    public int number;

    public Discovery(int type, String name, int imageRes) {
        this.type = type;
        this.name = name;
        this.imageSrc = imageRes;
    }
}
