package com.fentelin.organ.server.bean.feed;

/**
 * 我关注的圈子
 */
public class MineCircle {
    public CircleListData ext_circle;

    public CircleListData getCircleListData() {
        return ext_circle;
    }
}
