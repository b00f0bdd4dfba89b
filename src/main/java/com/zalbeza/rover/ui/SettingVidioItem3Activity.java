/*
 * Shows one tutorial video in a WebView. onCreate binds the view, and onStart turns on overview
 * mode, wide viewport and JavaScript each time. The first onResume loads a fixed video page, and
 * every resume installs a SettingVideoItem3WebClient.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbeza.rover.R;

public class SettingVidioItem3Activity extends Activity implements View.OnClickListener {
	
	private WebView webView;
	/**
	 * Cleared on the first resume, so the video page loads once per instance and not again after
	 * returning to the screen.
	 */
	private boolean firstResume=true;
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.top_actionbar_switch:
        	finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);
		TextView title=(TextView) findViewById(R.id.top_actionbar_title_text);
		title.setText(getString(R.string.label_setting_vedio));
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		webView=(WebView) findViewById(R.id.wv_video);
	}

	/**
	 * Back finishes the screen and reports the key as handled; all other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SettingVidioItem3Activity.this.finish();
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(firstResume){
			firstResume=false;
			webView.loadUrl("https://www.youtube.com/watch?v=82ly7Q7pxJs");
		}
		// A new client replaces the previous one on every resume, though the page itself loads
		// only once.
		webView.setWebViewClient(new SettingVideoItem3WebClient(this));	
	}
	@Override
	public void onStart(){
		super.onStart();
		// Reapplied on each onStart, so the settings are in place before the first load in
		// onResume.
		WebSettings web = webView.getSettings();         
		web.setLoadWithOverviewMode(true);
		web.setUseWideViewPort(true);
		web.setJavaScriptEnabled(true);  	                                          
	}
}
