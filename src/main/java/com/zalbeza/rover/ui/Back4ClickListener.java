/*
 * Handles a tap on the Back_4 choice: sets it as the back key in the shared BluetoothCore
 * instance, dismisses the dialog, then calls the Backgroundset's onStart after the key has been
 * stored.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;

import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCore;

class Back4ClickListener implements View.OnClickListener {
    final Backgroundset backgroundSet;
    private final Dialog dialog;

    Back4ClickListener(Backgroundset backgroundset, Dialog targetDialog) {
        super();
        this.backgroundSet = backgroundset;
        this.dialog = targetDialog;
    }

    public void onClick(View view) {
        BluetoothCore.getInstance().setBackKey(BackKey.Back_4);
        dialog.dismiss();
        backgroundSet.onStart();
    }
}
