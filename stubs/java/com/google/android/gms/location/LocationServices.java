// Stand-in for Google Play services' LocationServices (play-services-location): the fused
// location provider. Here it hands on the fixes of Android's LocationManager (GPS and network
// providers), so a run sets the device's location through the LocationManager (under
// Robolectric, its ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocationServices {

    public static final Api<?> API = new Api<Object>();

    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedLocation();

    private LocationServices() {
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes each fix of the LocationManager to a fused-location listener.
     */
    private static final class Forwarder implements android.location.LocationListener {
        final LocationManager locationManager;
        final LocationListener listener;

        Forwarder(LocationManager locationManager, LocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }

    private static final class LocationManagerFusedLocation implements FusedLocationProviderApi {

        private final Map<LocationListener, Forwarder> forwarders = new ConcurrentHashMap<>();

        /**
         * Listens to the GPS and network providers on the main looper; a listener that was
         * already registered is registered again with the new request.
         */
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            LocationManager locationManager = getLocationManager(client);
            Forwarder forwarder = new Forwarder(locationManager, listener);
            forwarders.put(listener, forwarder);
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // LocationManager's minimum time comes from the fastest interval, not the
                    // interval. Fixes arrive on the main looper whatever thread calls; Play
                    // services uses the calling thread's looper.
                    locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                            request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Forwarder forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                forwarder.locationManager.removeUpdates(forwarder);
            }
        }

        /**
         * @return the newest last known fix of the GPS and network providers, or null.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = getLocationManager(client);
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
