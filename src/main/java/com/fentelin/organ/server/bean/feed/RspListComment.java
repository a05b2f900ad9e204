/*
 * Comment list reply with tid, guid, a count and a LinkedList of CommentInfo.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.LinkedList;

public class RspListComment {
    public long tid;
    public String guid;
    public int count;
    public LinkedList<CommentInfo> list;
}
