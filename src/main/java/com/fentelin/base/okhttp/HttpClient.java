/*
 * A single shared OkHttp client sends requests to the server and hands outcomes to callers on the
 * main thread. Each typed request method builds a body and goes through send. send resolves the
 * URL, picks GET or POST, optionally derives a client with a custom timeout, and turns the
 * response into a parsed result or a ServerError for deliver. Cookies from any response are kept
 * in one in-memory list and sent with every later request until clearSession empties it. get
 * bypasses all of this with a raw StringCallback.
 */
package com.fentelin.base.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.fentelin.base.AppConfig;
import com.fentelin.base.okhttp.callback.StringCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.AppLogger;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 与后台通信。路径相对 AppConfig.BASE_URL。应答规则：成功为 HTTP 2xx，正文是应答对象的 JSON；
 * 失败为其他状态码，正文是 {"code":N,"message":"..."}，交给回调的是 ServerError(code, message)。
 * 回调都在主线程执行。
 */
public class HttpClient {
    public static final int TYPE_PAY = 1;
    public static final int TYPE_LOGISTICS = 2;
    /**
     * These codes are negative so they cannot clash with HTTP status codes, which also serve as
     * error codes when an error body is unreadable.
     */
    public static final int CODE_NETWORK = -1;
    public static final int CODE_PARSE = -2;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpClient instance;

    private final Gson gson = new Gson();
    /**
     * Bound to the main looper; every callback is posted here, so callers may touch views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Cookie> cookies = new ArrayList<Cookie>();
    private final OkHttpClient client;

    private HttpClient() {
        // Connect and read waits are 15 s each; send can derive a client with other read and write
        // limits.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        synchronized (cookies) {
                            for (Cookie c : list) {
                                // Walks backwards so a removal does not shift the next entry past
                                // the check; a stored cookie with the same name is replaced
                                // whatever its domain or path.
                                for (int i = cookies.size() - 1; i >= 0; i--) {
                                    if (cookies.get(i).name().equals(c.name()))
                                        cookies.remove(i);
                                }
                                cookies.add(c);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        synchronized (cookies) {
                            // Returns a copy so OkHttp works on a snapshot that later changes
                            // under the lock cannot alter.
                            return new ArrayList<Cookie>(cookies);
                        }
                    }
                })
                .build();
    }

    /**
     * Creates the one instance lazily; it is synchronized so concurrent first calls cannot build
     * two clients.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public void clearSession() {
        synchronized (cookies) {
            cookies.clear();
        }
    }

    public void get(String url, final StringCallback cb) {
        final Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, where blocking I/O is allowed,
                // and it can be read only once; only the string crosses to the main thread.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status reaches onError with the response body as the exception
                        // message.
                        if (ok)
                            cb.onResponse(body, 0);
                        else
                            cb.onError(call, new IOException(body), 0);
                    }
                });
            }
        });
    }

    /**
     * Like the other post and request overloads, this sends a JSON POST through send; the
     * overloads differ only in type and timeout.
     */
    public <T> void post(String path, Class<T> cls, ResultCallback<T> cb, String body) {
        send(0, path, cls, cb, jsonBody(body), 0);
    }

    /**
     * timeout is in milliseconds for read and write; for example, 30000 gives 30 s each while
     * connect keeps 15 s, and 0 keeps the defaults.
     */
    public <T> void post(String path, Class<T> cls, ResultCallback<T> cb, String body, int timeout) {
        send(0, path, cls, cb, jsonBody(body), timeout);
    }

    public <T> void postJson(String path, Class<T> cls, ResultCallback<T> cb, String body) {
        send(0, path, cls, cb, jsonBody(body), 0);
    }

    public <T> void postMobile(String path, Class<T> cls, ResultCallback<T> cb, String body) {
        send(0, path, cls, cb, jsonBody(body), 0);
    }

    public <T> void request(String path, Class<T> cls, ResultCallback<T> cb, String body) {
        send(0, path, cls, cb, jsonBody(body), 0);
    }

    public <T> void requestWithTimeout(String path, Class<T> cls, ResultCallback<T> cb, String body,
            int timeout) {
        send(0, path, cls, cb, jsonBody(body), timeout);
    }

    public <T> void requestByType(int type, String path, Class<T> cls, ResultCallback<T> cb,
            String body) {
        // TYPE_LOGISTICS turns the request into a GET and drops body; other values, including
        // TYPE_PAY, post as usual.
        send(type, path, cls, cb, jsonBody(body), 0);
    }

    public <T> void requestByTypeWithTimeout(int type, String path, Class<T> cls,
            ResultCallback<T> cb, String body, int timeout) {
        send(type, path, cls, cb, jsonBody(body), timeout);
    }

    public <T> void upload(String path, Class<T> cls, ResultCallback<T> cb,
            Map<String, String> params, String fileField, File file) {
        // Each params entry becomes a text part, then the file is added under fileField with its
        // own name; file must not be null.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet())
                builder.addFormDataPart(e.getKey(), e.getValue());
        }
        builder.addFormDataPart(fileField, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        send(0, path, cls, cb, builder.build(), 0);
    }

    private static RequestBody jsonBody(String body) {
        // A null body becomes an empty JSON-typed body, so a POST always has a body.
        return RequestBody.create(JSON, body == null ? "" : body);
    }

    /**
     * 物流查询的地址是第三方的完整查询地址，用 GET；其余都是 POST。
     */
    private <T> void send(int type, String path, final Class<T> cls, final ResultCallback<T> cb,
            RequestBody body, int timeout) {
        // A path starting with http, including https, is used as is; otherwise "user/info" becomes
        // BASE_URL + "user/info", read fresh on every call.
        String url = path.startsWith("http") ? path : AppConfig.BASE_URL + path;
        Request.Builder builder = new Request.Builder().url(url);
        if (type == TYPE_LOGISTICS)
            builder.get();
        else
            builder.post(body);
        OkHttpClient c = client;
        if (timeout > 0) {
            // newBuilder keeps the cookie jar and connect timeout and changes only the read and
            // write limits.
            c = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        AppLogger.d("request ==> " + url);
        c.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, null, new ServerError(CODE_NETWORK, "网络连接失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                T result = null;
                ServerError error = null;
                // For a 2xx status, any parse exception becomes CODE_PARSE, so a malformed reply
                // never reaches the caller as a result.
                if (response.isSuccessful()) {
                    try {
                        result = parse(text, cls);
                    } catch (Exception e) {
                        error = new ServerError(CODE_PARSE, "数据解析失败");
                    }
                } else {
                    try {
                        // For example, a 502 with an HTML page makes Gson throw, error stays null,
                        // and the fallback below yields code 502 with the status in its message.
                        error = gson.fromJson(text, ServerError.class);
                    } catch (Exception e) {
                        error = null;
                    }
                    if (error == null || error.getMessage() == null)
                        error = new ServerError(response.code(), "服务器错误(" + response.code() + ")");
                }
                deliver(cb, result, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String text, Class<T> cls) throws Exception {
        // A blank body gives a null result with no error, so both onResponse arguments can be
        // null.
        if (text == null || text.trim().length() == 0)
            return null;
        // String returns the raw text and JSONObject uses an org.json parse; any other class goes
        // to Gson.
        if (cls == String.class)
            return (T) text;
        if (cls == JSONObject.class)
            return (T) new JSONObject(text);
        return gson.fromJson(text, cls);
    }

    private <T> void deliver(final ResultCallback<T> cb, final T result, final ServerError error) {
        // With a null callback the response is read and then dropped.
        if (cb == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; whenever error is set, result is null.
                cb.onResponse(result, error);
            }
        });
    }
}
