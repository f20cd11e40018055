/*
 * Tracks the device location for the SDK by combining the fused location provider from Google Play
 * services with the platform network and GPS providers. startUpdates must run first: it stores the
 * platform LocationManager, registers both platform listeners, builds the API client and starts
 * its connection. onConnected then requests fused updates and delivers the last known fix. Fused
 * fixes are cached in lastKnownLocation and forwarded to the LocationCallback, while the platform
 * listeners turn provider enable or disable events into authorization changes. stopUpdates undoes
 * these registrations and clears the stored client and manager, and a failed or suspended
 * connection is reported as an authorization change on the next successful connect.
 */
package com.valtenor.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class BCLocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * These read-write locks are static, so every instance of this class shares them, even though
     * the fields they guard belong to each instance.
     */
    private final static ReentrantReadWriteLock apiClientLock = new ReentrantReadWriteLock();
    private final static Lock apiClientReadLock = apiClientLock.readLock();
    private final static Lock apiClientWriteLock = apiClientLock.writeLock();
    /**
     * A separate lock pair guards locationManager, so reading the client and reading the manager
     * never wait on each other.
     */
    private final static ReentrantReadWriteLock locationManagerLock = new ReentrantReadWriteLock();
    private final static Lock locationManagerReadLock = locationManagerLock.readLock();
    private final static Lock locationManagerWriteLock = locationManagerLock.writeLock();
    /**
     * Assigned in startUpdates before connect() is called, because onConnected passes it to the
     * fused provider.
     */
    private LocationRequest locationRequest;
    private LocationManager locationManager;
    private LocationCallback locationCallback;
    /**
     * Starts as a placeholder built in the constructor and is replaced only by non-null fused
     * fixes.
     */
    private Location lastKnownLocation;
    private GoogleApiClient apiClient;
    /**
     * Boxed flag set to true by onConnectionSuspended and onConnectionFailed, and reset to false
     * in onConnected once the authorization change has been reported.
     */
    private Boolean connectionFailed;
    /**
     * Receives the fused updates requested in onConnected. A null fix is ignored; otherwise the
     * cache is updated before the callback runs, so a callback that calls getLastKnownLocation
     * already sees the new fix.
     */
    private LocationListener fusedLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                synchronized (lastKnownLocation) {
                    lastKnownLocation = location;
                }
                locationCallback.onLocationUpdate(location);
            }
        }


    };

    public final void onDistanceChanged(double distance) {

    }

    /**
     * Before the first fused fix this returns the constructor's placeholder, whose latitude and
     * longitude are both 0.
     */
    public final Location getLastKnownLocation() {
        synchronized (lastKnownLocation) {
            return lastKnownLocation;
        }
    }

    /**
     * @return the GoogleApiClient in thread safe way
     */
    private GoogleApiClient getApiClient() {
        apiClientReadLock.lock();
        try {
            return apiClient;
        } finally {
            apiClientReadLock.unlock();
        }
    }

    /**
     * store the GoogleApiClient in thread safe way
     *
     * @param apiClient the GoogleApiClient to store
     */
    private void setApiClient(GoogleApiClient apiClient) {
        apiClientWriteLock.lock();
        try {
            this.apiClient = apiClient;
        } finally {
            apiClientWriteLock.unlock();
        }
    }

    /**
     * @return the LocationManager in thread safe way
     */
    private LocationManager getLocationManager() {
        locationManagerReadLock.lock();
        try {
            return locationManager;
        } finally {
            locationManagerReadLock.unlock();
        }
    }

    /**
     * store the LocationManager in thread safe way
     *
     * @param locationManager the LocationManager to store
     */
    private void setLocationManager(LocationManager locationManager) {
        locationManagerWriteLock.lock();
        try {
            this.locationManager = locationManager;
        } finally {
            locationManagerWriteLock.unlock();
        }
    }

    /**
     * The platform listeners carry the provider enable and disable events to the callback as
     * authorization changes; the fixes they receive are only logged.
     */
    private android.location.LocationListener networkLocationListener = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d("BCLocationManager", "mNetworkLocationListener onLocationChanged");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            locationCallback.onAuthorizationChanged();
        }

        public void onProviderDisabled(String provider) {
            locationCallback.onAuthorizationChanged();
        }
    };

    /**
     * Works like networkLocationListener, but for the GPS provider.
     */
    private android.location.LocationListener gpsLocationListener = new android.location.LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.d("BCLocationManager", "mGPSLocationListener onLocationChanged");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            locationCallback.onAuthorizationChanged();
        }

        @Override
        public void onProviderDisabled(String provider) {
            locationCallback.onAuthorizationChanged();
        }
    };

    /**
     * @return the connectionFailed in thread safe way
     */
    private Boolean isConnectionFailed() {
        synchronized (connectionFailed) {
            return connectionFailed;
        }
    }

    /**
     * Store whether the connection to location service has failed, in thread safe way
     *
     * @param connectionFailed whether the connection to location service has failed
     */
    private void setConnectionFailed(Boolean connectionFailed) {
        synchronized (this.connectionFailed) {
            this.connectionFailed = connectionFailed;
        }
    }

    /**
     * A newly built Location has latitude and longitude 0, so the check passes and the cache
     * starts as an empty gps-provider placeholder.
     */
    public BCLocationManager(LocationCallback locationCallback) {
        connectionFailed = false;
        this.locationCallback = locationCallback;
        this.lastKnownLocation = new Location("network");
        if (lastKnownLocation.getLatitude() == 0 &&
                lastKnownLocation.getLongitude() == 0) {
            this.lastKnownLocation = new Location("gps");
        }
    }

    /**
     * Returns NOT_DETERMINED only when both the network and GPS providers are off. It reads the
     * stored manager, so startUpdates must have run first.
     */
    public final BCAuthorizationStatus getAuthorizationStatus() {
        boolean providerNetworkEnabled = getLocationManager().
                isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!providerNetworkEnabled && !getLocationManager().
                isProviderEnabled(LocationManager.GPS_PROVIDER))
            return BCAuthorizationStatus.NOT_DETERMINED;
        return BCAuthorizationStatus.AUTHORIZED;
    }

    /**
     * Returns false instead of reading a missing object when there is no service context, no
     * fine-location permission, no stored manager, or no enabled provider.
     */
    public final boolean isLocationEnabled() {
        LocationManager manager = getLocationManager();
        return ValteNorSDKService.getServiceContext() != null &&
                ValteNorSDKService.getServiceContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, ValteNorSDKService.getServiceContext().getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                manager != null &&
                (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public final void startUpdates(final Context context) {
        setLocationManager((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

        // Integer.MAX_VALUE as the minimum time and minimum distance means about 24.8 days and
        // about 2.1 million km between fixes, so these registrations serve mainly for provider
        // status events.
        getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Integer.MAX_VALUE, Integer.MAX_VALUE, networkLocationListener);
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, Integer.MAX_VALUE, Integer.MAX_VALUE, gpsLocationListener);

        // The client reports connect, suspend and failure back to this object through the
        // callbacks added here.
        setApiClient(new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build());

        locationRequest = new LocationRequest();
        // 300000 ms is 5 minutes and is used as both the normal and the fastest interval; with a
        // smallest displacement of 1000 m, a fix needs that much movement as well.
        locationRequest.setInterval(300000L);
        locationRequest.setFastestInterval(300000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setSmallestDisplacement(1000); // minimum distance in meters between updates

        // Connecting last ensures locationRequest is already built when onConnected uses it.
        getApiClient().connect();
    }

    public final void stopUpdates() {
        // Called with the client before it is cleared. The platform listeners registered in
        // startUpdates are removed here as well.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                getApiClient(), fusedLocationListener);
        getLocationManager().removeUpdates(networkLocationListener);
        getLocationManager().removeUpdates(gpsLocationListener);
        setLocationManager(null);
        // The client is disconnected before it is cleared, for the same reason.
        getApiClient().disconnect();
        setApiClient(null);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Requests fused updates with the request built in startUpdates, then seeds the cache from
        // the fused provider's last fix, which can be null right after connecting.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                getApiClient(), locationRequest, fusedLocationListener);
        Location fusedLocation = LocationServices.FusedLocationApi.getLastLocation(
                getApiClient());
        if (fusedLocation != null) {

            synchronized (lastKnownLocation) {
                lastKnownLocation = fusedLocation;
            }
            locationCallback.onLocationUpdate(fusedLocation);
        }

        // A failure or suspension since the last connection is reported once as an authorization
        // change, and then the flag is cleared.
        if (isConnectionFailed()) {
            locationCallback.onAuthorizationChanged();
            setConnectionFailed(false);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
        // Only the flag is set here; the change is reported the next time onConnected runs.
        setConnectionFailed(true);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        setConnectionFailed(true);
    }

    /**
     * getAuthorizationStatus uses NOT_DETERMINED when no location provider is enabled.
     */
    public enum BCAuthorizationStatus {
        AUTHORIZED, NOT_DETERMINED;
    }

}
