/*
 * Dialog button handler that copies the trimmed password input into MainFragment. It then either
 * ends the Bluetooth session when the input is empty or sends the password to the device and
 * schedules a follow-up check.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class MainFragmentPasswordDialogListener implements
        DialogInterface.OnClickListener {

    final MainFragment fragment;

    private final EditText passwordInput;

    MainFragmentPasswordDialogListener(MainFragment mainFragment, EditText passwordInput) {
        fragment = mainFragment;
        this.passwordInput = passwordInput;

    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Set before the emptiness check, so both the empty path and the send path leave retries
        // enabled.
        fragment.passwordRetryAllowed =  true;
        fragment.password = passwordInput.getText().toString().trim();
        if (fragment.password.isEmpty()) {
            Toast.makeText(fragment.getActivity(), R.string.empty_passwd,
                    Toast.LENGTH_LONG).show();
            // An empty entry ends the attempt: the link is dropped and scanning stops, so no
            // password write is made.
            fragment.bluetoothCore.disconnect();
            fragment.bluetoothCore.stopScan();
        }
        else {
            // Sent as text, for example the input " 123456 " is trimmed and goes out as
            // "CODE=123456".
            fragment.bluetoothCore.writeString(
                    GattServiceUuids.serviceUuid,
                    GattCharacteristicUuids.dataCharacteristicUuid,
                    "CODE="+fragment.password);

            // ReadyCodeRunnable runs on the fragment's handler 500 ms after the write is issued.
            fragment.handler.postDelayed(new ReadyCodeRunnable(this), 500);
        }

    }

}
