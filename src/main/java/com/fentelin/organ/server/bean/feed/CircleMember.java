/*
 * Describes one circle member with name, avatar, relation and role; the shared EMPTY instance is
 * returned when a parent object has no member.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 圈子成员
 */
public class CircleMember {
    public static CircleMember EMPTY = new CircleMember();
    public long uid;
    public String realname;
    public String avatar;
    public int gxid;
    public String gxname;
    public String baobaorealname;
    // 2 圈主，1 管理员，0 成员
    public int attention_type;
}
