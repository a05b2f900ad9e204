package com.fentelin.organ.server.bean.school;

/**
 * 热门搜索词
 */
public class RspListSearchHot extends BaseRspList<String> {
}
