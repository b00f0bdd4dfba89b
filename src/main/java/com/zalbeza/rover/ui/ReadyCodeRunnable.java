/*
 * Writes "RC" to the data characteristic through the fragment held by its
 * MainFragmentPasswordDialogListener, then sets passwordRequired, so the flag is raised only after
 * the write call returns.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

/**
 * PASSWORD REQUIRE REQUEST RUNNABLE
 * */
class ReadyCodeRunnable implements Runnable {

    final MainFragmentPasswordDialogListener host;

    ReadyCodeRunnable(MainFragmentPasswordDialogListener listener) {
        host = listener;
    }

    public void run() {
        host.fragment.bluetoothCore
                .writeString(GattServiceUuids.serviceUuid,
                        GattCharacteristicUuids.dataCharacteristicUuid, "RC");
        host.fragment.passwordRequired = true;
    }
}
