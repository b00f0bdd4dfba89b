package com.zalbeza.rover.ble;

import android.content.Context;

/**
 * A source of position fixes; results go to the callback given to start.
 */
public interface LocationProvider {

	void start(Context context, LocationCallback callback);

	void stop();
}
