/*
 * Loads the intent's "url" extra into a WebView with JavaScript on. Because the extra is read only
 * here, a subclass can set its own "url" before it calls this onCreate.
 */
package com.prilelin.android.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;

/**
 * Shows the page whose address it gets under "url".
 */
public class ActivityWebView extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps links that are followed inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
