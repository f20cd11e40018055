package com.valtenor.sdk;

import android.content.Context;
import android.location.Location;

/** Provides a subset of methods for interacting with location services */
class LocationController {
    private LocationCallback callback;
    /**
     * Static, so every new controller replaces the manager that the static methods below use;
     * those methods need at least one controller to have been built.
     */
    private static BCLocationManager locationManager;
    private Boolean running;

    MicroLocationEventHandler listener;

    /**
     * Locks on the current Boolean value; setRunning swaps that object, so a later caller may lock
     * a different object.
     */
    private boolean isRunning() { synchronized (running) { return running; } }
    private void setRunning(boolean running) { synchronized (this.running) { this.running = running;} }

    //// Constructor ////

    public LocationController() {
        // The callback keeps a reference back to this controller so it can reach the listener.
        callback = new LocationCallback(this);
        locationManager = new BCLocationManager(callback);
        running = false;
    }

    //// Location API ////

    /** Set the delegate that should be notified when micro-location events occur. */
    public final void setListener(MicroLocationEventHandler listener) {
        this.listener = listener;
    }

    /** Get the current authorization status for the app to use location services */
    public static BCLocationManager.BCAuthorizationStatus getAuthorizationStatus() {
        return locationManager.getAuthorizationStatus();
    }

    /** Returns true if the app is authorized to use location services */
    public static boolean isAuthorized() {
        return (locationManager.getAuthorizationStatus() ==
                BCLocationManager.BCAuthorizationStatus.AUTHORIZED);
    }

    /** Returns true if the user has device location services enabled */
    public static boolean isLocationServiceEnabled() {
        return locationManager.isLocationEnabled();
    }

    /** Return the last known location from location services */
    public static Location getLastLocation() {
        return locationManager.getLastKnownLocation();
    }

    /**
     * Start location updates.
     */
    public final void start(Context c) {
        // Guarded so repeated starts do not register for updates twice.
        if (!isRunning()) {
            locationManager.startUpdates(c);
            setRunning(true);
        }
    }

    /** Stop location updates */
    public final void stop() {
        // Only stops updates when start has run, so a stop without a start does nothing.
        if (isRunning()) {
            locationManager.stopUpdates();
            setRunning(false);
        }
    }

    /** Returns true if device location services are enabled and authorized. */
    public static boolean isAvailable() {
        return locationManager.isLocationEnabled() && locationManager.getAuthorizationStatus() == BCLocationManager.BCAuthorizationStatus.AUTHORIZED;
    }


}
