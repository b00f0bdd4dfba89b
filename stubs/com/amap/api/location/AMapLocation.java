package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap SDK's location fix: an Android Location copied from the fix Android reports. */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
