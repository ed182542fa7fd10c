/*
 * Runs GET requests on one shared OkHttp client and posts each outcome to the main looper, so
 * callbacks may touch the UI. A non-2xx status is turned into an IOException carrying the code,
 * and it reaches onFailure just like a network error.
 */
package org.cocos2dx.javascript.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 在 OkHttp 的线程里发请求，结果回到主线程
public class OkHttpUtils {

    /**
     * One client is shared, so every call reuses its connection pool and dispatcher threads.
     */
    private static final OkHttpClient mClient = new OkHttpClient();
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    public static void get(String url, final ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read in full here, off the main thread, before posting; this
                    // read can also throw an IOException.
                    final String body = response.body().string();
                    mMainHandler.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    mMainHandler.post(() -> callback.onFailure(e));
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        });
    }
}
