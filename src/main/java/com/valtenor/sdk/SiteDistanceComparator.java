/*
 * Orders BCSite objects by distance from an origin Location, nearest first when ascending; sites
 * without a location count as farthest, so they sort last ascending and first descending.
 */
package com.valtenor.sdk;

import android.location.Location;

import java.util.Comparator;

/**
* Sort sites by distance
*/
final class SiteDistanceComparator implements Comparator
{
    private final boolean ascending;
    private final Location origin;

    SiteDistanceComparator(boolean ascending, Location origin) {
        this.ascending = ascending;
        this.origin = origin;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        BCSite leftSite = (BCSite)lhs;
        BCSite rightSite = (BCSite)rhs;

        // Handle sites with no location data
        if (leftSite.getLocation() == null) {
            return (rightSite.getLocation() == null) ? 0 : ((this.ascending) ? 1 : -1);
        } else if (rightSite.getLocation() == null) {
            return (this.ascending) ? -1 : 1;
        }

        // With a null origin every pair of located sites compares equal, so only the
        // missing-location rule affects order; equal distances also return 0.
        if (this.origin != null) {
            if (leftSite.getLocation().distanceTo(this.origin) < rightSite.getLocation().distanceTo(this.origin)) {
                return (this.ascending) ? -1 : 1;
            } else if (leftSite.getLocation().distanceTo(this.origin) > rightSite.getLocation().distanceTo(this.origin)) {
                return (this.ascending) ? 1 : -1;
            }
        }

        return 0;
    }
}
