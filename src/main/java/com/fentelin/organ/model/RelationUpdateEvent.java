/*
 * Event naming a member by memberId and carrying that member's attentionType, gxid and gxname, all
 * set by the constructor.
 */
package com.fentelin.organ.model;

/**
 * 亲友的关系或角色改了
 */
public class RelationUpdateEvent {
    public long memberId;
    public int attentionType;
    public int gxid;
    public String gxname;

    public RelationUpdateEvent(long memberId, int attentionType, int gxid, String gxname) {
        this.memberId = memberId;
        this.attentionType = attentionType;
        this.gxid = gxid;
        this.gxname = gxname;
    }
}
