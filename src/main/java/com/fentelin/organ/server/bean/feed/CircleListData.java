package com.fentelin.organ.server.bean.feed;

import com.fentelin.base.server.bean.BabyCircle;

/**
 * 圈子，带当前用户是否已关注
 */
public class CircleListData extends BabyCircle {
    public boolean ext_is_attented;
}
