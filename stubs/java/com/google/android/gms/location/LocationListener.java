// Stand-in for Google Play services' fused-location LocationListener (play-services-location):
// receives the fixes requested through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
