/*
 * When the core reports Connected, writes the fixed string "0x01" with the true flag to the data
 * characteristic, then enables notifications on the config characteristic; otherwise it does
 * nothing.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class ConnectedSendRunnable implements Runnable {

    final MoreFragmeng fragment;

    ConnectedSendRunnable(MoreFragmeng moreFragment) {
        super();
        this.fragment = moreFragment;
    }

    public void run() {
        // The state is read when the task runs, because the link may have dropped after it was
        // posted.
        if (this.fragment.bluetoothCore.getState() == ConnectionState.Connected) {
            this.fragment.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "0x01", true);
            this.fragment.bluetoothCore.setCharacteristicNotification(GattServiceUuids.serviceUuid, GattCharacteristicUuids.configCharacteristicUuid, true);
        }
    }
}
