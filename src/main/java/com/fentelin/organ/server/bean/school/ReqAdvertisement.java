/*
 * Request for the ads of one slot. getReqUrl gives the fixed path, and getReqParams sends the
 * stored position under the key advPosition.
 */
package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：一个广告位的广告
 */
public class ReqAdvertisement implements IBaseReq {
    private static final String URL_AD = "user.php?mod=ad&cmdcode=15";
    // 广告位：首页、校园、商城
    public static final int POSITION_HOME = 1;
    public static final int POSITION_SCHOOL = 21;
    public static final int POSITION_SHOP = 31;

    /**
     * Final and unchecked, so any int is sent, not only the three POSITION constants.
     */
    private final int position;

    public ReqAdvertisement(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String getReqUrl() {
        return URL_AD;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("advPosition", position).toJsonString();
    }
}
