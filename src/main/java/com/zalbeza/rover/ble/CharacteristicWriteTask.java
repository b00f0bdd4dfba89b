package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicWriteTask implements Runnable {
	
	final BluetoothCore core;
	private final int status;
	private final BluetoothGattCharacteristic characteristic;
	private final String message;
	private final BluetoothGatt gatt;
	
	CharacteristicWriteTask (final BluetoothCore core, final int status, final BluetoothGattCharacteristic characteristic, final String message) {
		
		this.core = core;
		this.status = status;
		this.characteristic = characteristic;
		this.message = message;
		// Taken on the callback thread, so a disconnect before this runs cannot drop it.
		this.gatt = core.gatt;
	}
	
	@Override
	public void run() {
		// gatt is core's client when the write completed, not the one from the callback.
		core.notifyCharacteristicWrite( status == BluetoothGatt.GATT_SUCCESS, gatt, gatt.getDevice(), characteristic.getService(), characteristic, message);
	}
}
