/*
 * Posted by ConnectedGattRunnable 200 ms after a saved device connects; writes "CODE=" followed by
 * the fragment's savedPasswordState to the data characteristic, using the overload without the
 * boolean flag.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class DelayedCodeRunnable implements Runnable {
    final ConnectedGattRunnable parentTask;

    DelayedCodeRunnable(ConnectedGattRunnable task) {
        super();
        this.parentTask = task;
    }

    public void run() {
        this.parentTask.fragment.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "CODE="+this.parentTask.fragment.savedPasswordState);
    }
}
