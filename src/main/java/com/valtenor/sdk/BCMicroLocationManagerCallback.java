package com.valtenor.sdk;

import java.util.List;

/**
 * Callback methods of {@link BCMicroLocationManager}: site entry and exit, nearby sites, ranged
 * beacons, micro-location updates and beacon visits.
 */
public interface BCMicroLocationManagerCallback {
    /**
     * The device entered a site.
     */
    void onDidEnterSite(BCSite site);

    /**
     * The device left a site.
     */
    void onDidExitSite(BCSite site);

    /**
     * The sites near the device's location changed.
     */
    void onDidUpdateNearbySites(List<BCSite> sites);

    /**
     * Beacons of a site being ranged were heard.
     */
    void onDidRangeBeaconsForSiteID(BCSite site, List<BCBeacon> beacons);

    /**
     * The micro-location changed: the list holds the previous and the new one, or only the new
     * one on the first update.
     */
    void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations);

    /**
     * A visit to a beacon began.
     */
    void onDidBeginVisitForBeacon(BCBeaconVisit beaconVisit, BCBeacon beacon);

    /**
     * A visit to a beacon ended.
     */
    void onDidEndVisitForBeacon(BCBeaconVisit beaconVisit, BCBeacon beacon);
}
