/*
 * Tutorial video screen whose layout depends on the app language. A language ending in "zh" gets a
 * WebView that loads a video channel page on the first resume. Any other language gets three rows,
 * each opening its own video activity. onCreate sets language and, for zh, webView; onStart and
 * onResume both read these fields, so they depend on onCreate running first.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.util.AppUtils;

public class SettingVedioActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	String language;
	/**
	 * Makes the page load only once per instance, so returning from another screen does not reload
	 * it.
	 */
	private boolean firstResume=true;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.top_actionbar_switch:
        	finish();
			break;
		case R.id.set_tableRow3:
			startActivity(new Intent(
					getApplicationContext(), SettingVidioItem3Activity.class));
			break;
		case R.id.set_tableRow4:
			startActivity(new Intent(
					getApplicationContext(), SettingVidioItem4Activity.class));
			break;
		case R.id.set_tableRow5:
			startActivity(new Intent(
					getApplicationContext(), SettingVidioItem5Activity.class));
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = AppUtils.getLanguage(this);
		if(language.endsWith("zh")){
			setContentView(R.layout.layout_video);
			webView=(WebView) findViewById(R.id.wv_video);
		}else{
			setContentView(R.layout.setting_vidio_class);
			findViewById(R.id.set_tableRow3).setOnClickListener(this);
			findViewById(R.id.set_tableRow4).setOnClickListener(this);
			findViewById(R.id.set_tableRow5).setOnClickListener(this);
		}
		TextView title=(TextView) findViewById(R.id.top_actionbar_title_text);
		title.setText(getString(R.string.label_setting_vedio));
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

	}

	/**
	 * Only the back key is consumed, by finishing; every other key returns false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SettingVedioActivity.this.finish();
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
			// webView is only bound in the zh layout, so this check keeps the other layout from
			// touching a null field.
			if(language.endsWith("zh")){
				webView.loadUrl("http://i.youku.com/examplechannel");
				webView.setWebViewClient(new SettingVideoWebClient(this));
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Settings are reapplied on every start for the zh layout; the non-zh layout has no
		// WebView, so it skips them.
		if(language.endsWith("zh")){
		WebSettings web = webView.getSettings();         
		web.setLoadWithOverviewMode(true);
		web.setUseWideViewPort(true);
		web.setJavaScriptEnabled(true);  	                                          
		}
	}
	
}
