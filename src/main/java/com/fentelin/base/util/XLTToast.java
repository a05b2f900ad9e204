/*
 * Captures the application context, the text and the duration when created, so the Toast itself is
 * built later when show runs.
 */
package com.fentelin.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast that can be shown from any thread: show() posts to the main thread when needed.
 */
public class XLTToast {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private XLTToast(Context context, CharSequence text, int duration) {
        // Keeping the application context means a toast posted from a background thread does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static XLTToast makeText(Context context, CharSequence text) {
        return new XLTToast(context, text, Toast.LENGTH_SHORT);
    }

    public static XLTToast makeText(Context context, int resId) {
        // The resource string is resolved now, on the calling thread, and not when show runs.
        return new XLTToast(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static XLTToast makeText(Context context, CharSequence text, int duration) {
        return new XLTToast(context, text, duration);
    }

    public void show() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper through the shared handler.
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            handler.post(r);
    }
}
