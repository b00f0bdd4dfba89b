/*
 * Runs on its thread's looper when LocationTimeoutTask fires with no fix. It stops the finder's
 * updates, shows a long toast and reports failure with zero coordinates through the finder's
 * callback.
 */
package com.zalbeza.rover.ble;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalbeza.rover.R;

class TimeoutHandler extends Handler {
	
	final LocationFinder finder;
	
	TimeoutHandler(final LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void handleMessage(Message msg) {

		finder.locationManager.removeUpdates(finder);
		
		Toast.makeText(finder.context, R.string.label_error_location,
				Toast.LENGTH_LONG).show();
		finder.callback.onLocationResult(false, finder.context.getResources().getString(
				R.string.label_error_location), 0.0, 0.0);

		super.handleMessage(msg);
	}
}
