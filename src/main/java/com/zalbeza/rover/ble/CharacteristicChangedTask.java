package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.zalbeza.rover.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class CharacteristicChangedTask implements Runnable {
	
	final BluetoothCore core;
	private final BluetoothGattCharacteristic characteristic;
	/**
	 * 1 for a notification, 0 for a read reply; listeners receive it as type.
	 */
	private final int source;
	
	CharacteristicChangedTask(final BluetoothCore core, final BluetoothGattCharacteristic characteristic, final int source) {
		
		this.core = core;
		this.characteristic = characteristic;
		this.source = source;
	}

	@Override
	public void run() {

		// The value is read when this runs on the UI thread, after the GATT callback has returned.
		byte[] byteValues = characteristic.getValue();

		String values = ByteUtils.bytesToHex(byteValues);

		Log.v("BluetoothCore --- ", "uuid["+characteristic.getUuid() + "] data-> "+ ByteUtils.bytesToHex(byteValues));

		// Local time with milliseconds, pattern yyyy.MM.dd HH:mm:ss.SSS, passed to listeners as
		// the receive time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		Date now = new Date();
		String strDate = sdf.format(now);

		core.notifyCharacteristicData( core.gatt, characteristic, values, 0, byteValues, strDate, source);
	}
}
