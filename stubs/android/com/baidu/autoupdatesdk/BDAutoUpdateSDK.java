// Stand-in for Baidu auto-update's BDAutoUpdateSDK: only what this app calls.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** There is no update server: the check finds nothing and reports completion on the main thread. */
public final class BDAutoUpdateSDK {

    private BDAutoUpdateSDK() {
    }

    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
