package com.zalbeza.rover.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbeza.rover.service.LocationHistoryDb;
import com.zalbeza.rover.ui.MainActivity;

/**
 * Process-wide singleton. Until initialize has run, getPreferences returns null and getStorage has
 * no context.
 */
public class AppState {

	private SharedPreferences preferences;
	
	private Context context;
	
	private boolean initialized;
	
	private boolean connected;
	
	private LocationHistoryDb storage;
	
	private MainActivity activity;
	
	
	private String sessionId;
	private String sessionToken;
	private String latestPosition;
	private String recordTime;
	
	/**
	 * Boxed, so null means no position is known. BluetoothCore saves the position on disconnect
	 * only when both are non-null.
	 */
	private Double latitude, longitude;
	
	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getLatestPosition() {
		return latestPosition;
	}

	public void setLatestPosition(String latestPosition) {
		this.latestPosition = latestPosition;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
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
		
		if (storage == null) {
			  Log.i("||mcontext", context + "");
			// The database lives in the app's private files directory, given with a trailing "/".
			storage = new LocationHistoryDb(context, context.getFilesDir().getAbsolutePath() + "/");
		}
		return storage;
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static AppState instance = new AppState();

	public static AppState getInstance() {
		Log.i("||getinstance", instance + "--");
		return instance;
	}

	private AppState() {
		
	}

	public void initialize(Context context) {
	
		this.context = context;
	
		// Private preferences file "WindRover". BluetoothCore reads saved devices, the password
		// and aliases from it.
		preferences = context.getSharedPreferences("WindRover",
				android.content.Context.MODE_PRIVATE);
	
		initialized = true;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	
}
