package com.amap.api.maps.model;

/** Stand-in for the AMap SDK's marker icon factory. */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
