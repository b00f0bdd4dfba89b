/*
 * Carries one new scan result (device, signal strength and raw record) onto the UI thread, where
 * run passes it to BluetoothCore.notifyDeviceData and so to each listener's onScanResult.
 */
package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothDevice;

class DeviceFoundTask implements Runnable {

    final BluetoothCore core;
    private final BluetoothDevice device;
	private final int rssi;
	private final byte[] scanRecord;
    
    DeviceFoundTask(final BluetoothCore core, final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
    	
        this.core = core;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
    
    @Override
    public void run() {
    	
    	core.notifyDeviceData(device, rssi, scanRecord);
    }
}
