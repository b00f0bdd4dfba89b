package com.amap.api.maps.model;

/** Stand-in for the AMap SDK's marker icon: the hue of a default marker. */
public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
