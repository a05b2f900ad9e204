/*
 * Holds one comment on a topic, either parsed from the server or built locally. The tid
 * constructors stamp a fresh random localid and the current time in seconds, so a local comment
 * can be identified before it has a comment_id. getFullGxName and getCircleMember read display
 * fields with fallbacks, so neither returns null.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.UUID;

/**
 * 话题的一条评论。comment_uid 是评论人，reply_uid 是被回复的人（0 为直接评论话题）。
 */
public class CommentInfo {
    public long comment_id;
    public long tid;
    public String localid;
    // 1 已读（不再显示）
    public int flag;
    public long create_time;
    public long comment_uid;
    public String realname;
    public String gxname;
    public String baobaorealname;
    public long reply_uid;
    public String reply_realname;
    public String content;
    public CircleMember ext_member;

    public CommentInfo() {
    }

    public CommentInfo(long tid) {
        this.tid = tid;
        this.localid = UUID.randomUUID().toString();
        this.create_time = System.currentTimeMillis() / 1000;
    }

    public CommentInfo(long tid, long replyUid, String content) {
        this(tid);
        this.reply_uid = replyUid;
        this.content = content;
    }

    /**
     * 宝宝名加关系（如“小明妈妈”），缺一个时用评论人的名字。
     */
    public String getFullGxName() {
        // Both parts must be non-empty: baobaorealname 小明 with gxname 妈妈 gives 小明妈妈. If either is
        // missing, the pair is skipped entirely.
        if (!isEmpty(baobaorealname) && !isEmpty(gxname)) {
            return baobaorealname + gxname;
        }
        if (!isEmpty(realname)) {
            return realname;
        }
        return ext_member != null && ext_member.realname != null ? ext_member.realname : "";
    }

    public CircleMember getCircleMember() {
        return ext_member == null ? CircleMember.EMPTY : ext_member;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
