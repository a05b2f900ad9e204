/*
 * Models one topic in a circle: its author, circle, media, counters, embedded comments and likers.
 * It also has local-only task fields for posts that are still being sent. The two praise-list
 * methods add or remove the signed-in user from AccountManager in ext_praise_members, so the list
 * shows the user's like or unlike without new server data.
 */
package com.fentelin.organ.server.bean.feed;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * 圈子里的一条话题。时间都是秒。from、appLocalid、taskStatus、taskMessage 只在本地用：
 * from 4 是还没发出的本地话题（appLocalid 是它的任务 id），5 是刚发出的。
 */
public class Feeds {
    public long tid;
    public String guid;
    public long circle_id;
    public String circle_name;
    public String title;
    public String content;
    public ArrayList<MediaBean> attachinfo;
    public long create_time;
    public long modify_time;

    public long creuid;
    public String crerealname;
    public String gxname;
    public String baobaorealname;
    public CircleMember ext_member;
    public CircleListData ext_circle;

    public int ext_is_like;
    public int likecount;
    public int ext_is_collect;
    public int collectcount;
    public int commentcount;
    public int browsecount;
    public ArrayList<CommentInfo> ext_topic_comments;
    public ArrayList<CircleMember> ext_praise_members;
    // 转发来的话题的原 tid
    public long share_tid;

    public int from;
    public long appLocalid;
    // 1 等待，2 发送中，3 失败，4 已取消，5 完成
    public int taskStatus;
    public String taskMessage;

    public CircleMember getCircleMember() {
        return ext_member == null ? CircleMember.EMPTY : ext_member;
    }

    /**
     * Adds the current user at most once. It creates the list if null, returns early if the uid is
     * already present, and otherwise appends a member that holds only uid, name and avatar.
     */
    public void addMineToPraiseMember() {
        UserInfo user = AccountManager.getUserInfo2();
        if (ext_praise_members == null) {
            ext_praise_members = new ArrayList<CircleMember>();
        }
        for (CircleMember m : ext_praise_members) {
            if (m.uid == user.uid) {
                return;
            }
        }
        CircleMember mine = new CircleMember();
        mine.uid = user.uid;
        mine.realname = user.realname;
        mine.avatar = user.avartar;
        ext_praise_members.add(mine);
    }

    public void rmMineToPraiseMember() {
        if (ext_praise_members == null) {
            return;
        }
        long uid = AccountManager.getUserInfo2().uid;
        // Removes every entry with the user's uid through the iterator, so duplicates are all
        // removed and no ConcurrentModificationException is raised.
        for (Iterator<CircleMember> it = ext_praise_members.iterator(); it.hasNext(); ) {
            if (it.next().uid == uid) {
                it.remove();
            }
        }
    }

    /**
     * 发表日期 yyyy-MM-dd；没有时间时为空串。
     */
    public String getPhotoTime() {
        if (create_time <= 0) {
            return "";
        }
        // Seconds are multiplied by 1000 for Date. For example, create_time 86400 formats as
        // 1970-01-02 when the default time zone is UTC or east of it.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(create_time * 1000));
    }
}
