package com.amap.api.maps;

import android.location.Location;

/** Stand-in for the AMap SDK's location source: what the map activates to get the user's location. */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
