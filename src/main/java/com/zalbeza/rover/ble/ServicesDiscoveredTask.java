/*
 * Moves a finished service discovery onto the UI thread, where BluetoothCore passes the client and
 * its device to each listener.
 */
package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGatt;

class ServicesDiscoveredTask implements Runnable {
	
	final BluetoothCore core;
	private final BluetoothGatt gatt;
	
	ServicesDiscoveredTask(final BluetoothCore core, final BluetoothGatt gatt) {
		
		this.core = core;
		this.gatt = gatt;
	}

	@Override
	public void run() {
		core.notifyServicesDiscovered(gatt);
	}
}
