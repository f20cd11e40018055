/*
 * Forwards region and ranging callbacks into BCBeaconManager. Region requests are rebuilt as new
 * regions with entry, exit and display notifications turned on, then registered through addRegion,
 * but only while scanning is enabled. Ranging results trigger per-site syncs and are passed on to
 * up to three listeners.
 */
package com.valtenor.sdk;

import java.util.List;

class RegionMonitorListener {
    final BCBeaconManager manager;

    RegionMonitorListener(BCBeaconManager manager) {
        this.manager = manager;
    }

    /**
     * Copies only the UUID, major, minor and identifier; the caller's region is left unchanged. A
     * minor without a major is dropped. While scanning is disabled, the request is silently
     * ignored.
     */
    public void monitorRegion(BCBeaconRegion region) {
        if (this.manager.isScanEnabled()) {
            if (region.getMajor() != null && region.getMinor() != null) {
                region = new BCBeaconRegion(region.getProximityUUIDString(), region.getMajor(), region.getMinor(), region.getIdentifier());
            } else if (region.getMajor() != null) {
                region = new BCBeaconRegion(region.getProximityUUIDString(), region.getMajor(), region.getIdentifier());
            } else {
                region = new BCBeaconRegion(region.getProximityUUIDString(), region.getIdentifier());
            }
            region.setNotifyOnEntry(true);
            region.setNotifyOnExit(true);
            region.setNotifyEntryStateOnDisplay(true);

            this.manager.addRegion(region);
        }
    }

    /**
     * Applies the same rebuild to each element of the list.
     */
    public void monitorRegions(List<BCBeaconRegion> regions) {
        if (this.manager.isScanEnabled()) {
            for (BCBeaconRegion region : regions) {
                if (region.getMajor() != null && region.getMinor() != null) {
                    region = new BCBeaconRegion(region.getProximityUUIDString(), region.getMajor(), region.getMinor(), region.getIdentifier());
                } else if (region.getMajor() != null) {
                    region = new BCBeaconRegion(region.getProximityUUIDString(), region.getMajor(), region.getIdentifier());
                } else {
                    region = new BCBeaconRegion(region.getProximityUUIDString(), region.getIdentifier());
                }
                region.setNotifyOnEntry(true);
                region.setNotifyOnExit(true);
                region.setNotifyEntryStateOnDisplay(true);

                this.manager.addRegion(region);
            }
        }
    }

    /**
     * A site sync is requested for each selected beacon that has a site id, so one site can be
     * requested more than once. Listeners receive the whole list, not only the selected beacons.
     */
    public void notifyBeaconsUpdated(List<BCBeacon> beacons) {
        List<BCBeacon> changedBeacons = AdDataParser.filterByFlag(beacons, true);
        for (BCBeacon nextBeacon : changedBeacons) {
            if (!AdDataParser.isBlank(nextBeacon.getSiteID())) {
                this.manager.syncBeaconData(nextBeacon.getSiteID(), null, null);
            }
        }

        if (this.manager.siteListener != null)
            this.manager.siteListener.onBeaconsRanged(beacons);
        if (this.manager.eventListener != null)
            this.manager.eventListener.onBeaconsRanged(beacons);
        if (this.manager.beaconUpdateListener != null)
            this.manager.beaconUpdateListener.onBeaconsRanged(beacons);
    }
}
