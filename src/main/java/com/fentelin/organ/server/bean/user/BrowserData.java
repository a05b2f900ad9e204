/*
 * Browse record holding a time, a count, a user id and an optional member.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.organ.server.bean.feed.CircleMember;

public class BrowserData {

    public long create_time;
    public int browse_count;
    public long uid;
    public CircleMember ext_member;

    public CircleMember getCircleMember() {
        // Returns CircleMember.EMPTY in place of a null ext_member.
        return ext_member == null ? CircleMember.EMPTY : ext_member;
    }
}
