/*
 * Matches a BCBeacon whose site ID equals the given one; a beacon with no site ID never matches,
 * even when the given ID is null.
 */
package com.valtenor.sdk;

/**
 * Check if beacon is in a site
 */
final class SiteIdPredicate implements BCPredicate {
    private final String siteId;

    SiteIdPredicate(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public boolean apply(Object o) {
        BCBeacon beacon = (BCBeacon) o;
        if (beacon.getSiteID() == null) return false;
        return beacon.getSiteID().equals(siteId);
    }
}
