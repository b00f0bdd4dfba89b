package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned device in BluetoothCore's list. Items are equal when their device is, so repeated
 * advertisements are dropped. RSSI and scan record are not kept; nothing reads them.
 */
public class BluetoothDeviceItem {

	private final BluetoothDevice device;

	private String alias;

	private boolean connected;

	public BluetoothDeviceItem(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The alias, or null when none is set. */
	public String getAlias() {
		return alias;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BluetoothDeviceItem && device.equals(((BluetoothDeviceItem) o).device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}
}
