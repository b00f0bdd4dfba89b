/*
 * Fires 500 ms after a typed code is sent from the discover password dialog; writes "RC" to the
 * data characteristic, then sets passwordRequired on the activity.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class DiscoverPasswordDelayRunnable implements Runnable {

    final DiscoverPasswordDialogListener parentListener;

    DiscoverPasswordDelayRunnable(DiscoverPasswordDialogListener listener) {
        super();
        this.parentListener = listener;
    }

    public void run() {
    	this.parentListener.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "RC");
        this.parentListener.activity.passwordRequired = true;
    }
}
