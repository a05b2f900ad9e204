// Stand-in for the app's push service client: no push library is used, this is a plain stand-in.
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * register hands out this install's token (a random id kept in SharedPreferences) on the main
 * thread; deliver hands a message to the registered listener on the main thread.
 */
public final class PushClient {

    public interface Listener {
        void onToken(String token);

        void onMessage(String title, String content, String payload);
    }

    private static final String PREFS = "push_client";
    private static final String KEY_TOKEN = "token";
    private static Listener listener;

    private PushClient() {
    }

    public static void register(Context context, final Listener newListener) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, stored).commit();
        }
        final String token = stored;
        synchronized (PushClient.class) {
            listener = newListener;
        }
        if (newListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                newListener.onToken(token);
            }
        });
    }

    /** Test hook: hands a message to the registered listener on the main thread; dropped if none. */
    public static void deliver(final String title, final String content, final String payload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener current;
                synchronized (PushClient.class) {
                    current = listener;
                }
                if (current != null) {
                    current.onMessage(title, content, payload);
                }
            }
        });
    }
}
