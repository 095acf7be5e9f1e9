// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Requests run on a small pool over HttpURLConnection; a status >= 300 goes to onFailure. */
public class HttpUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    // No response cache in this stand-in, so the expiry settings have nothing to act on.
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        // xUtils calls onStart on the main thread, also for a request sent from a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            main.post(callBack::onStart);
        }
        POOL.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String query = params.getQueryString();
                // As xUtils' URIBuilder did: text pasted into the URL (e.g. a Chinese name) goes out
                // percent-encoded as UTF-8.
                conn = (HttpURLConnection) new URL(new URI(query.isEmpty() ? url
                        : url + (url.contains("?") ? "&" : "?") + query).toASCIIString()).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                for (RequestParams.HeaderItem h : params.getHeaders()) {
                    conn.addRequestProperty(h.name, h.value);
                }
                if (method == HttpRequest.HttpMethod.POST) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.getBodyString().getBytes("UTF-8"));
                    }
                }
                int code = conn.getResponseCode();
                String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                if (code < 300) {
                    main.post(() -> callBack.onSuccess(new ResponseInfo<>(code, text)));
                } else {
                    String msg = text.isEmpty() ? conn.getResponseMessage() : text;
                    main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
                }
            } catch (IOException | URISyntaxException e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
