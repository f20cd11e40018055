// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location): the
// device's location, reached through LocationServices.FusedLocationApi. The real calls return a
// PendingResult that the callers ignore; here they return nothing.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    Location getLastLocation(GoogleApiClient client);
}
