/*
 * Keeps navigation inside the WebView: every link loads into the same view, and returning true
 * tells WebView the URL was handled here.
 */
package com.zalbeza.rover.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SettingVideoItem3WebClient extends WebViewClient {
    final SettingVidioItem3Activity activity;

    SettingVideoItem3WebClient(SettingVidioItem3Activity settingActivity) {
        super();
        this.activity = settingActivity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
