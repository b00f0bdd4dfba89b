package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicWriteTask implements Runnable {
	
	final BluetoothCore core;
	private final int state;
	private final BluetoothGattCharacteristic characteristic;
	private final String message;
	
	CharacteristicWriteTask (final BluetoothCore core, final int state, final BluetoothGattCharacteristic characteristic, final String message) {
		
		this.core = core;
		this.state = state;
		this.characteristic = characteristic;
		this.message = message;
	}
	
	@Override
	public void run() {
		// status 0 is BluetoothGatt.GATT_SUCCESS. core.gatt is the current client, not the one
		// from the callback.
		core.notifyCharacteristicWrite( state == 0, core.gatt, core.gatt.getDevice(), characteristic.getService(), characteristic, message);
	}
}
