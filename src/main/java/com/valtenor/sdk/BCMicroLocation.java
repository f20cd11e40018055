package com.valtenor.sdk;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Where the device is at one moment: the sites it is in and the beacons ranged there, grouped by
 * site ID (beacons without a site under ""), with the time and the device's location.
 */
public class BCMicroLocation {

    private List<BCSite> sites;
    private Map<String, List<BCBeacon>> beaconsForSiteID;
    private Date timestamp;
    private Location location;

    public BCMicroLocation() {
        this.sites = new ArrayList<BCSite>();
        this.beaconsForSiteID = new HashMap<String, List<BCBeacon>>();
    }

    /**
     * Groups the beacons by their site ID; beacons without a site go under "".
     *
     * @param sites   the sites of the beacons.
     * @param beacons the beacons.
     */
    public BCMicroLocation(Set<BCSite> sites, List<BCBeacon> beacons) {
        this();
        // Copies the set into a list, so the sites hold no duplicates and keep the Set's iteration
        // order.
        this.sites.addAll(sites);
        for (BCBeacon beacon : beacons) {
            // A site whose ID is null is looked up under null, not "", so getBeaconsForSite never
            // finds these beacons.
            String siteID = beacon.getSiteID() == null ? "" : beacon.getSiteID();
            List<BCBeacon> beaconsOfSite = this.beaconsForSiteID.get(siteID);
            // The first beacon of a site creates its list, and later ones append to it in the
            // order given.
            if (beaconsOfSite == null) {
                beaconsOfSite = new ArrayList<BCBeacon>();
                this.beaconsForSiteID.put(siteID, beaconsOfSite);
            }
            beaconsOfSite.add(beacon);
        }
        // The time is taken after grouping. The no-argument constructor leaves it null.
        this.timestamp = new Date();
    }

    public List<BCSite> getSites() {
        return sites;
    }

    public void setSites(List<BCSite> sites) {
        this.sites = sites;
    }

    public Map<String, List<BCBeacon>> getBeaconsForSiteID() {
        return beaconsForSiteID;
    }

    public void setBeaconsForSiteID(Map<String, List<BCBeacon>> beaconsForSiteID) {
        this.beaconsForSiteID = beaconsForSiteID;
    }

    /**
     * The beacons of a site that have the given proximity. The site is matched by its ID, so a
     * copy of the site finds the same beacons.
     *
     * @return the matching beacons; empty when none of the site's beacons was ranged.
     */
    public List<BCBeacon> getBeaconsForSite(BCSite site, BCBeacon.BCProximity proximity) {
        // site must not be null.
        List<BCBeacon> beaconsOfSite = beaconsForSiteID.get(site.getSiteID());
        if (beaconsOfSite == null) {
            // Returns a new list on each call, so callers may add to it without changing the map.
            return new ArrayList<BCBeacon>();
        }
        return AdDataParser.filterBeaconsByProximity(beaconsOfSite, proximity);
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
