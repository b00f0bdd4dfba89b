/*
 * Handles the discover screen's password dialog button. An empty entry drops the connection and
 * lets the dialog be asked again. A non-empty entry is sent as "CODE=" plus the text, and
 * DiscoverPasswordDelayRunnable follows 500 ms later.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class DiscoverPasswordDialogListener implements DialogInterface.OnClickListener {

    private final EditText passwordInput;
    final DiscoverActivity activity;

    DiscoverPasswordDialogListener(DiscoverActivity discoverActivity, EditText input) {
        super();
        this.activity = discoverActivity;
        this.passwordInput = input;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Set on every press, whether or not the entry is empty.
        this.activity.retryPending = true;
        // Trimmed first, so an entry of only spaces counts as empty.
        this.activity.password = this.passwordInput.getText().toString().trim();
        if(this.activity.password.isEmpty()) {
            // Cleared so DiscoverConnectedRunnable can ask again on the next connection.
            this.activity.passwordAsked = false;
            Toast.makeText(this.activity.getApplicationContext(), R.string.empty_passwd, Toast.LENGTH_LONG).show();
            this.activity.bluetoothCore.disconnectGatt();
            this.activity.adapter.notifyDataSetChanged();
        }
        else {
            this.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "CODE="+this.activity.password);
            this.activity.connectHandler.postDelayed(new DiscoverPasswordDelayRunnable(this), 500);
        }
    }
}
