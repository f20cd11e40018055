/*
 * Receives events from the site manager, visit tracker and location controller and turns them into
 * calls on one BCMicroLocationManager. Nearby-site refreshes go to the unforced change check, and
 * enter and exit go to the manager's state transitions. Ranging results update each site's
 * monitor, notify callbacks and rebuild the micro-location. Visit events are matched to known
 * beacons and forwarded. It reads the manager's package-private site manager, beacon manager and
 * callback map, and locks that map as the manager does.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MicroLocationEventHandler {

    /**
     * Fixed at construction; each handler serves the one manager that created it.
     */
    final BCMicroLocationManager manager;

    MicroLocationEventHandler(BCMicroLocationManager manager) {
        this.manager = manager;
    }

    public void onNearbySitesRefresh() {
        // Both refresh events use the unforced check, so callbacks hear only about real changes to
        // the nearby set.
        manager.fireDidUpdateNearbySitesIfNeeded(false);
    }

    public void onSitesRefreshRequested() {
        manager.fireDidUpdateNearbySitesIfNeeded(false);
    }

    public void onEnteredSite(BCSite site) {
        manager.enteredSite(site);
    }

    public void onExitedSite(BCSite site) {
        manager.exitedSite(site);
    }

    /**
     * For each reported site ID, stores its beacons on the monitor, treats the site as entered if
     * any beacon has a known proximity, and, when that monitor is ranging and the site is in
     * focus, reports the beacons to all callbacks. Example: {S: [b1 UNKNOWN, b2 NEAR]} stores both
     * beacons, finds b2 known and enters S; the micro-location is then rebuilt once at the end.
     */
    public void onBeaconsRanged(List<BCSite> sitesInFocus,
                                Map<String, List<BCBeacon>> rangedBeaconsForSiteID) {
        // Becomes false once any reported key is blank as AdDataParser.isBlank judges it.
        boolean noBlankSiteID = true;
        for (String siteID : rangedBeaconsForSiteID.keySet()) {
            noBlankSiteID = AdDataParser.isBlank(siteID) ? false : noBlankSiteID;
            BCSiteActivityMonitor siteActivityMonitor = manager.getSiteActivityMonitorForSiteID
                    (siteID);
            List<BCBeacon> rangedBeacons = rangedBeaconsForSiteID.get(siteID);
            siteActivityMonitor.setRangedBeacons(rangedBeacons);
            // Stays true when the list is empty or every proximity is UNKNOWN; only a false value
            // leads to enteredSite.
            boolean siteInRange = true;
            for (BCBeacon beacon : rangedBeacons) {
                if (beacon.getProximity() != BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN) {
                    siteInRange = false;
                    break;
                }
            }
            if (!siteInRange) {
                // enteredSite ignores a null site and repeated entries, so an unresolved ID or a
                // site already INSIDE produces no notification.
                manager.enteredSite(manager.mSiteManager.getSite(siteID));
            }
            if (siteActivityMonitor.isRangingBeacons()) {
                for (BCSite site : sitesInFocus) {
                    if (site.getSiteID().equals(siteID)) {
                        synchronized (manager.mMicroLocationManagerCallbacks) {
                            Iterator<BCMicroLocationManagerCallback> it
                                    =
                                    manager.mMicroLocationManagerCallbacks.keySet().iterator();
                            while (it.hasNext()) {
                                BCMicroLocationManagerCallback managerCallback = it.next();
                                if (managerCallback != null) {
                                    managerCallback.onDidRangeBeaconsForSiteID(site,
                                            rangedBeacons);
                                } else {
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clear the beacons kept under the empty site ID when none were reported for it
        if (noBlankSiteID) {
            BCSiteActivityMonitor siteActivityMonitor = manager.getSiteActivityMonitorForSiteID
                    ("");
            if (siteActivityMonitor != null) {
                siteActivityMonitor.setRangedBeacons(new ArrayList<BCBeacon>());
            }
        }
        manager.updateMicroLocation();
    }

    public void onBeaconVisitsBegan(List<BCBeaconVisit> beaconVisits) {
        // Each visit is matched first by Bluetooth address when one is given, then by the key
        // built from proximity UUID, major and minor; a visit matching no known beacon is dropped
        // without notice.
        for (BCBeaconVisit beaconVisit : beaconVisits) {
            BCBeacon beacon = null;
            if (!AdDataParser.isBlank(beaconVisit.getBluetoothAddress())) {
                beacon = manager.mBeaconManager.getBeaconByBluetoothAddress(beaconVisit
                        .getBluetoothAddress());
            }
            if (beacon == null) {
                String iBeaconKey = AdDataParser.buildBeaconKey(beaconVisit
                                .getProximityUUIDString(), beaconVisit.getMajor(),
                        beaconVisit.getMinor());
                beacon = manager.mBeaconManager.getBeaconByIBeaconKey(iBeaconKey);
            }
            if (beacon != null) {
                synchronized (manager.mMicroLocationManagerCallbacks) {
                    Iterator<BCMicroLocationManagerCallback> it = manager
                            .mMicroLocationManagerCallbacks.keySet()
                            .iterator();
                    while (it.hasNext()) {
                        BCMicroLocationManagerCallback managerCallback = it.next();
                        if (managerCallback != null) {
                            managerCallback.onDidBeginVisitForBeacon(beaconVisit, beacon);
                        } else {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    public void onBeaconVisitsEnded(List<BCBeaconVisit> beaconVisits) {
        // Same beacon lookup as onBeaconVisitsBegan, delivering end-of-visit events instead.
        for (BCBeaconVisit beaconVisit : beaconVisits) {
            BCBeacon beacon = null;
            if (!AdDataParser.isBlank(beaconVisit.getBluetoothAddress())) {
                beacon = manager.mBeaconManager.getBeaconByBluetoothAddress(beaconVisit
                        .getBluetoothAddress());
            }
            if (beacon == null) {
                String iBeaconKey = AdDataParser.buildBeaconKey(beaconVisit
                                .getProximityUUIDString(), beaconVisit.getMajor(),
                        beaconVisit.getMinor());
                beacon = manager.mBeaconManager.getBeaconByIBeaconKey(iBeaconKey);
            }
            if (beacon != null) {
                synchronized (manager.mMicroLocationManagerCallbacks) {
                    Iterator<BCMicroLocationManagerCallback> it = manager
                            .mMicroLocationManagerCallbacks.keySet()
                            .iterator();
                    while (it.hasNext()) {
                        BCMicroLocationManagerCallback managerCallback = it.next();
                        if (managerCallback != null) {
                            managerCallback.onDidEndVisitForBeacon(beaconVisit, beacon);
                        } else {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    public void onMicroLocationUpdate() {
        // Rebuilds and delivers the micro-location from the current monitor state.
        manager.updateMicroLocation();
    }

}
