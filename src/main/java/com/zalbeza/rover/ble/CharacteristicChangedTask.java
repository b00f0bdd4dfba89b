/*
 * Carries one characteristic read or notification from the GATT callback thread to the UI thread.
 * There, run hex-encodes the saved bytes, stamps the local time to the millisecond and passes both
 * to BluetoothCore.notifyCharacteristicData with status GATT_SUCCESS.
 */
package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.zalbeza.rover.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class CharacteristicChangedTask implements Runnable {
	
	final BluetoothCore core;
	private final BluetoothGattCharacteristic characteristic;
	private final int source;
	private final BluetoothGatt gatt;
	private final byte[] value;
	
	CharacteristicChangedTask(final BluetoothCore core, final BluetoothGattCharacteristic characteristic, final int source) {
		
		this.core = core;
		this.characteristic = characteristic;
		this.source = source;
		// Taken on the GATT callback thread, before a later notification can replace the value or
		// a disconnect can drop the client.
		this.gatt = core.gatt;
		this.value = characteristic.getValue();
	}

	@Override
	public void run() {

		byte[] byteValues = value;

		// values and byteValues hold the same bytes, as hex text and raw, so listeners can use
		// either form.
		String values = ByteUtils.bytesToHex(byteValues);

		Log.v("BluetoothCore --- ", "uuid["+characteristic.getUuid() + "] data-> "+ ByteUtils.bytesToHex(byteValues));

		// Built on each run; it uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		Date now = new Date();
		String strDate = sdf.format(now);

		core.notifyCharacteristicData( gatt, characteristic, values, BluetoothGatt.GATT_SUCCESS, byteValues, strDate, source);
	}
}
