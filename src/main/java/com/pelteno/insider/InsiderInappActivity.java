package com.pelteno.insider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelteno.insider.inapps.ViewHelper;

/**
 * Shows the page that an in-app's button opens (extra "url"). An in-app that keeps no activity of
 * its own ("keepActivity" false) hands the page to the browser instead. Back closes the terms view
 * an in-app laid over it first.
 */
public class InsiderInappActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }
        if (!getIntent().getBooleanExtra("keepActivity", false)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        if (!ViewHelper.removeTermsView(this)) {
            super.onBackPressed();
        }
    }
}
