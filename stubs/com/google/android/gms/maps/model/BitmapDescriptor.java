package com.google.android.gms.maps.model;

/** Stand-in for Google Play services' marker icon: the drawable resource it was made from. */
public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
