/*
 * Runs four background worker loops that each drain their own queue of BCOperation downloads:
 * beacons, sites, beacon regions, and a slower long-operation queue. The queue* methods build
 * LocationOperation or BCGetObjectsRequestOperation requests with a resource path and optional URL
 * parameters, skipping requests that are already pending, and add nothing while the network is
 * reported unavailable. A worker whose busy flag is clear polls one READY operation, marks the
 * lane busy, sets it EXECUTING and hands it to dispatchResult together with the controller bridge
 * and the callback listener. The controller can move an operation into the long queue as paused,
 * and the callback caches downloaded records through managers from ServiceLocator and then clears
 * the matching busy flag on the manager returned by getStorage(). start() must run before queued
 * work is picked up, and stop() ends the loops and calls execute() on every queued and current
 * operation.
 */
package com.valtenor.sdk;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.valtenor.sdk.BCOperation.BCOperationState;
import com.valtenor.sdk.BCOperation.BCOperationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class DownloadOperationManager {

    public static double getSearchRadius() {
        return 125.000000000;
    }

    /**
     * The thread slots are static, so every instance shares them; start() creates a thread only
     * when its slot is null, and stop() interrupts the thread and nulls the slot.
     */
    private static Thread siteThread;
    private static Thread beaconThread;
    private static Thread beaconRegionThread;
    private static Thread longOperationThread;

    /**
     * Guarded by locationLock, and written only from the success callback for nearby-site results,
     * after those sites have been cached.
     */
    private static Location lastLocation;

    /**
     * These hold the operation each lane last polled; they start as EmptyOperation and workers
     * only assign non-null polled items, so they are never null; volatile lets the dedup checks on
     * caller threads see the latest assignment.
     */
    private volatile BCOperation currentBeaconOperation;
    private volatile BCOperation currentSiteOperation;
    private volatile BCOperation currentBeaconRegionOperation;
    private volatile BCOperation currentLongOperation;

    /**
     * Each running flag is the loop condition of one worker: start() sets it true, stop() sets it
     * false, and the loop ends at its next check.
     */
    private volatile Boolean beaconRunning;
    private volatile Boolean siteRunning;
    private volatile Boolean beaconRegionRunning;
    private volatile Boolean longRunning;

    /**
     * While a busy flag is true its worker skips polling, which keeps each lane to one dispatched
     * operation at a time; workers set it before dispatch, and the controller, the callback or
     * stop() clears it.
     */
    private volatile Boolean beaconBusy;
    private volatile Boolean siteBusy;
    private volatile Boolean beaconRegionBusy;
    private volatile Boolean longBusy;

    /**
     * All four are ConcurrentLinkedQueue instances, so caller threads can add while workers poll,
     * and the dedup scans iterate without locking over a weakly consistent view.
     */
    private Queue<BCOperation> beaconQueue;
    private Queue<BCOperation> siteQueue;
    private Queue<BCOperation> beaconRegionQueue;
    private Queue<BCOperation> longOperationQueue;

    private boolean isBeaconRunning() {
        synchronized (beaconRunning) {
            return beaconRunning;
        }
    }

    private void setBeaconRunning(boolean active) {
        synchronized (beaconRunning) {
            beaconRunning = active;
        }
    }

    private boolean isSiteRunning() {
        synchronized (siteRunning) {
            return siteRunning;
        }
    }

    private void setSiteRunning(boolean active) {
        synchronized (siteRunning) {
            siteRunning = active;
        }
    }

    private boolean isBeaconRegionRunning() {
        synchronized (beaconRegionRunning) {
            return beaconRegionRunning;
        }
    }

    private void setBeaconRegionRunning(boolean active) {
        synchronized (beaconRegionRunning) {
            beaconRegionRunning = active;
        }
    }

    private boolean isLongRunning() {
        synchronized (longRunning) {
            return longRunning;
        }
    }

    private boolean isBeaconBusy() {
        synchronized (beaconBusy) {
            return beaconBusy;
        }
    }

    /**
     * The callback clears busy flags on the instance returned by ServiceLocator getStorage(), not
     * through this object, so it calls these setters on that instance.
     */
    public final void setBeaconBusy(boolean active) {
        synchronized (beaconBusy) {
            beaconBusy = active;
        }
    }

    private boolean isSiteBusy() {
        synchronized (siteBusy) {
            return siteBusy;
        }
    }

    public final void setSiteBusy(boolean active) {
        synchronized (siteBusy) {
            siteBusy = active;
        }
    }

    /**
     * Chooses the flag to release from the paused state: an operation that went through the
     * controller's submitOperation is paused and was run by the long lane, so longBusy is cleared;
     * any other operation came from the site lane. Example: a nearby-sites operation moved by
     * submitOperation reports isPaused() true, so completing it clears longBusy and leaves
     * siteBusy alone.
     */
    private void updateBusyFlag(BCOperation current, boolean status) {
        if (current.isPaused()) {
            setLongBusy(status);
        } else {
            setSiteBusy(status);
        }
    }

    private boolean isBeaconRegionBusy() {
        synchronized (beaconRegionBusy) {
            return beaconRegionBusy;
        }
    }

    public final void setBeaconRegionBusy(boolean active) {
        synchronized (beaconRegionBusy) {
            beaconRegionBusy = active;
        }
    }

    private boolean isLongBusy() {
        synchronized (longBusy) {
            return longBusy;
        }
    }

    private void setLongBusy(boolean active) {
        synchronized (longBusy) {
            longBusy = active;
        }
    }

    /**
     * A read-write lock so several threads can read lastLocation at the same time while a write
     * waits for exclusive access.
     */
    private static final ReentrantReadWriteLock locationLock = new ReentrantReadWriteLock();
    private static final Lock locationReadLock =locationLock.readLock();
    private static final Lock locationWriteLock=locationLock.writeLock();

    public static Location getLastLocation() {
        locationReadLock.lock();
        try {
            return lastLocation;
        } finally {
            locationReadLock.unlock();
        }
    }

    public static void setLastLocation(Location location) {
        locationWriteLock.lock();
        try {
            lastLocation = location;
        } finally {
            locationWriteLock.unlock();
        }
    }

    private BCOperation getCurrentBeaconOperation() {
        synchronized (currentBeaconOperation) {
            return currentBeaconOperation;
        }
    }

    private BCOperation getCurrentSiteOperation() {
        synchronized (currentSiteOperation) {
            return currentSiteOperation;
        }
    }

    private BCOperation getCurrentBeaconRegionOperation() {
        synchronized (currentBeaconRegionOperation) {
            return currentBeaconRegionOperation;
        }
    }

    private BCOperation getCurrentLongOperation() {
        synchronized (currentLongOperation) {
            return currentLongOperation;
        }
    }

    /**
     * Current-operation fields start as EmptyOperation rather than null, so the dedup checks and
     * getters have an object to work with before the first poll.
     */
    public DownloadOperationManager() {
        beaconQueue = new ConcurrentLinkedQueue<BCOperation>();
        siteQueue = new ConcurrentLinkedQueue<BCOperation>();
        beaconRegionQueue = new ConcurrentLinkedQueue<BCOperation>();
        longOperationQueue = new ConcurrentLinkedQueue<BCOperation>();

        currentBeaconOperation = new EmptyOperation();
        currentSiteOperation = new EmptyOperation();
        currentBeaconRegionOperation = new EmptyOperation();
        currentLongOperation = new EmptyOperation();

        // All flags start false, so the first start() treats every lane as stopped and launches
        // its thread, and every worker may poll on its first pass.
        beaconRunning = false;
        siteRunning = false;
        beaconRegionRunning = false;
        longRunning = false;

        beaconBusy = false;
        siteBusy = false;
        beaconRegionBusy = false;
        longBusy = false;
    }

    /**
     * Beacon worker loop: every 200 ms it polls one beacon operation if the lane is not busy; a
     * READY operation with network available and needsFetch() true is dispatched, otherwise
     * execute() is called at once and the lane stays free.
     */
    private final Runnable beaconRunnable = new Runnable() {

        @Override
        public void run() {
            while (isBeaconRunning()) {
                // Catches an interrupt that arrives outside sleep(); an interrupt during sleep()
                // is handled by the catch below.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (!isBeaconBusy()) {
                    BCOperation nextOperation = beaconQueue.poll();
                    if (nextOperation != null) {
                        synchronized (currentBeaconOperation) {
                            currentBeaconOperation = nextOperation;
                        }
                        // An operation that is not READY is still removed from the queue, but it
                        // is neither dispatched nor executed; it stays as the current operation,
                        // so the dedup checks keep seeing it.
                        if (getCurrentBeaconOperation().getState() == BCOperation.BCOperationState.BC_OPERATION_READY_STATE) {
                            // Network availability is checked again here because the check made
                            // when the operation was queued may be out of date by the time the
                            // worker reaches it.
                            if (isReadyToRun(getCurrentBeaconOperation()) && getCurrentBeaconOperation().needsFetch()) {
                                // The lane is marked busy before dispatching so the next pass does
                                // not start a second beacon download while this one is in flight.
                                setBeaconBusy(true);
                                getCurrentBeaconOperation().setState(BCOperation.BCOperationState.BC_OPERATION_EXECUTING_STATE);
                                getCurrentBeaconOperation().dispatchResult(controller, callback);
                            } else {
                                // Offline, or when nothing needs fetching, execute() is called
                                // directly and the busy flag is never set, so the next pass can
                                // poll again.
                                getCurrentBeaconOperation().execute();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that sleep() cleared, then leaves the loop, so
                    // stop() ends the worker even while it is sleeping.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    };

    /**
     * Site worker loop: works like the beacon loop, but on siteQueue, currentSiteOperation and
     * siteBusy.
     */
    private final Runnable siteRunnable = new Runnable() {

        @Override
        public void run() {
            while (isSiteRunning()) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (!isSiteBusy()) {
                   BCOperation nextOperation = siteQueue.poll();
                    if (nextOperation != null) {
                        synchronized (currentSiteOperation) {
                            currentSiteOperation = nextOperation;
                        }
                        if (getCurrentSiteOperation().getState() == BCOperation.BCOperationState.BC_OPERATION_READY_STATE) {
                            if (isReadyToRun(getCurrentSiteOperation()) && getCurrentSiteOperation().needsFetch()) {
                                setSiteBusy(true);
                                getCurrentSiteOperation().setState(BCOperation.BCOperationState.BC_OPERATION_EXECUTING_STATE);
                                getCurrentSiteOperation().dispatchResult(controller, callback);
                            } else {
                                getCurrentSiteOperation().execute();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    };

    /**
     * Beacon-region worker loop: works like the beacon loop, but on beaconRegionQueue,
     * currentBeaconRegionOperation and beaconRegionBusy.
     */
    private final Runnable beaconRegionRunnable = new Runnable() {
        @Override
        public void run() {
            while (isBeaconRegionRunning()) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (!isBeaconRegionBusy()) {
                    BCOperation nextOperation = beaconRegionQueue.poll();
                    if (nextOperation != null) {
                        synchronized (currentBeaconRegionOperation) {
                            currentBeaconRegionOperation = nextOperation;
                        }
                        if (getCurrentBeaconRegionOperation().getState() == BCOperation.BCOperationState.BC_OPERATION_READY_STATE) {
                            if (isReadyToRun(getCurrentBeaconRegionOperation()) && getCurrentBeaconRegionOperation().needsFetch()) {
                                setBeaconRegionBusy(true);
                                getCurrentBeaconRegionOperation().setState(BCOperation.BCOperationState.BC_OPERATION_EXECUTING_STATE);
                                getCurrentBeaconRegionOperation().dispatchResult(controller, callback);
                            } else {
                                getCurrentBeaconRegionOperation().execute();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    };

    /**
     * Long-operation loop: items arrive through enqueueLongOperation, including those moved here
     * by the controller as paused and READY. Because they are paused, the callback releases
     * longBusy for them instead of their original lane's flag.
     */
    private final Runnable longOperationRunnable = new Runnable() {

        @Override
        public void run() {
            while (isLongRunning()) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (!isLongBusy()) {
                    BCOperation nextOperation = longOperationQueue.poll();
                    if (nextOperation != null) {
                        synchronized (currentLongOperation) {
                            currentLongOperation = nextOperation;
                        }
                        if (getCurrentLongOperation().getState() == BCOperation.BCOperationState.BC_OPERATION_READY_STATE) {
                            if (isReadyToRun(getCurrentLongOperation()) && getCurrentLongOperation().needsFetch()) {
                                setLongBusy(true);
                                getCurrentLongOperation().setState(BCOperation.BCOperationState.BC_OPERATION_EXECUTING_STATE);

                                // long operations are dispatched without a controller
                                getCurrentLongOperation().dispatchResult(null, callback);
                            } else {
                                getCurrentLongOperation().execute();
                            }
                        }
                    }
                }
                try {
                    // Polls every 1000 ms, five times slower than the 200 ms short lanes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    };

    /**
     * Each lane is started only if its running flag is false, so calling start() again leaves
     * running lanes untouched.
     */
    public final void start() {
        if (!isBeaconRunning()) {
            setBeaconRunning(true);
            if (beaconThread == null) {
                beaconThread = new Thread(beaconRunnable, "DownloadOperationManagerBeaconThread");
                // Download threads run at the lowest scheduling priority so they compete less with
                // the app's other threads.
                beaconThread.setPriority(Thread.MIN_PRIORITY);
                beaconThread.start();
            }
        }

        if (!isSiteRunning()) {
            setSiteRunning(true);
            if (siteThread == null) {
                siteThread = new Thread(siteRunnable, "DownloadOperationManagerSiteThread");
                siteThread.setPriority(Thread.MIN_PRIORITY);
                siteThread.start();
            }
        }

        if (!isBeaconRegionRunning()) {
            setBeaconRegionRunning(true);
            if (beaconRegionThread == null) {
                beaconRegionThread = new Thread(beaconRegionRunnable, "DownloadOperationManagerBeaconRegionThread");
                beaconRegionThread.setPriority(Thread.MIN_PRIORITY);
                beaconRegionThread.start();
            }
        }

        // long operations
        if (!isLongRunning()) {
            // There is no setLongRunning helper, so the flag is assigned directly under its own
            // monitor.
            synchronized (longRunning) {
                longRunning = true;
            }
            // stop() nulls this slot, and a finished Thread cannot be started again, so each
            // restart builds a new Thread.
            if (longOperationThread == null) {
                longOperationThread = new Thread(longOperationRunnable, "DownloadOperationManagerLongOperationThread");
                longOperationThread.setPriority(Thread.MIN_PRIORITY);
                longOperationThread.start();
            }
        }
    }

    /**
     * Shutdown happens in three steps: clear every running flag and interrupt its thread so no
     * worker polls again, reset the busy flags so a later start() begins with free lanes, then
     * call execute() on every queued operation and on each lane's current operation.
     */
    public final void stop() {
        // interrupt current operations
        if (isBeaconRunning()) {
            setBeaconRunning(false);
            if (beaconThread != null) {
                beaconThread.interrupt();
                beaconThread = null;
            }
            setBeaconBusy(false);
        }
        if (isSiteRunning()) {
            setSiteRunning(false);
            if (siteThread != null) {
                siteThread.interrupt();
                siteThread = null;
            }
            setSiteBusy(false);
        }
        if (isBeaconRegionRunning()) {
            setBeaconRegionRunning(false);
            if (beaconRegionThread != null) {
                beaconRegionThread.interrupt();
                beaconRegionThread = null;
            }
            setBeaconRegionBusy(false);
        }
        if (isLongRunning()) {
            synchronized (longRunning) {
                longRunning = false;
            }
            if (longOperationThread != null) {
                longOperationThread.interrupt();
                longOperationThread = null;
            }
            setLongBusy(false);
        }
        // Each pending operation gets execute() before its queue is cleared.
        for (BCOperation bcOperation : beaconQueue) {
            bcOperation.execute();
        }
        beaconQueue.clear();

        for (BCOperation bcOperation : siteQueue) {
            bcOperation.execute();
        }
        siteQueue.clear();

        for (BCOperation bcOperation : beaconRegionQueue) {
            bcOperation.execute();
        }
        beaconRegionQueue.clear();

        for (BCOperation bcOperation : longOperationQueue) {
            bcOperation.execute();
        }
        longOperationQueue.clear();

        // The current fields start as EmptyOperation in the constructor, so execute() is also
        // called on idle placeholders when nothing was dispatched.
        if (getCurrentBeaconOperation() != null) {
            getCurrentBeaconOperation().execute();
        }
        if (getCurrentSiteOperation() != null) {
            getCurrentSiteOperation().execute();
        }
        if (getCurrentBeaconRegionOperation() != null) {
            getCurrentBeaconRegionOperation().execute();
        }
        if (getCurrentLongOperation() != null) {
            getCurrentLongOperation().execute();
        }
    }

    /**
     * Queues a request for all beacons unless one is still pending in the beacon queue, the long
     * queue or the current beacon slot. With a null timestamp no parameters are set; otherwise
     * modifiedAfter carries the date formatted by AdDataParser.formatUtcDate. Offline calls return
     * without queueing.
     */
    public final void queueAllBeacons(Date timestamp) {
        if (!isServiceAvailable()) {
            return;
        }
        // if the beaconQueue, the long running operations or the current beacon operation already include an
        // unfinished operation for getting all beacons for the app, do not add another one
        boolean allow = true;
        for (BCOperation bcOperation : beaconQueue) {
            if (!isNotPendingAllBeacons(bcOperation)) {
                allow = false;
                break;
            }
        }
        if (allow) {
            for (BCOperation bcOperation : longOperationQueue) {
                if (!isNotPendingAllBeacons(bcOperation)) {
                    allow = false;
                    break;
                }
            }
        }
        if (allow) {
            if (!isNotPendingAllBeacons(getCurrentBeaconOperation())) {
                allow = false;
            }
        }
        if (allow) {
            LocationOperation operation = new LocationOperation();
            // The identifier holds the resource path the operation requests; the dedup checks go
            // by operation type, not by path.
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP);
            operation.setIdentifier("beacons");
            if (timestamp != null) {
                Map<String, String> urlParams = new HashMap<String, String>();
                String timeStamp = AdDataParser.formatUtcDate(timestamp);
                urlParams.put("modifiedAfter", timeStamp);
                operation.params = urlParams;
            }
            enqueueBeacon(operation);
        }
    }

    /**
     * Queues beacons for one site with no duplicate check, so repeated calls add repeated
     * operations. For siteID "42" the identifier is "sites/42/beacons". When offline it returns
     * before the null check, so a null siteID throws only while the network is available.
     */
    public final void queueBeaconsInSite(String siteID, Date timestamp) throws Exception {
        if (!isServiceAvailable()) {
            return;
        }
        if (siteID == null) {
            throw new Exception("Expected String is null");
        }
        if (siteID == null) {
            throw new Exception("Expected String is null");
        }
        LocationOperation operation = new LocationOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID);
        operation.setIdentifier("sites/" + siteID + "/beacons");
        // requestId keeps the site id so the success callback can pass it to updateBeacons without
        // reading it from the downloaded beacons.
        operation.requestId = siteID;
        if (timestamp != null) {
            Map<String, String> urlParams = new HashMap<String, String>();
            String timeStamp = AdDataParser.formatUtcDate(timestamp);
            urlParams.put("modifiedAfter", timeStamp);
            operation.params = urlParams;
        }
        enqueueBeacon(operation);
    }

    /**
     * Queues a nearby-beacon lookup by Bluetooth address, for example identifier
     * "beacons/AA/nearby" for address "AA". It returns early when isBluetoothAddressQueued reports
     * false, which happens when an unfinished, uncancelled operation for the same address is found
     * in the beacon queue, the long queue or the current beacon slot.
     */
    public final void queueNearbyBeaconByBluetoothAddress(String bluetoothAddress) throws Exception {
        if (!isServiceAvailable()) {
            return;
        }
        if (bluetoothAddress == null) {
            throw new Exception("Expected String is null");
        }
        // if the beaconQueue, the long running operations or the current beacon operation already include an
        // unfinished operation for getting this beacon by bluetooth address, do not add another one
        if (!isBluetoothAddressQueued(bluetoothAddress)) {
            return;
        }
        if (bluetoothAddress == null) {
            throw new Exception("Expected String is null");
        }
        LocationOperation operation = new LocationOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS);
        operation.setIdentifier("beacons/" + bluetoothAddress + "/nearby");
        // requestUrl holds the raw address; isNotPendingBluetoothAddress compares against this
        // field.
        operation.requestUrl = bluetoothAddress;
        enqueueBeacon(operation);
    }

    /**
     * Queues a nearby-beacon lookup by iBeacon key. The key is split on ':' into proximityUUID,
     * major and minor parameters in that order. Example: "abc:10:7" gives proximityUUID=abc,
     * major=10, minor=7, while "abc:10" gives only proximityUUID and major. Duplicates are
     * filtered in the same way as the Bluetooth variant.
     */
    public final void queueNearbyBeaconByIBeaconKey(String iBeaconKey) throws Exception {
        if (!isServiceAvailable()) {
            return;
        }
        if (iBeaconKey == null) {
            throw new Exception("Expected String is null");
        }
        // if the beaconQueue, the long running operations or the current beacon operation already include an
        // unfinished operation for getting this beacon by ibeacon key, do not add another one
        if (!isIBeaconKeyQueued(iBeaconKey)) {
            return;
        }
        if (iBeaconKey == null) {
            throw new Exception("Expected String is null");
        }
        LocationOperation operation = new LocationOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY);
        operation.setIdentifier("beacons/nearby");
        // The full, unsplit key is kept in requestTag because isNotPendingIBeaconKey matches on
        // it.
        operation.requestTag = iBeaconKey;
        String iBeaconKeyW组件[] = iBeaconKey.split(":");
        Map<String, String> urlParams = new HashMap<String, String>();
        // Each parameter is added only when its part exists, so a key with fewer parts sends fewer
        // parameters.
        if (iBeaconKeyW组件.length > 0) {
            urlParams.put("proximityUUID", iBeaconKeyW组件[0]);
        }
        if (iBeaconKeyW组件.length > 1) {
            urlParams.put("major", String.valueOf(iBeaconKeyW组件[1]));
        }
        if (iBeaconKeyW组件.length > 2) {
            urlParams.put("minor", String.valueOf(iBeaconKeyW组件[2]));
        }
        operation.params = urlParams;
        enqueueBeacon(operation);
    }

    // site operations

    public final void queueAllSites(Date timestamp) {
        // Site counterpart of queueAllBeacons: the same three-place duplicate check with
        // isNotPendingAllSites, identifier "sites", an optional modifiedAfter parameter, and a
        // silent return while offline.
        if (!isServiceAvailable()) {
            return;
        }

        // if the siteQueue, the long running operations or the current site operation already include an
        // unfinished operation for getting all sites for the app, do not add another one
        boolean allow = true;
        for (BCOperation operation : siteQueue) {
            if (!isNotPendingAllSites(operation)) {
                allow = false;
                break;
            }
        }
        if (allow) {
            for (BCOperation operation : longOperationQueue) {
                if (!isNotPendingAllSites(operation)) {
                    allow = false;
                    break;
                }
            }
        }
        if (allow) {
            if (!isNotPendingAllSites(getCurrentSiteOperation())) {
                allow = false;
            }
        }

        if (allow) {
            LocationOperation operation = new LocationOperation();
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP);
            operation.setIdentifier("sites");
            if (timestamp != null) {
                Map<String, String> urlParams = new HashMap<String, String>();
                String timeStr = AdDataParser.formatUtcDate(timestamp);
                urlParams.put("modifiedAfter", timeStr);
                operation.params = urlParams;
            }
            enqueueSite(operation);
        }
    }

    /**
     * Queues a search for sites near a location, with no duplicate check. Latitude and longitude
     * are turned into strings from their double values, for example 51.5 becomes "51.5", and
     * distance is the fixed value 3219. The Location object is stored on the operation so the
     * success callback can record it as lastLocation.
     */
    public final void queueSitesNearby(Location location) throws Exception {
        if (!isServiceAvailable()) {
            return;
        }
        if (location == null) {
            throw new Exception("Expected Location is null");
        }
        if (location == null) {
            throw new Exception("Expected Location is null");
        }

        LocationOperation operation = new LocationOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION);
        operation.setIdentifier("sites/nearby");
        operation.location = location;
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String distance = String.valueOf(3219);
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("latitude", latitude);
        urlParams.put("longitude", longitude);
        urlParams.put("distance", distance);
        operation.params = urlParams;
        enqueueSite(operation);
    }

    /**
     * Unlike the other queue* methods, this adds to beaconRegionQueue directly, and a null appKey
     * is caught and logged instead of being thrown to the caller. For appKey "k1" the identifier
     * is "apps/k1/beaconRegions". There is no duplicate check.
     */
    public final void queueBeaconRegions(String appKey) {
        if (!isServiceAvailable()) {
            return;
        }
        try {
            if (appKey == null) {
                throw new Exception("Expected String is null");
            }
            LocationOperation operation = new LocationOperation();
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS);
            operation.setIdentifier("apps/" + appKey + "/beaconRegions");
            beaconRegionQueue.add(operation);
        } catch (Exception e) {
            Log.e("BCDownloadOperationManager", e.toString());
        }
    }

    /**
     * Queues a download of one site by id as a BCGetObjectsRequestOperation whose endpoint holds
     * the id. The duplicate check covers only the site queue and the current site operation, not
     * the long queue, and the method returns early when isSiteQueued reports false.
     */
    public final void queueSiteById(String siteId) throws Exception {
        if (!isServiceAvailable()) {
            return;
        }

        if (siteId == null) {
            throw new Exception("Expected String is null");
        }

        // if the siteQueue or the current site operation already contain this site, do not add a duplicate operation
        if (!isSiteQueued(siteId)) {
            return;
        }
        if (siteId == null) {
            throw new Exception("Expected String is null");
        }

        BCGetObjectsRequestOperation operation = new BCGetObjectsRequestOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID);
        operation.setIdentifier("sites/" +siteId);
        operation.endpoint = siteId;
        enqueueSite(operation);
    }

    // private helper routines

    private boolean isBluetoothAddressQueued(String bluetoothAddress) {
        // Returns false at the first unfinished, uncancelled match for this address in the beacon
        // queue, then the long queue, then the current beacon operation, and true when none
        // matches; callers therefore queue only on true.
        for (BCOperation bcOperation : beaconQueue) {
            if (!isNotPendingBluetoothAddress(bcOperation, bluetoothAddress)) {
                return false;
            }
        }
        for (BCOperation bcOperation : longOperationQueue) {
            if (!isNotPendingBluetoothAddress(bcOperation, bluetoothAddress)) {
                return false;
            }
        }
        if (!isNotPendingBluetoothAddress(getCurrentBeaconOperation(), bluetoothAddress)) {
            return false;
        }
        return true;
    }
    /**
     * Same scan as isBluetoothAddressQueued, but it matches on the iBeacon key held in requestTag.
     */
    private boolean isIBeaconKeyQueued(String iBeaconKey) {
        for (BCOperation bcOperation : beaconQueue) {
            if (!isNotPendingIBeaconKey(bcOperation, iBeaconKey)) {
                return false;
            }
        }
        for (BCOperation bcOperation : longOperationQueue) {
            if (!isNotPendingIBeaconKey(bcOperation, iBeaconKey)) {
                return false;
            }
        }
        if (!isNotPendingIBeaconKey(getCurrentBeaconOperation(), iBeaconKey)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when neither the site queue nor the current site operation holds a pending
     * BCGetObjectsRequestOperation for this site id.
     */
    private boolean isSiteQueued(String siteID) {
        for (BCOperation operation : siteQueue) {
            if (!isNotPendingSite(operation, siteID)) {
                return false;
            }
        }
        if (!isNotPendingSite(getCurrentSiteOperation(), siteID)) {
            return false;
        }
        return true;
    }

    /**
     * Dispatch is allowed only when the network is available and the operation is non-null; the
     * network is tested first.
     */
    private static boolean isReadyToRun(BCOperation bcOperation) {
        return (AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext()) && bcOperation != null);
    }

    /**
     * Returns false only for an unfinished, uncancelled all-beacons LocationOperation. Any other
     * type, including EmptyOperation, counts as not pending. Exceptions are logged and treated as
     * not pending.
     */
    private static boolean isNotPendingAllBeacons(BCOperation bcOperation) {
        if (bcOperation instanceof LocationOperation) {
            LocationOperation getBeaconOperation = (LocationOperation) bcOperation;
            try {
                if ((getBeaconOperation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP)
                        && !getBeaconOperation.isFinished() && !getBeaconOperation.isCancelled()) {
                    return false;
                }
            } catch (Exception e) {
                Log.e("BCDownloadOperationManager", e.toString());
            }
        }
        return true;
    }

    /**
     * A LocationOperation with a null requestUrl throws inside the try; that exception is logged
     * and the operation counts as not pending.
     */
    private static boolean isNotPendingBluetoothAddress(BCOperation bcOperation, String bluetoothAddress) {
        if (bcOperation instanceof LocationOperation) {
            LocationOperation getBeaconOperation = (LocationOperation) bcOperation;
            try {
                if (getBeaconOperation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS
                        && (getBeaconOperation.requestUrl.equals(bluetoothAddress)) && !getBeaconOperation.isFinished() && !getBeaconOperation.isCancelled()) {
                    return false;
                }
            } catch (Exception e) {
                Log.e("BCDownloadOperationManager", e.toString());
            }
        }
        return true;
    }

    /**
     * Matches on requestTag; a LocationOperation whose requestTag is null throws inside the try,
     * and that exception is logged and the operation counts as not pending. Operations built by
     * queueNearbyBeaconByIBeaconKey always have requestTag set.
     */
    private static boolean isNotPendingIBeaconKey(BCOperation bcOperation, String iBeaconKey) {
        if (bcOperation instanceof LocationOperation) {
            LocationOperation getBeaconOperation = (LocationOperation) bcOperation;
            try {
                if (getBeaconOperation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY
                        && (getBeaconOperation.requestTag.equals(iBeaconKey)) && !getBeaconOperation.isFinished() && !getBeaconOperation.isCancelled()) {
                    return false;
                }
            } catch (Exception e) {
                Log.e("BCDownloadOperationManager", e.toString());
            }
        }
        return true;
    }

    /**
     * Returns false only for an unfinished, uncancelled all-sites LocationOperation. This variant
     * has no try/catch, so anything thrown by the operation's getters reaches queueAllSites.
     */
    private static boolean isNotPendingAllSites(BCOperation bcOperation) {
        if (bcOperation instanceof LocationOperation) {
            LocationOperation operation = (LocationOperation) bcOperation;
            if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP && !operation.isFinished()
                    && !operation.isCancelled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only BCGetObjectsRequestOperation instances can match, because queueSiteById builds that type and stores
     * the site id in endpoint.
     */
    private static boolean isNotPendingSite(BCOperation bcOperation, String siteID) {
        if (bcOperation instanceof BCGetObjectsRequestOperation) {
            BCGetObjectsRequestOperation firstSite = (BCGetObjectsRequestOperation) bcOperation;
            // Operations built by queueSiteById always have a non-null endpoint because siteId is
            // checked for null before the operation is built; nothing thrown here is caught.
            if (firstSite.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID
                    && (firstSite.endpoint.equals(siteID)) && !firstSite.isFinished() && !firstSite.isCancelled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same network test as isReadyToRun; the queue* methods use it to drop requests
     * silently while offline.
     */
    private static boolean isServiceAvailable() {
        return (AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext()));
    }

    private void enqueueBeacon(BCOperation operationToQueue) {
            beaconQueue.add(operationToQueue);
    }

    private void enqueueSite(BCOperation operationToQueue) {
            siteQueue.add(operationToQueue);
    }

    /**
     * Public entry point for the long queue; the controller's submitOperation also uses it to move
     * operations here.
     */
    public final void enqueueLongOperation(BCOperation operationToQueue) {
            longOperationQueue.add(operationToQueue);
    }


    /**
     * Bridge passed to dispatchResult by the three short lanes. submitOperation clears the busy
     * flag of the lane that owns the operation's type, marks the operation paused, resets it to
     * READY and appends it to the long queue. A type in none of the lists, such as
     * CACHE_BEACON_WITH_BLUETOOTH_ADDRESS, clears no flag but is still moved.
     */
    private OperationBridge controller =   new OperationBridge() {
        @Override
        public void submitOperation(BCOperation operation) {

            // release the matching busy flag and move the operation to the long operation queue
            if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                setBeaconBusy(false);
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
                setSiteBusy(false);
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                setBeaconRegionBusy(false);
            }

            // The paused mark is what later makes the callback and updateBusyFlag clear longBusy
            // instead of the original lane's flag.
            Boolean paused = true;
            synchronized (operation.paused) {
                operation.paused = paused;
            }
            // The long worker dispatches only READY operations, and this one was set EXECUTING
            // when its first lane dispatched it.
            operation.setState(BCOperationState.BC_OPERATION_READY_STATE);
            DownloadOperationManager.this.enqueueLongOperation(operation);
        }

        @Override
        public Bundle getOperationResult(int operationCode, BCOperationType operationType) {
            return null;
        }

        @Override
        public int getOperationCode(BCOperationType operationType) {
            return 0;
        }
    };

    /**
     * Listener passed to every dispatch. onOperationSuccess caches records by operation type,
     * marks the operation FINISHED and frees the lane; onOperationError skips caching and does the
     * rest. onSuccess does nothing.
     */
    private OperationListener callback = new OperationListener() {
        @Override
        public void onSuccess(Bundle result) {

        }

        @Override
        public void onOperationSuccess(BCOperation operation, Bundle result) {
            // add the records to the cache
            if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP) {
                // The full beacon list is read under key ValteNorSDK_BEACONS and passed with a
                // null site id and true as the third argument; the partial-list branches below
                // pass false.
                ArrayList<BCBeacon> downloadedBeacons = result.getParcelableArrayList("ValteNorSDK_BEACONS");
                BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

                beaconManager.updateBeacons(downloadedBeacons, null, true);

            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                ArrayList<BCBeacon> downloadedBeacons = result.getParcelableArrayList("ValteNorSDK_BEACONS");
                String firstSiteId = null;
                // Picks the site id: the in-site request uses the requestId stored by
                // queueBeaconsInSite, and the nearby lookups use the site of the first downloaded
                // beacon. Example: three beacons whose first reports site "S1" give "S1"; an empty
                // list leaves it null.
                if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                    // The cast holds for operations built by queueBeaconsInSite, which creates a
                    // LocationOperation.
                    firstSiteId = ((LocationOperation) operation).requestId;
                } else {
                    if (downloadedBeacons.size() > 0) {
                        firstSiteId = downloadedBeacons.get(0).getSiteID();
                    }
                }
                BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

                beaconManager.updateBeacons(downloadedBeacons, firstSiteId, false);

            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION) {
                // lastLocation is set only after cacheSites returns, inside the same try, so a
                // failed cache leaves the previous location in place.
                ArrayList<BCSite> downloadedSites = result.getParcelableArrayList("ValteNorSDK_SITES");
                try {
                    BCSiteManager siteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();

                    siteManager.cacheSites(downloadedSites, false);
                    DownloadOperationManager.setLastLocation(((LocationOperation) operation).location);
                } catch (Exception e) {
                    Log.e("BCDownloadOperationManager", e.toString());
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP) {
                ArrayList<BCSite> downloadedSites = result.getParcelableArrayList("ValteNorSDK_SITES");
                try {
                    BCSiteManager siteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();

                    // The all-sites list is cached with true, whereas nearby and single-site
                    // results are cached with false.
                    siteManager.cacheSites(downloadedSites, true);
                } catch (Exception e) {
                    Log.e("BCDownloadOperationManager", e.toString());
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                ArrayList<BCBeaconRegion> downloadedBeaconRegions = result.getParcelableArrayList("ValteNorSDK_BEACON_REGIONS");
                try {
                    BCBeaconRegionManager beaconRegionManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager();

                    beaconRegionManager.addRegions(downloadedBeaconRegions);
                } catch (Exception e) {
                    Log.e("BCDownloadOperationManager", e.toString());
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS) {
                // The single beacon is wrapped in a one-element list so the same updateBeacons
                // call can be used, with no site id and false.
                BCBeacon downloadedBeacon = result.getParcelable("ValteNorSDK_BEACON");
                List<BCBeacon> beacons = new ArrayList<BCBeacon>();
                beacons.add(downloadedBeacon);
                BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
                beaconManager.updateBeacons(beacons, null, false);
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
                BCSite downloadedSite = result.getParcelable("ValteNorSDK_SITE");
                try {
                    List<BCSite> sites = new ArrayList<BCSite>();
                    sites.add(downloadedSite);
                    BCSiteManager siteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();

                    siteManager.cacheSites(sites, false);
                } catch (Exception e) {
                    Log.e("BCDownloadOperationManager", e.toString());
                }
            }

            // exhausts the operation so that it is considered complete
            operation.setState(BCOperation.BCOperationState.BC_OPERATION_FINISHED_STATE);

            // Releases the flag of the lane that ran the operation on the manager from
            // getStorage(). Beacon types clear longBusy when paused and beaconBusy otherwise; site
            // lists and single sites go through updateBusyFlag; regions clear longBusy or
            // beaconRegionBusy. The operation is marked FINISHED first, so once the lane frees up
            // the dedup helpers no longer count it as pending.
            if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {

                //release blocking manager
                DownloadOperationManager manager = ServiceLocator.SingletonHolder.INSTANCE.getStorage();
                if (operation.isPaused()) {
                    manager.setLongBusy(false);
                } else {
                    manager.setBeaconBusy(false);
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION) {
                // if operation was a sitelist, release site manager
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().updateBusyFlag(operation, false);
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                // if operation was a beaconregionlist, release beaconregion manager
                DownloadOperationManager manager = ServiceLocator.SingletonHolder.INSTANCE.getStorage();
                if (operation.isPaused()) {
                    manager.setLongBusy(false);
                } else {
                    manager.setBeaconRegionBusy(false);
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
                // A single-site download runs on the site lane, so it goes through updateBusyFlag
                // just like the site lists.
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().updateBusyFlag(operation, false);
            }
        }

        @Override
        public void onOperationError(BCOperation operation, BCError error) {
            // FINISHED is set before the lane is released, so the dedup helpers stop treating the
            // failed operation as pending and the same request can be queued again; nothing is
            // cached on error.
            operation.setState(BCOperation.BCOperationState.BC_OPERATION_FINISHED_STATE);

            if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                DownloadOperationManager manager = ServiceLocator.SingletonHolder.INSTANCE.getStorage();
                if (operation.isPaused()) {
                    manager.setLongBusy(false);
                } else {
                    manager.setBeaconBusy(false);
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP ||
                    operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION ) {
                // if operation was a sitelist, release site manager
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().updateBusyFlag(operation, false);
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                // if operation was a beaconregionlist, release beaconregion manager
                DownloadOperationManager manager = ServiceLocator.SingletonHolder.INSTANCE.getStorage();
                if (operation.isPaused()) {
                    manager.setLongBusy(false);
                } else {
                    manager.setBeaconRegionBusy(false);
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
                // The lane-release rules are the same as on success, so a failed operation frees
                // its lane just as a completed one does.
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().updateBusyFlag(operation, false);
            }
        }
    };
}
