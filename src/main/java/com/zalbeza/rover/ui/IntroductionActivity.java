/*
 * Shows an introduction page from the app assets in a WebView and picks the HTML file by the
 * current language code. A click on the top bar switch closes the screen.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.util.AppUtils;

public class IntroductionActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_introduction);
        ((TextView) findViewById(R.id.top_actionbar_title_text)).setText(getString(R.string.label_setting_item_2));
        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Settings and the page load are applied on every start, so the page reloads each time the
        // activity becomes visible.
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // 设置背景颜色 透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        String languageCode = AppUtils.getLanguageCode(this);
        // For example, a language code of en loads introduction/introduction_en.html from the
        // assets folder.
        webView.loadUrl("file:///android_asset/introduction/introduction_" + languageCode + ".html");
    }

    @Override
    public void onClick(View view) {
        // Only the top bar switch is registered, so no view check is needed.
        finish();
    }

}
