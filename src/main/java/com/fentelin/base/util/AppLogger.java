/*
 * Logs debug and info messages under one fixed tag. String.valueOf logs a null message as the text
 * null, because Android's Log rejects a null message.
 */
package com.fentelin.base.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "organ";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
