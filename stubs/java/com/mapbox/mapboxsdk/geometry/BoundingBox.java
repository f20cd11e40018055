package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for the Mapbox Android SDK's BoundingBox: the area between a north-east and a
 * south-west corner.
 */
public class BoundingBox {

    private final LatLng northEast;
    private final LatLng southWest;

    public BoundingBox(LatLng northEast, LatLng southWest) {
        this.northEast = northEast;
        this.southWest = southWest;
    }

}
