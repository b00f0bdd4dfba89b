/*
 * Starts the LE scan on the UI thread after telling listeners and re-adding the connected item,
 * and calls stopScan to reset the flag when the start fails.
 */
package com.zalbeza.rover.ble;

class ScanStarter implements Runnable {

    final BluetoothCore core;
    
    ScanStarter(final BluetoothCore core) {
        this.core = core;
    }
    
    @Override
    public void run() {

    	core.notifyScanStarting();

    	if (core.connectedDevice != null)
    		if (!core.devices.contains(core.connectedDevice))
    		core.devices.add(core.connectedDevice);
    	
    	if (!core.bluetoothAdapter.startLeScan(core)) core.stopScan();
    }
}
