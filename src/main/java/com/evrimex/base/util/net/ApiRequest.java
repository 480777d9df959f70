/*
 * Runs each executeGet on a new thread and posts the outcome to an IApiListener through a
 * main-looper Handler. Builder only carries the URL. target() reads api.base at send time, so
 * changing the property affects later calls but not one already running. Each call opens its own
 * connection and disconnects it in finally, including on the early return for a non-2xx status.
 */
package com.evrimex.base.util.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET 请求：在后台线程执行，结果回到主线程。
 * The system property api.base (for example http://127.0.0.1:8731), when set, takes the place of
 * the URL's scheme and host, so that every request goes to that server.
 */
public final class ApiRequest {
    /**
     * Never a real HTTP status, so a listener can tell a thrown error from a server answer.
     */
    public static final int CODE_EXCEPTION = -1;
    /**
     * Applies separately to connecting and to reading, so a slow request can take up to about 20 s
     * before failing.
     */
    private static final int TIMEOUT_MILLISECOND = 10000;
    private final String mUrl;
    /**
     * Bound to the main looper when the request is built, so callbacks land on the main thread
     * whichever thread calls executeGet.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ApiRequest(String url) {
        mUrl = url;
    }

    /**
     * A 2xx body (UTF-8) goes to onSuccess; any other status, or an exception with CODE_EXCEPTION,
     * goes to onFailed.
     */
    public void executeGet(IApiListener listener) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) target().openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLISECOND);
                connection.setReadTimeout(TIMEOUT_MILLISECOND);
                int code = connection.getResponseCode();
                // Any status outside 200–299, for example 500, fails without the body being read.
                if (code < 200 || code >= 300) {
                    String msg = connection.getResponseMessage();
                    mHandler.post(() -> listener.onFailed(code, msg));
                    return;
                }
                // The whole body is read on this thread, so the listener only ever gets a finished
                // string.
                String body = read(connection.getInputStream());
                mHandler.post(() -> listener.onSuccess(body));
            } catch (IOException e) {
                // Covers an unreachable host, a timeout and a malformed URL, since
                // MalformedURLException is an IOException.
                mHandler.post(() -> listener.onFailed(CODE_EXCEPTION, e.toString()));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private URL target() throws IOException {
        URL url = new URL(mUrl);
        String base = System.getProperty("api.base");
        return base == null ? url : new URL(base + url.getFile());
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes only once all bytes are in, so a multi-byte UTF-8 character split across two
            // 4096-byte reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static final class Builder {
        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public ApiRequest build() {
            return new ApiRequest(url);
        }
    }
}
