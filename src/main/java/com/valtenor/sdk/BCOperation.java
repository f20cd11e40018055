/*
 * Models one asynchronous backend operation: a lifecycle state, an operation type and a string
 * identifier, each guarded by its own lock so the operation can be read from one thread while
 * another updates it. The state starts as READY, while the type and the paused flag start as null
 * and false. Subclasses supply execute(). dispatchResult routes to the matching subclass execute
 * overload with the listener, and with the transport where that overload takes one. needsFetch
 * checks the local beacon and site managers, the environment settings and the last known location
 * to decide whether the backend call can be skipped.
 */
package com.valtenor.sdk;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An abstract class that boilerplates the progress and state of implementing classes
 */
abstract class BCOperation {

    /**
     * A read/write lock pair guards the state, so many readers can check isFinished or isCancelled
     * while a single writer changes the state; a get followed by a set is not atomic as a pair, so
     * callers that test and then change the state need their own coordination.
     */
    private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();
    private final Lock stateReadLock = stateLock.readLock();
    private final Lock stateWriteLock = stateLock.writeLock();
    private volatile BCOperationState state;

    /**
     * The type has its own lock, separate from the state lock, so reading the type never waits on
     * a state change and the reverse holds too.
     */
    private final ReentrantReadWriteLock typeLock = new ReentrantReadWriteLock();
    private final Lock typeReadLock = typeLock.readLock();
    private final Lock typeWriteLock = typeLock.writeLock();
    private volatile BCOperationType operationType;

    private final Object identifierLock = new Object();
    /**
     * Initialised to an empty string; getIdentifier and setIdentifier synchronize on
     * identifierLock, so a null identifier does not affect locking.
     */
    private volatile String identifier = "";
    /**
     * This flag starts as false and is only read here through isPaused; nothing in this class sets
     * it.
     */
    volatile Boolean paused = false;

    public final String getIdentifier(){
        String id;
        // The lock is on a dedicated monitor that never changes, so all callers hold the same
        // monitor.
        synchronized (identifierLock){
            id = identifier;
        }
        return  id;
    }

    public final void setIdentifier(String id){
        synchronized (identifierLock) {
            identifier = id;
        }
    }

    public final Boolean isPaused(){
        Boolean p;
        synchronized (paused) {
            p = paused;
        }
        return p;
    }

    public BCOperation() {
        // Only the state is set here, so getOperationType returns null until setOperationType is
        // called; needsFetch then matches no branch and returns true.
        state = BCOperationState.BC_OPERATION_READY_STATE;
    }

    public final BCOperationState getState() {
        stateReadLock.lock();
        try {
            return state;
        } finally {
            stateReadLock.unlock();
        }
    }

    public final void setState(BCOperationState val) {
        stateWriteLock.lock();
        try {
            state = val;
        } finally {
            stateWriteLock.unlock();
        }
    }

    public final BCOperationType getOperationType() {
        typeReadLock.lock();
        try {
            return operationType;
        } finally {
            typeReadLock.unlock();
        }
    }

    public final void setOperationType(BCOperationType val) {
        typeWriteLock.lock();
        try {
            operationType = val;
        } finally {
            typeWriteLock.unlock();
        }
    }

    /**
     * Each subclass supplies its own execute(); dispatchResult below calls subclass overloads that
     * take a listener instead of this no-argument form.
     */
    abstract void execute();

    /**
     * Dispatch is by runtime type: a LocationOperation or PostObjectsOperation gets both the
     * listener and the transport, a BCGetObjectsRequestOperation gets only the listener, and any
     * other subclass is silently not run.
     */
    public final void dispatchResult(OperationBridge transport, OperationListener listener) {
        if (this instanceof LocationOperation) {
            ((LocationOperation)this).execute(listener, transport);
        } else if (this instanceof BCGetObjectsRequestOperation) {
            ((BCGetObjectsRequestOperation)this).execute(listener);
        } else if (this instanceof PostObjectsOperation) {
            ((PostObjectsOperation)this).execute(listener, transport);
        }
    }

    /**
     * Each of these checks reads the state once through the read lock, so the answer can be out of
     * date as soon as another thread calls setState.
     */
    public final boolean isFinished() {
        return getState() == BCOperationState.BC_OPERATION_FINISHED_STATE;
    }

    public final boolean isCancelled() {
        return getState() == BCOperationState.BC_OPERATION_CANCELLED_STATE;
    }

    /**
     * @return whether the operation needs to execute against the ValteNor backend
     */
    public final boolean needsFetch() {
        // The default is to fetch, so any type or subclass not handled below always goes to the
        // backend; each branch only ever switches the result to false.
        boolean fetch = true;
        if (this instanceof LocationOperation) {
            LocationOperation op = (LocationOperation)this;
            if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP) {
                // The app-wide beacon cache is fetched only when the environment flag is on; with
                // the flag off this returns false and no request is made.
                if (!ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isCacheAllBeaconsForApp()) {
                    fetch = false;
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY) {
                // For the iBeacon-key and Bluetooth-address cases, the key held in requestTag or
                // requestUrl is looked up locally, and the fetch is skipped only when a beacon is
                // found and already marked as synced; an unsynced or missing beacon still triggers
                // a fetch.
                BCBeacon beacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByIBeaconKey(op.requestTag);
                if (beacon != null && beacon.isSynced()) {
                    fetch = false;
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS) {
                BCBeacon beacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByBluetoothAddress(op.requestUrl);
                if (beacon != null && beacon.isSynced()) {
                    fetch = false;
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                // The fetch is skipped if at least one cached beacon survives filterBeaconsById
                // with op.requestId; an empty or null beacon list leaves fetch true.
                List<BCBeacon> beacons = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeacons();
                if (beacons != null && beacons.size() > 0) {
                    beacons = AdDataParser.filterBeaconsById(beacons, op.requestId);
                    if (beacons != null && beacons.size() > 0) {
                        fetch = false;
                    }
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP) {
                // This case reads the same isCacheAllBeaconsForApp flag as the all-beacons case
                // above.
                if (!ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isCacheAllBeaconsForApp()) {
                    fetch = false;
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION) {
                // The fetch is skipped when a last location exists and op.location is closer to it
                // than 250.0 by distanceTo; for example, a distance of 100.0 skips the fetch,
                // while 250.0 or more fetches again.
                if (DownloadOperationManager.getLastLocation() != null && op.location.distanceTo(DownloadOperationManager.getLastLocation()) < 250.0) {
                    fetch = false;
                }
            }
        } else if (this instanceof BCGetObjectsRequestOperation) {
            BCGetObjectsRequestOperation op = (BCGetObjectsRequestOperation)this;
            // For BCGetObjectsRequestOperation, the endpoint string is used as the lookup key, as
            // a Bluetooth address for beacons or as a site id for sites, with the same
            // synced-means-skip rule as above.
            if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS) {
                BCBeacon beacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByBluetoothAddress(op.endpoint);
                if (beacon != null && beacon.isSynced()) {
                    fetch = false;
                }
            } else if (op.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
                BCSite site = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().getSite(op.endpoint);
                if (site != null && site.isSynced()) {
                    fetch = false;
                }
            }

        }
        return fetch;
    }

    public enum BCOperationType {
        BC_OPERATION_TYPE_UNKNOWN,
        BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION,
        BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID,
        BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID,
        BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS,
        BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY,
        BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS,
        BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP,
        BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP,
        BC_OPERATION_TYPE_POST_BEACON_VISITS,
        BC_OPERATION_TYPE_POST_EVENTS,
        BC_OPERATION_TYPE_CACHE_BEACON_REGIONS,
        BC_OPERATION_TYPE_VERIFY_CREDENTIALS,
        BC_OPERATION_TYPE_VERIFY_APP_WITH_TOKEN,
        BC_OPERATION_TYPE_GET_PLATFORM_TYPES,
        BC_OPERATION_TYPE_GET_BEACON_LOUDNESSES,
        BC_OPERATION_TYPE_GET_TARGET_SPEEDS,
        BC_OPERATION_TYPE_GET_SITE_ACCESS_TYPES,
        BC_OPERATION_TYPE_GET_BEACON_MODES,
        BC_OPERATION_TYPE_GET_BEACON_WITH_BEACON_ID,
        BC_OPERATION_TYPE_GET_BEACON_VERSION,
        BC_OPERATION_TYPE_GET_LATEST_BEACON_VERSION,
        BC_OPERATION_TYPE_CONFIRM_BEACON_VERSION,
        BC_OPERATION_TYPE_LATEST_BEACON,
        BC_OPERATION_TYPE_DOWNLOAD_OTA_FILE,
        BC_OPERATION_TYPE_GET_APP_TOKEN,
        BC_OPERATION_TYPE_GET_TEAMS,
        BC_OPERATION_TYPE_GET_APPS,
        BC_OPERATION_TYPE_GET_TEAMMATES,
        BC_OPERATION_TYPE_GET_SITES,
        BC_OPERATION_TYPE_GET_CATEGORIES,
        BC_OPERATION_TYPE_GET_BEACONS,
        BC_OPERATION_TYPE_GET_TEAM_INVITES,
        BC_OPERATION_TYPE_SEND_TEAM_INVITE,
        BC_OPERATION_TYPE_GET_ALERTS,
        BC_OPERATION_TYPE_GET_TEAM_INSIGHTS,
        BC_OPERATION_TYPE_GET_SITE_INSIGHTS,
        BC_OPERATION_TYPE_GET_CATEGORY_INSIGHTS,
        BC_OPERATION_TYPE_GET_BEACON_INSIGHTS,
        BC_OPERATION_TYPE_GET_APP_INSIGHTS,
        BC_OPERATION_TYPE_CREATE_BEACON,
        BC_OPERATION_TYPE_UPDATE_BEACON,
        BC_OPERATION_TYPE_DELETE_BEACON,
        BC_OPERATION_TYPE_CREATE_TEAM,
        BC_OPERATION_TYPE_UPDATE_TEAM,
        BC_OPERATION_TYPE_DELETE_TEAM,
        BC_OPERATION_TYPE_SWITCH_TO_TEAM,
        BC_OPERATION_TYPE_CREATE_APP,
        BC_OPERATION_TYPE_UPDATE_APP,
        BC_OPERATION_TYPE_DELETE_APP,
        BC_OPERATION_TYPE_CREATE_SITE,
        BC_OPERATION_TYPE_UPDATE_SITE,
        BC_OPERATION_TYPE_DELETE_SITE,
        BC_OPERATION_TYPE_CREATE_CATEGORY,
        BC_OPERATION_TYPE_CREATE_CATEGORIES,
        BC_OPERATION_TYPE_UPDATE_CATEGORY,
        BC_OPERATION_TYPE_DELETE_CATEGORY,
        BC_OPERATION_TYPE_GET_LATEST_LOGGED_EVENT_WITH_IDENTIFIER,
        BC_OPERATION_TYPE_GET_BEACON_VERSIONS,
    }

    /**
     * Nothing in this class enforces an order of transitions between these states; setState
     * accepts any value at any time.
     */
    public enum BCOperationState {
        BC_OPERATION_PAUSED_STATE,
        BC_OPERATION_READY_STATE,
        BC_OPERATION_EXECUTING_STATE,
        BC_OPERATION_FINISHED_STATE,
        BC_OPERATION_CANCELLED_STATE
    }
}
