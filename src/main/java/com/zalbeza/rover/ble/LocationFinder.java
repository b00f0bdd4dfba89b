/*
 * Requests GPS fixes through the AMap location proxy and reports outcomes through
 * LocationCallback.onLocationResult. start turns location on if it can, clears AppState's located
 * flag, asks for updates with a 30 second interval and 200 metre distance, and arms a five minute
 * timer. A fix sets the flag so the timer task stays quiet; otherwise TimeoutHandler stops the
 * updates and reports failure. stop cancels the timer and destroys the proxy, and the next start
 * creates a new one.
 */
package com.zalbeza.rover.ble;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalbeza.rover.R;
import com.zalbeza.rover.util.LocationUtils;

import java.util.Timer;

public class LocationFinder implements 
		LocationProvider,
		AMapLocationListener {
	
	Context context;
	
	LocationCallback callback;
	
	LocationManagerProxy locationManager;
	// for timeout task
	Timer timer;

	/**
	 * The no-argument Handler binds to the looper of the thread building this finder, so timeout
	 * reports run there, not on the timer thread.
	 */
	Handler timeoutHandler = new TimeoutHandler(this);
	
	@Override
	public void start(Context context, final LocationCallback callback) {
		
		this.context = context;
		this.callback = callback;

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
		}
		
		// If location is off and cannot be turned on, a short toast is the only feedback: the
		// callback is not called and no timer is armed.
		if(!LocationUtils.isLocationEnabled(context)) {
			if(!LocationUtils.enableLocation(context, true)) {
				
				Toast.makeText(context, R.string.label_error_location,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Only a fix for this request keeps the timeout from reporting a failure.
		AppState.getInstance().setLocated(false);
		locationManager.setGpsEnable(true);
		locationManager.requestLocationData(
				"gps", 30 * 1000, 200, this);
		
		// A new request drops the previous timeout timer and its thread.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new LocationTimeoutTask(this), 5 * 60 * 1000);

	}

	@Override
	public void stop() {

		if (timer != null) {
			timer.cancel();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	// 失败时
	@Override
	public void onProviderDisabled(String provider) {

		callback.onLocationResult(false, context.getResources().getString(
				R.string.label_common_location_disable), 0.0, 0.0);
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Set before the null check, so a null location also keeps the timer from reporting.
		AppState.getInstance().setLocated(true);
		
		if (location == null) {
			callback.onLocationResult(false, context.getResources().getString(
					R.string.label_error_location), 0.0, 0.0);
		} else {
			callback.onLocationResult(true, null, location.getLatitude(),
					location.getLongitude());
		}

	}

}
