// Stand-in for the pelvivan plugin library's PluginManager: only what this app calls.
package com.pelvivan.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The app ships no plugin payloads, so init loads nothing: it records the initialised state in
 * SharedPreferences and reports onSuccess once, posted to the main looper.
 */
public final class PluginManager {

    private static final String PREFS = "plugin_manager";
    private static final String KEY_INITIALIZED = "initialized";
    private static PluginManager instance;

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    private PluginManager() {
    }

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public boolean isInitialized(Context context) {
        return prefs(context).getBoolean(KEY_INITIALIZED, false);
    }

    public void init(Context context, final InitCallback callback) {
        prefs(context).edit().putBoolean(KEY_INITIALIZED, true).commit();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
