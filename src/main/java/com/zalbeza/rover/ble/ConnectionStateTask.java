/*
 * Hands a connection change to the UI thread, reporting STATE_CONNECTED as connected and every
 * other state as disconnected, along with the client and its device.
 */
package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGatt;

class ConnectionStateTask implements Runnable {
	
	final BluetoothCore core;
	private final int state;
	private final BluetoothGatt gatt;
	
	ConnectionStateTask(final BluetoothCore core, final int state, final BluetoothGatt gatt) {
		
		this.core = core;
		this.state = state;
		this.gatt = gatt;
	}
	
	@Override
	public void run() {
		core.notifyConnectionState (  state == BluetoothGatt.STATE_CONNECTED, gatt, gatt.getDevice());
		
	}
}
