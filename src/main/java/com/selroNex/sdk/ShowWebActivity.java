/*
 * Shows one full-window WebView with JavaScript on and loads the URL taken from a string extra of
 * the launching Intent, keyed by StringResolver.decrypt; a missing or empty extra leaves the page
 * blank.
 */
package com.selroNex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示网页（用户协议等），网址由启动它的 Intent 带来
 */
public class ShowWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(StringResolver.decrypt(""));
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
