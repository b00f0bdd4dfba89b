package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicWriteTask implements Runnable {
	
	final BluetoothCore core;
	private final int state;
	private final BluetoothGattCharacteristic characteristic;
	private final String message;
	private final BluetoothGatt gatt;
	
	CharacteristicWriteTask (final BluetoothCore core, final int state, final BluetoothGattCharacteristic characteristic, final String message) {
		
		this.core = core;
		this.state = state;
		this.characteristic = characteristic;
		this.message = message;
		// Taken on the callback thread, so a disconnect before this runs cannot drop it.
		this.gatt = core.gatt;
	}
	
	@Override
	public void run() {
		// status 0 is BluetoothGatt.GATT_SUCCESS. gatt is core's client when the write completed,
		// not the one from the callback.
		core.notifyCharacteristicWrite( state == 0, gatt, gatt.getDevice(), characteristic.getService(), characteristic, message);
	}
}
