/*
 * Runs once a GATT link is up: if the core still reports Connected, it turns on config
 * notifications and, while the fragment is resumed, either schedules the stored code for a known
 * device or opens the password dialog once.
 */
package com.zalbeza.rover.ui;

import android.bluetooth.BluetoothGatt;

import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

/**
 * Enables notifications after connecting, then sends the saved code or asks for a password.
 * */
class ConnectedGattRunnable implements Runnable {

    final MainFragment fragment;
    private final BluetoothGatt gatt;

    ConnectedGattRunnable(MainFragment mainFragment, BluetoothGatt connectedGatt) {
        this.fragment = mainFragment;
        this.gatt = connectedGatt;
    }

    public void run() {

        if (fragment.bluetoothCore.getState() == ConnectionState.Connected) {
            fragment.bluetoothCore.setCharacteristicNotification(
                    GattServiceUuids.serviceUuid,
                    GattCharacteristicUuids.configCharacteristicUuid, true);
            if (fragment.isResumed) {
                // The device's toString gives its hardware address, which is matched against the
                // saved list.
                if (fragment.savedDevices.contains(gatt.getDevice().toString())) {
                    fragment.handler.postDelayed(new DelayedCodeRunnable(this),
                            200);
                } else if (!fragment.passwordAsked) {
                    // Set before the dialog is shown so that later runs skip it; the error count
                    // then starts at 1.
                    fragment.passwordAsked = true;
                    fragment.showPasswordDialog();
                    fragment.passwordErrorCount = 1;
                }

            }
        }
    }
}
