package com.zalbeza.rover.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location provider state.
 */
public class LocationUtils {

    /** True when the GPS or the network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * An app cannot switch location on by itself; only the user can, in the system settings. So
     * nothing is changed here, and the result says whether location is on.
     */
    public static boolean enableLocation(Context context, boolean enable) {
        return isLocationEnabled(context);
    }
}
