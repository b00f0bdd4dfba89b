/*
 * Rename screen for the connected device. OK validates the typed name, sends "SN+" plus the name
 * over BLE when valid, and closes the screen; back closes without sending.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

public class SettingRenameActivity extends Activity implements View.OnClickListener {

	private EditText nameEdit;

    /**
     * Accepts 2 to 20 characters, counted without trimming. Empty, too-short and too-long names
     * each show their own toast and fall through to return false. For example, "Rover" writes
     * "SN+Rover" and returns writeString's result.
     */
    private boolean saveName(String name)

    {
        if (name.isEmpty())
            Toast.makeText(this, R.string.validation_error_name_empty, Toast.LENGTH_SHORT).show();
        else if (name.length() < 2)
            Toast.makeText(this, R.string.validation_error_name_too_short, Toast.LENGTH_SHORT).show();
        else if (name.length() > 20)
            Toast.makeText(this, R.string.validation_error_name_too_long, Toast.LENGTH_SHORT).show();
        else return BluetoothCore.getInstance().writeString(
                GattServiceUuids.serviceUuid,
                GattCharacteristicUuids.dataCharacteristicUuid,
                "SN+" + name);


        return false;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rename);
		findViewById(R.id.top_bar_back_button_rename).setOnClickListener(this);
		findViewById(R.id.okey_button).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.setting_rename_edittext);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_button_rename:
			finish();
			break;

		case R.id.okey_button:
            // The return value is ignored: the screen finishes either way, so a rejected name
            // shows its toast while the activity closes.
            saveName(nameEdit.getText().toString());

			finish();
			break;
		}
	}//end of on onClick
    	
}
