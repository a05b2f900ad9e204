/*
 * Extends the base circle with the current user's follow state and role, an invite code, and a
 * marker for favourites lists. ext_attent_status starts at -1, so an object the server has not
 * filled in reads as not followed.
 */
package com.fentelin.organ.server.bean.feed;

import com.fentelin.base.server.bean.BabyCircle;

/**
 * 圈子，带当前用户的关注状态
 */
public class CircleListData extends BabyCircle {
    // 已关注（审核通过）
    public boolean ext_is_attented;
    // 1 已通过，0 等待圈主审核，-1 未关注
    public int ext_attent_status = -1;
    // 当前用户在圈子里的身份：2 圈主，1 管理员，0 成员
    public int ext_attention_type;
    public String invitecode;
    // 97 表示收藏列表里的话题，modify_time 是收藏时间
    public int type;
    public long modify_time;
}
