package com.fentelin.organ.server.bean.school;

import com.fentelin.base.util.JsonObjUtil;

/**
 * 请求：一个广告位的广告
 */
public class ReqAdvertisement implements IBaseReq {
    private static final String URL_AD = "user.php?mod=ad&cmdcode=15";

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
