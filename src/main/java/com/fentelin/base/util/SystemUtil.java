/*
 * Reads the app's version name and code from PackageManager and checks connectivity through the
 * application context.
 */
package com.fentelin.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentelin.base.XltApplication;

public class SystemUtil {

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Falls back to an empty name, or to code 0 in getVersionCode, when the package lookup
        // fails.
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) XltApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for a connected Wi-Fi network, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected() {
        // Uses the application context, so callers need no Context of their own.
        return NetWorkUtils.isNetworkAvailable(XltApplication.getContext());
    }

    private static PackageInfo packageInfo() {
        Context context = XltApplication.getContext();
        try {
            // Flags 0 asks only for the basic package info, which already holds the version name
            // and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
