package com.fentelin.organ.server.bean.school;

/**
 * 应答：一个广告位的广告
 */
public class RspAdList extends BaseRspList<AdvertiseBean> {
}
