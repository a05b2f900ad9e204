/*
 * Holds one followed circle or one member-list entry, with role, approval state, and nested
 * relation and browse data. Its getters never return null. getCircleListData creates a circle on
 * first call, sets only its circle_id and keeps it; getCircleMember falls back to the shared empty
 * member.
 */
package com.fentelin.organ.server.bean.feed;

/**
 * 我关注的圈子；成员列表里的一条也是这个形式（带 ext_relation、ext_browse）
 */
public class MineCircle {
    public long circle_id;
    public long circle_member_id;
    public long uid;
    // 2 圈主，1 管理员，0 成员
    public int attention_type;
    // 1 已通过，0 等待审核
    public int ext_attent_status = 1;
    public CircleListData ext_circle;
    public Relation ext_relation;
    public Browse ext_browse;
    public CircleMember ext_member;

    public CircleListData getCircleListData() {
        if (ext_circle == null) {
            ext_circle = new CircleListData();
            ext_circle.circle_id = circle_id;
        }
        return ext_circle;
    }

    public CircleMember getCircleMember() {
        return ext_member == null ? CircleMember.EMPTY : ext_member;
    }

    public static class Relation {
        public int gxid;
        public String gxname;
    }

    public static class Browse {
        public int browse_count;
        public long create_time;
    }
}
