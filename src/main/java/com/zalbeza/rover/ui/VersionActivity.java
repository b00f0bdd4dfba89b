/*
 * About screen that fills two text views from the AppState singleton: the app label with the
 * version name, and the version code. The top bar switch closes it.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;

public class VersionActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Only the top bar switch is handled; clicks from other views do nothing.
		switch (v.getId()) {
			case R.id.top_actionbar_switch:finish();break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_version);
		final TextView title=(TextView) findViewById(R.id.top_actionbar_title_text);
		title.setText(getString(R.string.label_setting_item_6));
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		final TextView versionNameText = (TextView) findViewById(R.id.version_name_text);
		// Joined as getAppLabel() + " V " + getVersionName(); for example, "A" and "3" give "A V
		// 3".
		versionNameText.setText(AppState.getInstance().getAppLabel() + " V " + AppState.getInstance().getVersionName() );

		final TextView versionCodeText = (TextView) findViewById(R.id.version_code_text);
		// Shown as " Build " followed by getVersionCode(), with a leading space.
		versionCodeText.setText(" Build " + AppState.getInstance().getVersionCode() );
	}
}
