// Stand-in for Google Play services' LocationRequest (play-services-location): how often and
// after how much movement fused location updates are wanted. The stand-in FusedLocationApi hands
// the fastest interval and the smallest displacement to Android's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;
    private long fastestInterval;
    private int priority;
    private float smallestDisplacement;

    /**
     * Fields start at zero; Play services' defaults are a one-hour interval and balanced-power
     * priority.
     */
    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
