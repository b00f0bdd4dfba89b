package com.zalbeza.rover.ble;

public interface LocationCallback {

	/** On failure, result is the message and the coordinates are 0. */
	void onLocationResult(boolean isOK, String result, double latitude, double longitude);
}
