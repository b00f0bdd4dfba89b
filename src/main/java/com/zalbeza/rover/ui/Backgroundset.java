/*
 * Lets the user pick a background. Clicking the one item opens a dialog in which each of the five
 * image views gets its own listener holding the activity and the dialog, and the action bar switch
 * finishes the activity. A result for request code 3021 has its bitmap written to bgg.jpg under
 * the camera directory, and BluetoothCore's back key becomes Back_5 once that write finishes.
 */
package com.zalbeza.rover.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCore;

import java.io.File;
import java.io.FileOutputStream;

public class Backgroundset extends Activity implements OnClickListener {

	String[] itemNames = null;
	private LinearLayout backgroundContainer;
	/**
	 * Built once when the class loads; the directory is not created here, so if it is absent the
	 * FileOutputStream throws and the catch below handles it.
	 */
	private static final File cameraDir = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	AssetManager assets  = null;
	int selectedIndex = 0;
	
	/**
	 * A new dialog is built on every call, and each listener receives it along with this activity.
	 */
	private void showBackgroundDialog(){
		final Dialog menu = new Dialog(this, R.style.dialog_style_little_bg);
		menu.setContentView(R.layout.background_choise);
        	
        		menu.findViewById(R.id.iv1).setOnClickListener(
        				new BackgroundSetDismissListener(this,menu));
        		menu.findViewById(R.id.iv2).setOnClickListener(new Back2ClickListener(this,menu));
        		menu.findViewById(R.id.iv3).setOnClickListener(new Back3ClickListener(this,menu));
        		menu.findViewById(R.id.iv4).setOnClickListener(new Back4ClickListener(this,menu));
        		menu.findViewById(R.id.iv5).setOnClickListener(new Back5ClickListener(this,menu));

		menu.show();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored for every request code, before any extras are
		// read.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		
		case 3021:
			// The bitmap comes from the result's "data" extra; a missing bitmap makes compress
			// throw inside the try, so no key is set.
			Bitmap bitmap=(Bitmap) data.getExtras().get("data");
	
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(cameraDir+"/bgg.jpg");
				// PNG is lossless and ignores the quality of 100, so bgg.jpg holds PNG data.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
                fos.close();
                // The Back_5 key is set only after the file has been written and closed. Any
                // exception before this line skips it.
                BluetoothCore.getInstance().setBackKey(BackKey.Back_5);
			} catch (Exception e) {
				e.printStackTrace();
				// Closes a stream that a failed compress or flush left open.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception closeError) {
						closeError.printStackTrace();
					}
				}
			}
			break;
			

		}

	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_actionbar_switch:
			finish();
			break;
		case R.id.background_item1:
			showBackgroundDialog();
			break;

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_background_set);

		this.findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		((TextView)this.findViewById(R.id.top_actionbar_title_text)).setText(getString(R.string.background_set_title));
		
		findViewById(R.id.background_item1).setOnClickListener(this);
		
		backgroundContainer = (LinearLayout)findViewById(R.id.ll_setbackgroind);
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
	}

}
