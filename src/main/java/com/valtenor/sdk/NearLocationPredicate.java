/*
 * Matches a BCSite whose location is within radius meters of the given Location by distanceTo; a
 * site without a location never matches, and a distance equal to the radius matches.
 */
package com.valtenor.sdk;

import android.location.Location;

/**
 * Filter by sites near a specific location
 */
final class NearLocationPredicate implements BCPredicate {
    private final Location location;
    private final double radius;

    NearLocationPredicate(Location location, double radius) {
        this.location = location;
        this.radius = radius;
    }

    @Override
    public boolean apply(Object object) {
        BCSite site = (BCSite)object;
        return (site.getLocation() != null && site.getLocation().distanceTo(this.location) <= this.radius);
    }
}
