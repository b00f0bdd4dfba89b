package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Listener added with BluetoothCore.addListener; every method is called on the UI thread.
 */
public interface BluetoothCallback {

	/** A scan is starting. */
	void onReady();

	void onDeviceFound(BluetoothDevice device);

	void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

	void onConnected(BluetoothGatt gatt);

	void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device);

	/** type is 1 for a notification and 0 for a read reply. */
	void onDataChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic, String hexValue, int status, byte[] value,
			String time, int type);

	void onDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void onCharacteristicWritten(boolean success, BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic characteristic, String message);
}
