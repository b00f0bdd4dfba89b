/*
 * Keeps all link navigation in place: each URL is loaded into the current view, and true marks it
 * as already handled.
 */
package com.zalbeza.rover.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SettingVideoItem5WebClient extends WebViewClient {
    final SettingVidioItem5Activity activity;

    SettingVideoItem5WebClient(SettingVidioItem5Activity settingActivity) {
        super();
        this.activity = settingActivity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
