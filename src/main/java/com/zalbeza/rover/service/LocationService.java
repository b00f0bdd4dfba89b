/*
 * Runs a background location lookup and records each successful fix. onCreate picks GmsLocator
 * when the app language ends in "en" and Google Play services reports SUCCESS, else
 * LocationFinder, and takes the shared history database from AppState. onStartCommand starts the
 * locator with this service, which is also its LocationCallback, so onLocationResult publishes the
 * position to AppState and inserts a LocationRecord, or toasts the failure text; onDestroy and
 * onUnbind stop the locator.
 */
package com.zalbeza.rover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalbeza.rover.ble.GmsLocator;
import com.zalbeza.rover.ble.LocationCallback;
import com.zalbeza.rover.ble.LocationFinder;
import com.zalbeza.rover.ble.LocationProvider;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.util.AppUtils;

public class LocationService extends Service implements LocationCallback {

	private LocationProvider locator;
	LocationHistoryDb historyDb;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; the locator is started only in response to start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String lang = AppUtils.getLanguage(this);
		if (lang.endsWith("en") && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			locator = new GmsLocator();
		} else {
			locator = new LocationFinder();
		}
		historyDb = AppState.getInstance().getStorage();

	}

	@Override
	public void onDestroy() {

		if (locator != null) {
			locator.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onLocationResult(boolean isOK, String result, double latitude,
			double longitude) {
		Log.i("WindRover", "complete to locate on thread:---" + Thread.currentThread().getName());
		if (isOK) {
			Log.d("WindRover", "Location: __ " + latitude  + "," + longitude);
			AppState.getInstance().setLatestPosition(result);
			AppState.getInstance().setLatitude(latitude);
			AppState.getInstance().setLongitude(longitude);

			historyDb.insertLocation(new LocationRecord(latitude, longitude));
		} else {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		locator.start(this, this);
		Log.i("WindRover", "Start to locate on thread:---" + Thread.currentThread().getName());
		// With START_NOT_STICKY, if the process is killed the service is not recreated until
		// another start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (locator != null) {
			locator.stop();
		}
		return super.onUnbind(intent);
	}
}
