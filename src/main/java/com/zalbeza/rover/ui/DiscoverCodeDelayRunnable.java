/*
 * Scheduled 200 ms after DiscoverConnectedRunnable finds a saved device; sends "CODE=" plus the
 * activity's passwordState to the data characteristic. If passwordState is null, string
 * concatenation sends the text "null".
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class DiscoverCodeDelayRunnable implements Runnable {
    final DiscoverConnectedRunnable parentTask;

    DiscoverCodeDelayRunnable(DiscoverConnectedRunnable task) {
        super();
        this.parentTask = task;
    }

    public void run() {
    	this.parentTask.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "CODE="+this.parentTask.activity.passwordState);
    }
}
