/*
 * Sends every clicked link back into the same WebView and returns true, so the WebView does not
 * hand the URL elsewhere.
 */
package com.zalbeza.rover.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SettingVideoWebClient extends WebViewClient {
    final SettingVedioActivity activity;

    SettingVideoWebClient(SettingVedioActivity settingActivity) {
        super();
        this.activity = settingActivity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
