/*
 * Feeds fused-location fixes from Google Play services to a LocationCallback. start stores the
 * context and callback, builds the API client if there is none and connects it. Updates are
 * requested only once the client reports onConnected, and each fix then reaches the callback as a
 * success with its latitude and longitude. A failed connection reaches the callback as a failure
 * carrying the location error text. stop removes updates when connected, disconnects and drops the
 * client.
 */
package com.zalbeza.rover.ble;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalbeza.rover.R;

/**
 * Wraps Google Play services' fused location as a LocationProvider. Updates are requested once the
 * client has connected.
 */
public class GmsLocator implements
		LocationProvider,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	Context context;

	LocationCallback callback;

	GoogleApiClient apiClient;

	@Override
	public void start(Context context, LocationCallback callback) {

		this.context = context;
		this.callback = callback;

		// A second start without stop reuses the existing client and only swaps the context and
		// callback it reports to.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
		apiClient.connect();
	}

	@Override
	public void stop() {

		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			apiClient.disconnect();
		}
		// With the client dropped, the next start builds and registers a new one.
		apiClient = null;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Same rate as LocationFinder: a fix at most every 30 s.
		LocationRequest request = LocationRequest.create().setInterval(30 * 1000)
				.setFastestInterval(30 * 1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// The coordinates are 0 here, following LocationCallback's failure contract.
		callback.onLocationResult(false, context.getString(R.string.label_error_location), 0, 0);
	}

	@Override
	public void onLocationChanged(Location location) {

		callback.onLocationResult(true, null, location.getLatitude(), location.getLongitude());
	}
}
