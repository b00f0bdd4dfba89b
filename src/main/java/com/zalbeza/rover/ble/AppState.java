/*
 * Keeps process-wide app state in a single eagerly created instance: shared preferences, the last
 * known coordinates and position text, a located flag, version and label strings, and a lazily
 * opened location history store. initialize must run before getPreferences or getStorage, since
 * both rest on the context it stores. BluetoothCore reads preferences and coordinates from here
 * and saves the coordinates when a link drops.
 */
package com.zalbeza.rover.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbeza.rover.service.LocationHistoryDb;
import com.zalbeza.rover.ui.MainActivity;

public class AppState {

	private SharedPreferences preferences;
	
	private Context context;
	
	private boolean initialized;
	
	/**
	 * Cleared by LocationFinder.start for each new request and set on a fix; LocationTimeoutTask
	 * reports failure only while it is false.
	 */
	private boolean located;
	
	private LocationHistoryDb storage;
	
	private MainActivity activity;
	
	
	private String versionName;
	private String versionCode;
	private String latestPosition;
	private String appLabel;
	
	/**
	 * Boxed so null means no fix yet; BluetoothCore persists them on disconnect only when both are
	 * non-null.
	 */
	private Double latitude, longitude;
	
	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getLatestPosition() {
		return latestPosition;
	}

	public void setLatestPosition(String latestPosition) {
		this.latestPosition = latestPosition;
	}

	public boolean isLocated() {
		return located;
	}

	public void setLocated(boolean located) {
		this.located = located;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public SharedPreferences getPreferences() {
		Log.i("||PpreferencesP", preferences + "--");
		return preferences;	
	}

	public LocationHistoryDb getStorage() {
		
		// Opened on first use and reused after, under the context's files directory with a
		// trailing slash appended.
		if (storage == null) {
			  Log.i("||mcontext", context + "");
			storage = new LocationHistoryDb(context, context.getFilesDir().getAbsolutePath() + "/");
		}
		return storage;
	}

	private static AppState instance = new AppState();

	public static AppState getInstance() {
		Log.i("||getinstance", instance + "--");
		return instance;
	}

	private AppState() {
		
	}

	public void initialize(Context context) {
	
		this.context = context;
	
		preferences = context.getSharedPreferences("WindRover",
				android.content.Context.MODE_PRIVATE);
	
		initialized = true;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	
}
