/*
 * Ad reply holding only a list of AdvertisementInfo, with no count.
 */
package com.fentelin.organ.server.bean.shop;

import java.util.List;

/**
 * 应答：广告位的广告
 */
public class RecvAdvertisementData {
    public List<AdvertisementInfo> list;
}
