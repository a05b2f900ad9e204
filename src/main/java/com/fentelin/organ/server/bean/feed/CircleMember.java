package com.fentelin.organ.server.bean.feed;

/**
 * 圈子成员
 */
public class CircleMember {
    public static CircleMember EMPTY = new CircleMember();
    public String avatar;
}
