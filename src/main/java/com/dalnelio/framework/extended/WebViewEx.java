/*
 * WebView that sets its own WebViewClient and WebChromeClient when constructed, and forwards
 * progress and title callbacks to an optional listener.
 */
package com.dalnelio.framework.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView：链接在本控件内打开，加载进度和页面标题通过监听回调
 */
public class WebViewEx extends WebView {

    public interface OnWebViewExListener {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);
    }

    private OnWebViewExListener listener;

    public WebViewEx(Context context) {
        // Passes null attrs to the two-argument constructor, so both constructors install the same
        // clients.
        this(context, null);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load the URL itself instead of handing it to
                // another app.
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The listener may be unset or set after construction, so it is checked on every
                // callback.
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(view, title);
                }
            }
        });
    }

    public void setListener(OnWebViewExListener listener) {
        this.listener = listener;
    }
}
