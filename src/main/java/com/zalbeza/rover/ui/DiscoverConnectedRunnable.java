/*
 * Runs after a device connects from the discover screen: if the core is still Connected, it writes
 * a fixed start string, enables config notifications and, while the activity is visible, either
 * schedules the saved code after 200 ms or asks once for a password.
 */
package com.zalbeza.rover.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class DiscoverConnectedRunnable implements Runnable {

    final DiscoverActivity activity;
    private final BluetoothGatt gatt;

    DiscoverConnectedRunnable(DiscoverActivity discoverActivity, BluetoothGatt connectedGatt) {
        super();
        this.activity = discoverActivity;
        this.gatt = connectedGatt;
    }

    @SuppressLint(value={"NewApi"})
	public void run() {
        if(this.activity.bluetoothCore.getState() == ConnectionState.Connected) {
        	this.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "A55A05D001D6AA", true);
            this.activity.bluetoothCore.setCharacteristicNotification(GattServiceUuids.serviceUuid, GattCharacteristicUuids.configCharacteristicUuid, true);
            
            if(this.activity.visible) {
                // The device's toString is its hardware address, which is looked up in
                // savedDevices.
                if(this.activity.savedDevices.contains(this.gatt.getDevice().toString())) {
                    this.activity.connectHandler.postDelayed(new DiscoverCodeDelayRunnable(this), 200);
                }
                else if(!this.activity.passwordAsked) {
                    // Marked before the dialog is shown so that a second run does not open another
                    // one; errorCount restarts at 0 here, while MainFragment's flow starts at 1.
                    this.activity.passwordAsked = true;
                    this.activity.showPasswordDialog();
                    this.activity.errorCount = 0;
                }

            }
        }
    }
}
