/*
 * If the core is Connected, writes "0x01" with the true flag to the data characteristic and then
 * enables notifications on the config characteristic; otherwise it does nothing.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class ControlStartRunnable implements Runnable {
    final ControlActivity activity;

    ControlStartRunnable(ControlActivity controlActivity) {
        super();
        this.activity = controlActivity;
    }

    public void run() {
        // The check happens at run time, so a link lost after posting causes no write.
        if(this.activity.bluetoothCore.getState() == ConnectionState.Connected) {
            this.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "0x01", true);
            this.activity.bluetoothCore.setCharacteristicNotification(GattServiceUuids.serviceUuid, GattCharacteristicUuids.configCharacteristicUuid, true);
        }
    }
}
