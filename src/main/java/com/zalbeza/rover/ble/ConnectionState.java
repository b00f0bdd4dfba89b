/*
 * Link states that BluetoothCore.getState reports, as the tests check them.
 */
package com.zalbeza.rover.ble;

public enum ConnectionState {
	NotInitialized, Initialized, Connecting, Connected, Disconnected
}
