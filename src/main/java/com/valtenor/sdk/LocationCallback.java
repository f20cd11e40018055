/*
 * Handles location events for a LocationController. Each location update queues a nearby-site
 * lookup in storage, then notifies the controller's listener. Each authorization change starts or
 * stops beacon monitoring, depending on whether location is available.
 */
package com.valtenor.sdk;

import android.location.Location;
import android.util.Log;

class LocationCallback {

    final LocationController outer;

    LocationCallback(LocationController oc) {
        this.outer = oc;
    }

    public void onLocationUpdate(Location location) {
        try {
            ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueSitesNearby(location);

            if (outer.listener != null) {
                outer.listener.onMicroLocationUpdate();
            }
        } catch (Exception e) {
            // Any failure is logged instead of being thrown back to the caller.
            Log.e ("BCLocationManagerClient", e.toString());
        }
    }

    public void onAuthorizationChanged() {
        // update the beacon manager
        if (LocationController.isAvailable()) {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().startMonitoring();
        } else {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().stopMonitoring();
        }
    }
}
