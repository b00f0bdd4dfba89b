package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap SDK's location client: hands requests on to Android's LocationManager
 * (main looper) and passes each fix to the listener as an AMapLocation.
 */
public class LocationManagerProxy {

    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each call gives its own client, so destroying one leaves the others' requests alone. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** The provider named in requestLocationData decides where fixes come from; nothing to set here. */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        LocationListener forward = forwards.get(listener);
        if (forward == null) {
            forward = new LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new AMapLocation(location));
                }
                public void onStatusChanged(String p, int status, Bundle extras) {
                    listener.onStatusChanged(p, status, extras);
                }
                public void onProviderEnabled(String p) {
                    listener.onProviderEnabled(p);
                }
                public void onProviderDisabled(String p) {
                    listener.onProviderDisabled(p);
                }
            };
            forwards.put(listener, forward);
        }
        manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : forwards.values()) {
            manager.removeUpdates(forward);
        }
        forwards.clear();
    }

    public void destory() {
        destroy();
    }
}
