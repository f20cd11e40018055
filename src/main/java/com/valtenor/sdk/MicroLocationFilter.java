package com.valtenor.sdk;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds a {@link BCMicroLocation} with the {@link BCSite}s of all filtered {@link BCBeacon}s
 * and the {@link BCBeacon}s themselves.
 *
 */
final class MicroLocationFilter {

    BCTrigger trigger;
    Date firstSeen;
    Date lastSeen;
    int count = 0;

    public MicroLocationFilter() {
    }

    static BCMicroLocation createMicroLocation(BCEventFilterContext context) {
        // A HashSet collapses beacons that share a site into one entry, and beacons whose site
        // lookup returns null are skipped.
        Set<BCSite> sites = new HashSet<>();
        for (BCBeacon beacon : context.getBeaconsToFilter()) {
            BCSite site = context.getSiteForSiteID(beacon.getSiteID());
            if(site != null)
                sites.add(site);
        }

        // The beacon list is passed as given, including beacons that have no known site.
        return new BCMicroLocation(sites, context.getBeaconsToFilter());
    }
}
