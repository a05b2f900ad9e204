/*
 * Holds the logged-in user's profile, account bindings, the current app and the app lists as
 * public fields. Accessors add fallbacks: the current app is never returned as null, and
 * attentionType answers 0 for circles it does not know.
 */
package com.fentelin.base.server.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 登录应答中的用户信息
 */
public class UserInfo {
    public static UserInfo EMPTY = new UserInfo();
    public long uid;
    public String username;
    public String realname;
    public String avartar;
    // 1 男，2 女
    public int gender;
    public int isbind;
    public int wxbind;
    public int qqbind;
    public int groupkey;
    public BabyData baobaodata;
    public AppData app_cur;
    public LinkedList<AppData> app_list;
    public List<AppModule> app_model;
    public List<AppType> app_type;
    // 圈子 id 到关注类型，没有的圈子为 0
    public AttentionTypes attentionType = new AttentionTypes();

    /**
     * Overriding get makes missing keys, and keys mapped to null, read as 0, so callers can unbox
     * without a null check. containsKey still tells the two cases apart.
     */
    public static class AttentionTypes extends HashMap<Integer, Integer> {
        @Override
        public Integer get(Object key) {
            Integer type = super.get(key);
            return type != null ? type : 0;
        }
    }

    public BabyData getBaobaodata() {
        return baobaodata;
    }

    public AppData getCurrentApplication() {
        // Returns AppData.EMPTY when app_cur is null, so callers need no null check.
        return app_cur != null ? app_cur : AppData.EMPTY;
    }

    public String getRealname() {
        return realname;
    }

    public String getUsername() {
        return username;
    }

    /**
     * 个人资料是否完整：本人姓名和宝宝姓名都已填写。
     */
    public boolean checkUserInfo() {
        return !TextUtils.isEmpty(realname) && baobaodata != null
                && !TextUtils.isEmpty(baobaodata.name);
    }
}
