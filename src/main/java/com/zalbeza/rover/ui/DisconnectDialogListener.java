/*
 * On the dialog button, clears disconnectDialogShown so the dialog may appear again, and restarts
 * scanning when the core is Disconnected or Initialized.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;

import com.zalbeza.rover.ble.ConnectionState;

/**
 * DISMISS DEVICE CONNECTION OFF DIALOG
 * */
class DisconnectDialogListener implements DialogInterface.OnClickListener {

    final MainFragment fragment;

    DisconnectDialogListener(MainFragment mainFragment) {
        super();
        this.fragment = mainFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.disconnectDialogShown = false;
        if (fragment.bluetoothCore.getState().equals(
                ConnectionState.Disconnected)
                || fragment.bluetoothCore.getState().equals(
                        ConnectionState.Initialized)) {
            // Stopping first means startScan begins from a stopped scanner whatever it was doing.
            fragment.bluetoothCore.stopScan();
            fragment.bluetoothCore.startScan();
        }
    }
}
