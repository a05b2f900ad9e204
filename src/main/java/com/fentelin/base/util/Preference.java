/*
 * Wraps one private SharedPreferences file that holds the login response, saved credentials, the
 * device and push tokens, a circle name and per-screen guide flags. Every getter and setter looks
 * the file up again through the application context, so the singleton itself keeps no state. All
 * writes use commit, which returns only after the value has been stored.
 */
package com.fentelin.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentelin.base.XltApplication;

import java.util.UUID;

public class Preference {
    private static final String KEY_RSP_LOGIN = "rsp_login";
    private static final String KEY_AUTHORITY = "authority";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_BABY_CIRCLE_NAME = "baby_circle_name";
    private static final String KEY_GUIDE = "guide_";
    private static Preference instance;

    public static synchronized Preference getInstance() {
        if (instance == null) {
            instance = new Preference();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return XltApplication.getContext().getSharedPreferences("organ", Context.MODE_PRIVATE);
    }

    public String getRspLoginString() {
        return prefs().getString(KEY_RSP_LOGIN, null);
    }

    public void saveRspLoginString(String value) {
        prefs().edit().putString(KEY_RSP_LOGIN, value).commit();
    }

    public void removeRspLoginString() {
        prefs().edit().remove(KEY_RSP_LOGIN).commit();
    }

    public String getAuthorityString() {
        return prefs().getString(KEY_AUTHORITY, null);
    }

    public void saveAuthorityString(String value) {
        prefs().edit().putString(KEY_AUTHORITY, value).commit();
    }

    /**
     * 设备标识，第一次取时生成并保存。
     */
    public String getToken(Context context) {
        // The device token is a random UUID made on the first call and returned unchanged on every
        // later call, as long as the stored value remains.
        String token = prefs().getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        return token;
    }

    public String getPushToken() {
        // Gives an empty string, not null, when nothing has been saved.
        return prefs().getString(KEY_PUSH_TOKEN, "");
    }

    public void savePushToken(String token) {
        prefs().edit().putString(KEY_PUSH_TOKEN, token).commit();
    }

    /**
     * Gives an empty string, not null, when no name has been saved.
     */
    public String getBabyCircleName() {
        return prefs().getString(KEY_BABY_CIRCLE_NAME, "");
    }

    public void saveBabyCircleName(String name) {
        prefs().edit().putString(KEY_BABY_CIRCLE_NAME, name).commit();
    }

    /**
     * Guide flags are stored under guide_ plus the key; for example, key home becomes guide_home.
     * A key that was never marked done still needs its guide.
     */
    public boolean isNeedGuide(String key) {
        return !prefs().getBoolean(KEY_GUIDE + key, false);
    }

    public void setGuideDone(String key) {
        prefs().edit().putBoolean(KEY_GUIDE + key, true).commit();
    }
}
