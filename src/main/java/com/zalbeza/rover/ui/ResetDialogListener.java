/*
 * On the dialog button, disconnects, stops scanning and zeroes passwordErrorCount, then dismisses
 * the dialog; unlike DisconnectDialogListener, it starts no new scan.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {

    final MainFragment fragment;

    ResetDialogListener(MainFragment mainFragment) {
        super();
        this.fragment = mainFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.bluetoothCore.disconnect();
        fragment.bluetoothCore.stopScan();
        fragment.passwordErrorCount = 0;
        dialog.dismiss();
    }
}
