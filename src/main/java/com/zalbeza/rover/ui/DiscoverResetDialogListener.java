/*
 * On the reset dialog's button, drops the GATT link, refreshes the device list, zeroes errorCount
 * and clears passwordAsked, then closes the dialog.
 */
package com.zalbeza.rover.ui;

import android.content.DialogInterface;

class DiscoverResetDialogListener implements DialogInterface.OnClickListener {
    final DiscoverActivity activity;

    DiscoverResetDialogListener(DiscoverActivity discoverActivity) {
        super();
        this.activity = discoverActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	this.activity.bluetoothCore.disconnectGatt();
        this.activity.adapter.notifyDataSetChanged();
        // Zeroed so that counting of password attempts starts over.
        this.activity.errorCount = 0;
        // Clearing passwordAsked lets DiscoverConnectedRunnable show the password dialog again on
        // the next connection.
        this.activity.passwordAsked = false;
        dialog.dismiss();
    }
}
