/*
 * Turns each round of ranged beacons into beacon visits. A visit begins when a beacon with a
 * serial number and a known proximity is first seen, and every later sighting updates it. It ends
 * after seven rounds in a row without the beacon or 40 seconds without ranging. Open visits live
 * in activeVisits, keyed by serial number. Ended visits go to the upload manager and, like new
 * ones, are saved through visitStore. The service callback restores recent visits on start, queues
 * unposted ones again, and tracks the foreground state used to flag visits that begin or end in
 * the background.
 */
package com.valtenor.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records {@link BCBeaconVisit} objects and sends them to the server. Manges beacon tracking.
 */
class BeaconVisitTracker {

/**
 * Visits being tracked, keyed by beacon serial number. Ended visits stay here, no longer marked as
 * visiting, until 40 seconds pass since their last ranging, so a beacon seen again in that window
 * resumes the same visit.
 */
Map<String, BCBeaconVisit> activeVisits;
/**
 * Consecutive ranging rounds in which a currently visited beacon was absent, keyed by serial
 * number; reset to 0 when the beacon is seen or its visit expires.
 */
Map<String, Integer> missedScanCounts;
IdentityProvider sessionInfo;
BeaconStore visitStore;
LocationController locationProvider;
MicroLocationEventHandler listener;
private UploadOperationManager uploadManager;
private BCBeaconManager beaconManager;
private BeaconScanHandler beaconScanCallback = new BeaconScanHandler();
/**
 * Gate for onBeaconsRanged; it starts false, so no visits are made until setActive(true) is
 * called.
 */
private volatile Boolean active;

final boolean isActive() {
    synchronized (active) {
        return active;
    }
}

public final void setActive(final boolean active) {
    synchronized (this.active) {
        this.active = active;
    }
}

final boolean isInForeground() {
    synchronized (inForeground) {
        return inForeground;
    }
}

private void setInForeground(final boolean inForeground) {
    synchronized (this.inForeground) {
        this.inForeground = inForeground;
    }
}

/**
 * Starts true and is flipped by the service's background and foreground callbacks; its negation is
 * copied into the began-in-background and ended-in-background flags.
 */
private volatile Boolean inForeground;

/**
 * All collaborators come from the ServiceLocator singleton, and the tracker registers for service
 * events and as the beacon manager's ranging listener, so building it starts callbacks at once.
 */
public BeaconVisitTracker() {

    active = false;
    activeVisits = new ConcurrentHashMap<>();
    missedScanCounts = new ConcurrentHashMap<>();
    sessionInfo = ServiceLocator.SingletonHolder.INSTANCE.getIdentityProvider();
    uploadManager = ServiceLocator.SingletonHolder.INSTANCE.getPreferences();
    locationProvider = ServiceLocator.SingletonHolder.INSTANCE.getNetwork();
    visitStore = ServiceLocator.SingletonHolder.INSTANCE.getScheduler();
    inForeground = true;
    ValteNorSDKService.registerValteNorSDKServiceCallback(getClass().getName(), serviceCallback);

    beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
    beaconManager.setBeaconUpdateListener(beaconScanCallback);

    //Housekeeping
    visitStore.deleteBeaconVisitsBefore(DateUtils.getPreviousMonthStart());
}

public final void setListener(final MicroLocationEventHandler listener) {
    this.listener = listener;
}

/**
 * Closes each visit at its last ranging time rather than now, so the recorded end is the last
 * sighting; each visit is queued for upload before the whole list is saved in one call.
 */
private void endVisits(final List<BCBeaconVisit> visits) {
    for (final BCBeaconVisit visit : visits) {
        visit.setIsCurrentlyVisiting(false);
        visit.setEndedAt(visit.getLastRangedAt());
        visit.setEndedInBackground(!isInForeground());
        uploadManager.addBeaconVisit(visit);

    }
    visitStore.saveBeaconVisits(visits);
}

/**
 * Reacts to service lifecycle events; only the start, background and foreground callbacks do
 * anything here.
 */
private IValteNorSDKServiceCallback serviceCallback = new IValteNorSDKServiceCallback() {
    @Override
    public void onDidStartService() {
        // restore beacon visits that are still open or were ranged recently
        List<BCBeaconVisit> ended_visits = BCBeaconVisit.getStoredVisitsForSelection("endedAt is null or (lastRangedAt > ? and endedAt is not null) order by lastRangedAt asc", new String[]{Long.valueOf(new Date().getTime() - 40000L).toString()});
        // Rows come oldest first by lastRangedAt, so when two rows share a serial number the later
        // put keeps the most recently ranged one; the 40000 ms cutoff matches the expiry window in
        // onBeaconsRanged.
        for (final BCBeaconVisit visit : ended_visits) {
            if (visit.getSerialNumber() != null) {
                if (visit.getEndedAt() != null) {
                    visit.setIsCurrentlyVisiting(true);
                }
                activeVisits.put(visit.getSerialNumber(), visit);
            }
        }

        // pending beacon visits
        List<BCBeaconVisit> unposted_visits = BCBeaconVisit.getStoredVisitsForSelection("(endedAt is not null and lastRangedAt is null) or endedAt > lastPostedAt", null);
        // Picks visits that ended without any ranging time or ended after their last post and
        // queues each for upload again; rows with no serial number are skipped here too.
        for (final BCBeaconVisit visit : unposted_visits) {
            if (visit.getSerialNumber() != null) {
                uploadManager.addBeaconVisit(visit);
            }
        }
    }

    @Override
    public void onDidEnterASite() {

    }

    @Override
    public void onDidExitAllSites() {

    }

    @Override
    public void onDidEnterBackground() {
        setInForeground(false);
    }

    @Override
    public void onDidEnterForeground() {
        setInForeground(true);
        // Prunes visits from before the previous month's start on each return to foreground, as
        // the constructor does once.
        visitStore.deleteBeaconVisitsBefore(DateUtils.getPreviousMonthStart());
    }

    @Override
    public void onDidStopService() {

    }

    @Override
    public void onDidFailWithError(final BCError error) {

    }

    @Override
    public void onScanResult(final String scanResult) {

    }

    @Override
    public void onScanStart(final String scanID, final long timestamp) {

    }

    @Override
    public void onScanStop(final String scanID, final long timestamp) {

    }
};

class BeaconScanHandler {
    /**
     * Works in three steps: begin or update visits for the beacons in this round, save and report
     * new visits, then end visits that expired or were missed too often and drop expired ones.
     * Listener callbacks get the lists even when they are empty.
     */
    public void onBeaconsRanged(final List<BCBeacon> beacons) {
        if (isActive()) {
            final Date nowDate = new Date();

            final List<BCBeaconVisit> beginVisits = new ArrayList<BCBeaconVisit>();
            //termporately keeps all currently ranged beacons
            final Map<String, BCBeacon> scannedBeacons = new HashMap<>();
            // check for beacon visits that have begun or have resumed
            for (final BCBeacon beacon : beacons) {
                final BCBeacon.BCProximity scannedBeaconProx = beacon.getProximity();
                final BCBeaconVisit activeVisit = activeVisits.get(beacon.getSerialNumber());

                if (activeVisit != null) {
                    // for visits that have resumed
                    if (!activeVisit.isCurrentlyVisiting()) {
                        // A visit ended by missed scans but not yet expired is reopened and saved,
                        // so its record is reused instead of a new visit starting.
                        activeVisit.setIsCurrentlyVisiting(true);
                        visitStore.saveBeaconVisit(activeVisit);
                        Log.d("BCVisitTracker", "did resume beacon visit " + activeVisit.getSerialNumber());
                    }

                    activeVisit.setVerificationStatusID(beacon.getVerificationStatus().getValue());

                    if (beacon.getBeaconMode() != null) {
                        activeVisit.setBeaconModeID(beacon.getBeaconMode().getBeaconModeID());
                    }

                    // check for cDist
                    if (beacon.getAccuracy() > -0.5) {
                        // Accuracy must be above -0.5 to count, and a smaller value becomes the
                        // closest distance; for example, a stored 2.3 and a new 1.8 give cDist
                        // 1.8, with now as the closest time and this RSSI.
                        if (activeVisit.getCDist() == null || beacon.getAccuracy() < activeVisit.getCDist()) {
                            activeVisit.setCDist(beacon.getAccuracy());
                            activeVisit.setDeviceWasClosestAt(nowDate);
                            activeVisit.setRSSIWhenDeviceWasClosest(beacon.getRSSI());
                        }
                    }

                    // check for cProx
                    if (scannedBeaconProx.getVaue() < activeVisit.getCProx().getVaue() &&
                            scannedBeaconProx != BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN) {
                        // A proximity value lower than the stored one, other than unknown, starts
                        // a new closest-proximity span at now and clears its exit time.
                        activeVisit.setEnteredCProxAt(nowDate);
                        activeVisit.setExitedCProxAt(null);
                        activeVisit.setCProx(scannedBeaconProx);
                        activeVisit.setRSSIWhenCProxEntered(beacon.getRSSI());

                    } else if (activeVisit.getExitedCProxAt() == null &&
                            (scannedBeaconProx.getVaue() > activeVisit.getCProx().getVaue() ||
                                    scannedBeaconProx == BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN)) {
                        // The exit is stamped only once per span. Once exitedCProxAt is set,
                        // further higher or unknown readings leave it alone until a lower value
                        // starts a new span.
                        activeVisit.setExitedCProxAt(nowDate);
                        activeVisit.setRSSIWhenCProxExited(beacon.getRSSI());
                    }
                }
                // for new visits
                else if (scannedBeaconProx != BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN && beacon.getSerialNumber() != null) {
                    // Beacons with unknown proximity or no serial number never start a visit.
                    final Date beganAt = new Date();
                    final String version = beacon.getStringFromValteNorAdDataForKey("BC_VALTENOR_AD_DATA_VERSION_KEY");
                    String firmwareVersion = beacon.getStringFromValteNorAdDataForKey("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY");
                    String batteryLevel = beacon.getStringFromValteNorAdDataForKey("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY");

                    BCBeaconVisit newVisit = new BCBeaconVisit();
                    newVisit.setBeaconVisitID(UUID.randomUUID().toString());
                    newVisit.setProximityUUIDString(beacon.getProximityUUIDString());
                    newVisit.setBluetoothAddress(beacon.getBluetoothAddress());
                    newVisit.setMajor(beacon.getMajor());
                    newVisit.setMinor(beacon.getMinor());
                    newVisit.setVersion(version);
                    newVisit.setSerialNumber(beacon.getSerialNumber());
                    newVisit.setSDKVersion("1.10.0");
                    newVisit.setFirmwareVersion(firmwareVersion);
                    // Battery level is stored only when the ad data holds a non-blank value.
                    if (!AdDataParser.isBlank(batteryLevel)) {
                        newVisit.setBatteryLevel(Integer.parseInt(batteryLevel));
                    }
                    newVisit.setSiteID(beacon.getSiteID());
                    newVisit.setLocation(locationProvider.getLastLocation());
                    newVisit.setDeviceUUID(sessionInfo.getDeviceIdentifier());
                    newVisit.setSessionUUID(sessionInfo.getUuid());
                    newVisit.setBeganAt(beganAt);
                    newVisit.setRSSIWhenVisitBegan(beacon.getRSSI());
                    newVisit.setRSSIWhenVisitEnded(null);
                    newVisit.setCProx(beacon.getProximity());
                    newVisit.setEnteredCProxAt(beganAt);
                    newVisit.setRSSIWhenCProxEntered(beacon.getRSSI());
                    newVisit.setExitedCProxAt(null);
                    newVisit.setRSSIWhenCProxExited(null);
                    newVisit.setDeviceWasClosestAt(beganAt);
                    newVisit.setCDist(beacon.getAccuracy());
                    newVisit.setRSSIWhenDeviceWasClosest(beacon.getRSSI());
                    // lastRangedAt comes from the beacon, not from beganAt, and the 40 second
                    // expiry is measured against it.
                    newVisit.setLastRangedAt(beacon.getLastRangedAt());
                    newVisit.setEndedAt(null);
                    newVisit.setBeganInBackground(!isInForeground());
                    if (beacon.getBeaconMode() != null) {
                        newVisit.setBeaconModeID(beacon.getBeaconMode().getBeaconModeID());
                    }
                    newVisit.setIsCurrentlyVisiting(true);
                    // Visits are keyed by serial number, so a second beacon with the same serial
                    // in one round finds this visit and updates it rather than beginning another.
                    activeVisits.put(newVisit.getSerialNumber(), newVisit);
                    beginVisits.add(newVisit);
                    Log.d("BCVisitTracker", "did begin beacon visit " + newVisit.getSerialNumber());
                }
                // Only beacons with a serial number are recorded as seen, since visits are matched
                // by serial below.
                if (beacon.getSerialNumber() != null) {
                    //put scanned beacons into scannedbeacns map
                    scannedBeacons.put(beacon.getSerialNumber(), beacon);
                }
            }
            // save any beginning visits
            if (beginVisits.size() > 0) {
                visitStore.saveBeaconVisits(beginVisits);
            }

            // trigger delegate method for beginning visits
            if (listener != null) {
                listener.onBeaconVisitsBegan(beginVisits);
            }
            // check for visits that have ended
            final List<BCBeaconVisit> endVisits = new ArrayList<BCBeaconVisit>();
            final List<String> cleanKeys = new ArrayList<String>();
            for (final BCBeaconVisit visit : activeVisits.values()) {
                // Expired means more than 40000 ms since the last ranging, for example last ranged
                // 41 s ago. Such a visit is ended if still open and is removed from activeVisits
                // either way.
                boolean visitHasExpired = (new Date().getTime() - visit.getLastRangedAt().getTime()) > 40000L;
                if (visitHasExpired) {
                    if (visit.isCurrentlyVisiting()) {
                        endVisits.add(visit);
                        Log.d("BCVisitTracker", "did end beacon visit " + visit.getSerialNumber());
                    }
                    cleanKeys.add(visit.getSerialNumber());
                    // reset the missed scan count
                    missedScanCounts.put(visit.getSerialNumber(), 0);
                } else {
                    if (visit.isCurrentlyVisiting()) {
                        BCBeacon activeBeacon = scannedBeacons.get(visit.getSerialNumber());
                        // active visit wasn't scanned this round
                        if (activeBeacon == null) {
                            // Counts rounds missed in a row: absent from seven consecutive rounds
                            // gives counts 1 to 7, and at 7 the visit ends. It then stays in
                            // activeVisits, not visiting, so its count is no longer raised.
                            final Integer missedScansCount = missedScanCounts.get(visit.getSerialNumber());
                            Integer numMissedScans = 1;
                            if (missedScansCount != null) {
                                numMissedScans += missedScansCount;
                            }
                            missedScanCounts.put(visit.getSerialNumber(), numMissedScans);

                            if (numMissedScans > 6) {
                                endVisits.add(visit);
                                Log.d("BCVisitTracker", "did end beacon visit " + visit.getSerialNumber());
                            }
                        } else {    // beacon scanned
                            // A sighting refreshes the ranging time that drives expiry and sets
                            // where the visit would end, and it clears the miss count.
                            visit.setLastRangedAt(activeBeacon.getLastRangedAt());
                            visit.setEndedInBackground(!isInForeground());
                            missedScanCounts.put(visit.getSerialNumber(), 0);
                        }
                    }
                }
            }
            // Ended visits are saved and queued for upload before expired keys leave activeVisits.
            endVisits(endVisits);
            // clean up
            for (final String key : cleanKeys) {
                activeVisits.remove(key);
                Log.d("BCVisitTracker", "did expire beacon visit " + key);
            }
            if (listener != null) {
                // Reports the visits ended this round, including those ended by missed scans that
                // remain in activeVisits.
                listener.onBeaconVisitsEnded(endVisits);
            }
        }
    }
}
}
