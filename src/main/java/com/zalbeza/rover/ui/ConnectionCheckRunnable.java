/*
 * When run, stops the scan only if the core is not Connected; any other state, including one that
 * is still connecting, counts as not connected.
 */
package com.zalbeza.rover.ui;

import com.zalbeza.rover.ble.ConnectionState;

/**
 * STOP SCANNING IF DEVICE IS NOT CONNECTED
 * */
class ConnectionCheckRunnable implements Runnable {

    final MainFragment fragment;

    ConnectionCheckRunnable(MainFragment mainFragment) {
        fragment = mainFragment;
    }

    public void run() {
        if (fragment.bluetoothCore.getState() != ConnectionState.Connected) {
            fragment.bluetoothCore.stopScan();
        }
    }
}
