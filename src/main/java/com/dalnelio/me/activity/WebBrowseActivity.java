/*
 * Opens the link passed under WEB_BROWSE_LINK_TAG in a WebViewEx with caching and zoom off and
 * JavaScript on. Each page title the view reports is shown in the header.
 */
package com.dalnelio.me.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalnelio.framework.extended.WebViewEx;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

public class WebBrowseActivity extends BaseActivity {

    private final String TAG=WebBrowseActivity.class.getSimpleName();
    /**
     * Intent extra key for the URL that fillView loads.
     */
    public static final String WEB_BROWSE_LINK_TAG="web_browse_link_tag";


    private WebViewEx wv_browse;
    @Override
    public void initView() {
        setContentView(R.layout.activity_web_browse);
        wv_browse= (WebViewEx) findViewById(R.id.wv_browse);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        String url=getIntent().getStringExtra(WEB_BROWSE_LINK_TAG);
        // Passing true also clears disk-cached files; with LOAD_NO_CACHE below, the page is always
        // fetched from the network.
        wv_browse.clearCache(true);
        wv_browse.setVerticalScrollBarEnabled(false);//设置垂直滚动条不显示
        wv_browse.setHorizontalScrollBarEnabled(false); //设置水平滚动条不显示
        wv_browse.getSettings().setDefaultTextEncodingName("utf-8");//设置默认为utf-8
        wv_browse.requestFocus();
        wv_browse.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_browse.getSettings().setSupportZoom(false);
        wv_browse.getSettings().setJavaScriptEnabled(true);
        wv_browse.loadUrl(url);
        // Each title reported by the view replaces the header text; progress updates are ignored.
        wv_browse.setListener(new WebViewEx.OnWebViewExListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_head_title.setText(title);
            }
        });
    }


}
