/*
 * Reply that carries a count and a LinkedList of MineCircle entries.
 */
package com.fentelin.organ.server.bean.feed;

import java.util.LinkedList;

public class RspMineCircle {
    public int count;
    public LinkedList<MineCircle> list;
}
