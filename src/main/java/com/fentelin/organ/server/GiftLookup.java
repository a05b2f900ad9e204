/*
 * Looks up a gift's image URL or count by id in a static list, scanning linearly and returning the
 * first match; when the list is null or no id matches, the fallback is an empty string or 0.
 */
package com.fentelin.organ.server;

import com.fentelin.organ.server.bean.feed.GiftInfo;

import java.util.ArrayList;

/**
 * 礼物查询
 *
 */
public class GiftLookup {
    private static ArrayList<GiftInfo> gifts;

    public static String getImgUrlById(int giftId) {
        if (gifts != null) {
            for (GiftInfo info : gifts) {
                if (info.id == giftId) {
                    return info.imgurl;
                }
            }
        }
        return "";
    }

    public static int getLdCountById(int giftId) {
        if (gifts != null) {
            for (GiftInfo info : gifts) {
                if (info.id == giftId) {
                    return info.ldcount;
                }
            }
        }
        return 0;
    }
}
