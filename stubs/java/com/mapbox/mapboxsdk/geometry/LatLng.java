package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for the Mapbox Android SDK's LatLng: a latitude and longitude in degrees.
 */
public class LatLng {

    /**
     * No accessors here; Mapbox's LatLng has getLatitude and getLongitude.
     */
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
