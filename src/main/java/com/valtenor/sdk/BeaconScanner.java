/*
 * Tracks signal readings in windows keyed by strings, and reports ranged beacons to a listener
 * about once per second from a background thread. recordSighting makes a key current and creates
 * its window, either merging the previous window's readings or dropping all windows after a gap of
 * over a minute. advanceKey closes the window, makes its key the previous one and prunes old
 * windows. Each tick, the ranging thread reads the current key or falls back to the previous one,
 * builds beacon copies with RSSI, distance and proximity from that window, and passes them sorted
 * to notifyBeaconsUpdated. The windows map is the shared state, guarded by synchronizing on it.
 */
package com.valtenor.sdk;

import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BeaconScanner {
    private Runnable rangeTask = new Runnable() {
        @Override
        public final void run() {
            // The loop ends when stop clears ranging or interrupts the thread; each pass ranges
            // one window and then sleeps out the rest of a 1000 ms tick.
            while (BeaconScanner.this.isRanging() && !Thread.currentThread().isInterrupted()) {
                long startTime = new Date().getTime();
                String key = BeaconScanner.this.getCurrentKey();
                // With no current key and no pending fallback, the previous window is ranged once
                // and its key is stored as pending. While that pending key stays set and no
                // current key arrives, later ticks skip ranging until recordSighting clears it.
                if (AdDataParser.isBlank(key) && AdDataParser.isBlank(BeaconScanner.this.getPendingKey())) {
                    key = BeaconScanner.this.getPreviousKey();
                    BeaconScanner.this.setPendingKey(key);
                }
                if (!AdDataParser.isBlank(key)) {
                    List<BCBeacon> list = new ArrayList<>();
                    synchronized (BeaconScanner.this.windows) {
                        RssiTracker rssiTracker = BeaconScanner.this.windows.get(key);
                        if (rssiTracker != null) {
                            for (String uuid : rssiTracker.rssiMap.keySet()) {
                                RssiStatistics rssiStatistics = rssiTracker.rssiMap.get(uuid);
                                BCBeacon beaconByUuid = BeaconScanner.this.manager.getBeaconByUuid(uuid);
                                if (beaconByUuid != null) {
                                    // Timestamps are set on the manager's own beacon, so
                                    // firstRangedAt persists across ticks and every copy carries
                                    // both times.
                                    beaconByUuid.setLastRangedAt(new Date());
                                    if (beaconByUuid.getFirstRangedAt() == null) {
                                        beaconByUuid.setFirstRangedAt(new Date());
                                    }
                                    BCBeacon copy = beaconByUuid.copy();
                                    // Only a negative rssi counts as a live reading; zero is the
                                    // untouched default in RssiStatistics.
                                    if (rssiStatistics.rssi < 0) {
                                        copy.setRSSI(rssiStatistics.rssi);
                                        // Measured power from BC advertising data is preferred and
                                        // Apple data is the fallback; with neither, the accuracy
                                        // is -1.
                                        Integer measuredPower = beaconByUuid.getMeasuredPowerAt1MeterFromBCAdData();
                                        if (measuredPower == null) {
                                            measuredPower = beaconByUuid.getMeasuredPowerAt1MeterFromAppleAdData();
                                        }
                                        copy.setAccuracy(measuredPower == null ? -1.0d : AdDataParser.estimateDistance(copy.getRSSI().intValue(), measuredPower.intValue()));
                                        double accuracy = copy.getAccuracy();
                                        // Above 0 and below 0.5 is immediate, 0.5 up to below 3 is
                                        // near, and above 3 is far; exactly 3.0 and the -1
                                        // no-power value fall to unknown.
                                        copy.setProximity(accuracy > 0.0d && accuracy < 0.5d ? BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE : accuracy >= 0.5d && accuracy < 3.0d ? BCBeacon.BCProximity.BC_PROXIMITY_NEAR : accuracy > 3.0d ? BCBeacon.BCProximity.BC_PROXIMITY_FAR : BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN);
                                        list.add(copy);
                                    } else if (!AdDataParser.isBlank(rssiTracker.address)) {
                                        // Walk back through up to three earlier windows looking for a recent reading
                                        RssiTracker earlierTracker = BeaconScanner.this.windows.get(rssiTracker.address);
                                        int i = 0;
                                        // A window whose stats for this uuid hold a non-negative
                                        // lastRssi, including the zero default, moves the walk one
                                        // step further back. The first earlier window with no
                                        // stats or a negative lastRssi adds the beacon as unknown
                                        // with RSSI 0. If the chain ends or three steps pass
                                        // first, the beacon is left out.
                                        while (earlierTracker != null && i < 3) {
                                            RssiStatistics earlierStatistics = earlierTracker.rssiMap.get(uuid);
                                            if (earlierStatistics != null && earlierStatistics.lastRssi >= 0) {
                                                earlierTracker = BeaconScanner.this.windows.get(earlierTracker.address);
                                                i++;
                                                continue;
                                            }
                                            copy.setRSSI(0);
                                            copy.setAccuracy(-1.0d);
                                            copy.setProximity(BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN);
                                            list.add(copy);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs outside the windows lock, on every tick that has a key, even when the
                    // list is empty.
                    BeaconScanner.this.callback.notifyBeaconsUpdated(AdDataParser.sortBeacons(list, true));
                }
                try {
                    // E.g. a pass of 300 ms sleeps 700 ms, while a pass of 1000 ms or more goes
                    // straight to the next tick.
                    long elapsed = new Date().getTime() - startTime;
                    if (1000 - elapsed > 0) {
                        Thread.sleep(1000 - elapsed);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop, since stop interrupts a
                    // sleeping thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    };
    private volatile String currentKey;
    RegionMonitorListener callback;
    BCBeaconManager manager;
    private volatile String pendingKey;
    private volatile String previousKey;
    private volatile Boolean ranging;
    /**
     * Static, so one ranging thread serves every instance; while a thread is stored, another
     * instance's start sets its own flag but starts no thread.
     */
    private static Thread rangerThread;
    /**
     * Window trackers keyed by window key; each tracker's address is looked up in this map to
     * reach an earlier window, forming the chain that the fallback walk and pruning follow.
     */
    Map<String, RssiTracker> windows;

    String getCurrentKey() {
        String key;
        synchronized (this.currentKey) {
            key = this.currentKey;
        }
        return key;
    }

    private void setCurrentKey(String key) {
        synchronized (this.currentKey) {
            this.currentKey = key;
        }
    }

    String getPreviousKey() {
        String key;
        synchronized (this.previousKey) {
            key = this.previousKey;
        }
        return key;
    }

    String getPendingKey() {
        String key;
        synchronized (this.pendingKey) {
            key = this.pendingKey;
        }
        return key;
    }

    void setPendingKey(String key) {
        synchronized (this.pendingKey) {
            this.pendingKey = key;
        }
    }

    boolean isRanging() {
        boolean booleanValue;
        synchronized (this.ranging) {
            booleanValue = this.ranging.booleanValue();
        }
        return booleanValue;
    }

    private void setRanging(boolean ranging) {
        synchronized (this.ranging) {
            this.ranging = ranging;
        }
    }

    public BeaconScanner(BCBeaconManager beaconManager, RegionMonitorListener regionMonitorListener) {
        this.callback = regionMonitorListener;
        this.currentKey = "";
        this.previousKey = "";
        this.pendingKey = "";
        this.ranging = false;
        this.manager = beaconManager;
        this.windows = new HashMap<>();
    }

    public final void start() {
        // Does nothing below API level 18 (JELLY_BEAN_MR2), where Android has no Bluetooth LE
        // scanning, or when ranging is already on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || isRanging()) {
            return;
        }
        setRanging(true);
        if (rangerThread == null) {
            rangerThread = new Thread(this.rangeTask, "mBeaconRangerThread");
            rangerThread.setPriority(Thread.MIN_PRIORITY);
            rangerThread.start();
        }
    }

    public final void stop() {
        if (isRanging()) {
            setRanging(false);
            if (rangerThread != null) {
                // The interrupt wakes a sleeping loop at once; clearing the flag alone would stop
                // it only at its next check.
                rangerThread.interrupt();
                rangerThread = null;
            }
        }
    }

    /**
     * Makes the key current and clears any pending fallback. A new window takes over the previous
     * window's readings by merge, unless the previous window was last seen more than 60000 ms (one
     * minute) before timeStamp, in which case all windows are dropped.
     */
    public final void recordSighting(String key, long timeStamp) {
        if (!AdDataParser.isBlank(key)) {
            setCurrentKey(key);
            setPendingKey("");
            synchronized (this.windows) {
                // A key that already has a window keeps it unchanged; a repeat sighting only
                // updates the current and pending keys.
                if (this.windows.get(key) == null) {
                    String previousWindowKey = getPreviousKey();
                    RssiTracker rssiTracker = new RssiTracker(key, previousWindowKey, new Date(timeStamp));
                    if (!AdDataParser.isBlank(previousWindowKey)) {
                        RssiTracker previousTracker = this.windows.get(previousWindowKey);
                        if (previousTracker != null && previousTracker.lastSeen != null) {
                            // E.g. a previous window last seen at 10000 with timeStamp 75000 gives
                            // 65000, over the limit, so the map is cleared and the new window is
                            // added without a merge.
                            if (timeStamp - previousTracker.lastSeen.getTime() > 60000) {
                                this.windows.clear();
                            } else {
                                rssiTracker.merge(previousTracker);
                            }
                        }
                    }
                    this.windows.put(key, rssiTracker);
                }
            }
        }
    }

    public final void advanceKey(String key, long timeStamp) {
        if (!AdDataParser.isBlank(key)) {
            synchronized (this.windows) {
                if (this.windows.get(key) != null) {
                    // This lastSeen is what recordSighting later compares against the one-minute
                    // limit.
                    this.windows.get(key).lastSeen = new Date(timeStamp);
                }
                synchronized (this.previousKey) {
                    this.previousKey = key;
                }
                // Clearing the current key lets the ranging thread fall back to this key as the
                // previous one.
                setCurrentKey("");
                RssiTracker tracker = this.windows.get(key);
                // Above five windows, follows the chain back from this key and removes the first
                // window whose address is blank or names a missing window, at most one per call.
                // E.g. with six windows chained F back to A and A's address blank, A is removed,
                // leaving five.
                while (tracker != null && this.windows.size() > 5) {
                    if (AdDataParser.isBlank(tracker.address)) {
                        this.windows.remove(tracker.identifier);
                        return;
                    } else if (this.windows.get(tracker.address) == null) {
                        this.windows.remove(tracker.identifier);
                        return;
                    } else {
                        tracker = this.windows.get(tracker.address);
                    }
                }
            }
        }
    }
}
