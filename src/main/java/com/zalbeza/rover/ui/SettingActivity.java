/*
 * Settings screen with three click targets. The top bar switch closes it, the mileage row opens
 * Backgroundset, and the control row opens ControlActivity with CLEAR_TOP. The other lifecycle
 * overrides only log and call super.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbeza.rover.R;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ScrollView scrollView;
	private ImageButton backButton;
	
	private final String languageAction = "com.littlecloud.eswing.ui.language";


	@Override
	public void onClick(View v) {
		// Dispatches on view id; clicks from any other view fall through with no action.
		switch(v.getId()){
		
	    case R.id.top_actionbar_switch:
		  finish();
		  break;
		
		case R.id.setting_setmileaga:
			 startActivity(new Intent(getApplicationContext(),Backgroundset.class));
			 break;
			 
	    case R.id.ll_setting_control:
		  // CLEAR_TOP reuses a ControlActivity already in the task and closes whatever sits above
		  // it, rather than starting another copy.
		  startActivity(new Intent(getApplicationContext(),ControlActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		   break;
		}				
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		backButton = (ImageButton)findViewById(R.id.top_actionbar_switch);
		// This is the view stored in backButton; its click is handled by onClick, which finishes
		// the activity.
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		TextView backgroundRow = (TextView) findViewById(R.id.setting_setmileaga);	
		backgroundRow.setOnClickListener(this);
		LinearLayout controlRow=(LinearLayout)findViewById(R.id.ll_setting_control);
		controlRow.setOnClickListener(this);
		scrollView=(ScrollView)findViewById(R.id.scrollView_set);
		TextView title=(TextView) findViewById(R.id.top_actionbar_title_text);
		title.setText(R.string.tab_setting_title);
	}



	@Override
	protected void onDestroy() {
		// Lifecycle logs use an empty tag, so they are found by message text only.
		Log.i("", "destroy");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.i("", "Restart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i("", "resume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("", "stop");
		super.onStop();
	}
}
