/*
 * Wrapper holding a list of AppData entries and the current one.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.AppData;

import java.util.LinkedList;

public class RspAppModel {

    /** 宝宝号列表 */
    public LinkedList<AppData> app_list;

    /** 当前宝宝号 */
    public AppData app_cur;

}
