package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the AMap SDK's location listener: an Android LocationListener that also takes AMapLocation fixes. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
