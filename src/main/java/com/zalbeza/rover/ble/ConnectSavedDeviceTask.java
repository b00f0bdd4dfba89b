/*
 * Runs on the UI thread after a new scan result and connects to the first listed device whose
 * address string is in the saved set. Before connecting, it tells listeners through
 * notifyDeviceFound about the device that triggered the task, which need not be the matched one.
 */
package com.zalbeza.rover.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class ConnectSavedDeviceTask implements Runnable {
	
	final BluetoothCore core;
	private final BluetoothDevice device;
	
	ConnectSavedDeviceTask(final BluetoothCore core, final BluetoothDevice device) {

		this.core = core;
		this.device = device;
	}
	
	@Override
	public void run() {
		
		for (int j = 0; j < core.devices.size(); j++) {

			Log.e("devices.size()", String.valueOf(core.devices.size()));
			BluetoothDeviceItem item = core.devices.get(j);

			Log.e("item.getDevice().toString()", item.getDevice().toString());
			Log.e("siteno", core.savedDevices + "");

			// 自动连接已保存命令列表地设备
			if (core.savedDevices.contains(item.getDevice()
					.toString())) {
				Log.e("siteno.contains", "siteno.contains");
				core.notifyDeviceFound(device);
				core.connectToDevice(j);
				Log.e("connect", "j");
				break;
			} 
		}
	}
}
