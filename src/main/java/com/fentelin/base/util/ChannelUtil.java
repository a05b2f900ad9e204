/*
 * Reads the distribution channel name from the app's manifest meta-data and falls back to a fixed
 * default.
 */
package com.fentelin.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fentelin.base.XltApplication;

public class ChannelUtil {
    private static final String DEFAULT_CHANNEL = "official";

    /**
     * 渠道取自 manifest 的 meta-data "CHANNEL"，没有时为 official。
     */
    public static String getChannel() {
        // A package that cannot be found, a missing meta-data bundle, and an absent or non-string
        // CHANNEL entry all end at DEFAULT_CHANNEL. Only the name-not-found case is logged.
        try {
            ApplicationInfo info = XltApplication.getContext().getPackageManager().getApplicationInfo(
                    XltApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.d(e.toString());
        }
        return DEFAULT_CHANNEL;
    }
}
