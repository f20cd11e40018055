/*
 * Tracks which sites and beacons the device is near and passes the results to registered
 * BCMicroLocationManagerCallback objects, which are held only weakly. Each public start call
 * registers the caller's callback. If the SDK service has no context yet, the call also registers
 * this manager's single service callback, which finishes the work in onDidStartService; otherwise
 * the call acts at once. Each site ID gets one BCSiteActivityMonitor, created on first lookup and
 * kept in a concurrent map, holding that site's inside/outside state and last ranged beacons.
 * Enter, exit and ranging events arrive through MicroLocationEventHandler, update those monitors,
 * notify callbacks and rebuild a micro-location snapshot. Dependencies are fetched from
 * ServiceLocator on the first startUpdatingMicroLocation(), and queries made before that return
 * empty or default values.
 */
package com.valtenor.sdk;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registration with ValteNorSDKService is keyed by this class's name, so every instance, shared or
 * from newInstance, uses the same key.
 */
public class BCMicroLocationManager {
    protected static final String TAG = "BCMicroLocationManager";
    /**
     * Radius in meters that getNearbySites and the nearby-site change check pass to findSitesNear,
     * until setDistanceFilter replaces it.
     */
    private static final double BC_DEFAULT_NEARBY_SITES_DISTANCE_FILTER_IN_METERS = 3218.69;
    /**
     * Adapter that the site manager, visit tracker and location controller report to once wired;
     * it routes their events back into this manager's package-private methods.
     */
    private MicroLocationEventHandler mMicroLocationManagerCallback =
            new MicroLocationEventHandler(this);
    /**
     * Registered only when a start call finds no service context; only the foreground and
     * service-start events do any work.
     */
    private final IValteNorSDKServiceCallback mValteNorSDKServiceCallback =
            new IValteNorSDKServiceCallback() {
                @Override
                public void onDidEnterForeground() {
                    // Coming to the foreground re-sends the nearby sites even when unchanged and
                    // replays the inside/outside state of every cached site.
                    requestStateForSites();
                }

                // When the service comes up, a pending ranging request is started first, then
                // micro-location updates if any callback asked for them. The pending site is
                // cleared so it is ranged only once.
                @Override
                public void onDidStartService() {
                    if (mSiteToRange != null) {
                        startRangingBeaconsInSite(mSiteToRange);
                        mSiteToRange = null;
                        // With a pending range request, updating starts only if some callback
                        // asked for micro-location updates, so a ranging-only client does not
                        // trigger the dependency wiring here.
                        boolean updating;
                        synchronized (mUpdatingMicroLocationEnabled) {
                            updating = !mUpdatingMicroLocationEnabled.isEmpty();
                        }
                        if (updating) {
                            startUpdatingMicroLocation();
                        }
                    } else {
                        // Reached when no range request is pending, so updating starts
                        // unconditionally.
                        startUpdatingMicroLocation();
                    }
                }

                @Override
                public void onDidStopService() {}

                @Override
                public void onDidEnterBackground() {}

                @Override
                public void onDidEnterASite() {}

                @Override
                public void onDidExitAllSites() {}

                @Override
                public void onDidFailWithError(BCError error) {}

                @Override
                public void onScanStart(String scanID, long timestamp) {}

                @Override
                public void onScanStop(String scanID, long timestamp) {}

                @Override
                public void onScanResult(String scanResult) {}
            };
    /**
     * When true, updateMicroLocation delivers a snapshot only if its sites or beacon proximities
     * differ from the stored one; when false, every rebuild is delivered.
     */
    private volatile Boolean mUpdatingMicroLocationOnlyOnProximityChanges = false;
    /**
     * Set true once startUpdatingMicroLocation() has fetched dependencies and attached listeners;
     * cleared when the last updating callback is removed, which makes the next start fetch and
     * attach them again.
     */
    private volatile Boolean mIsUpdatingMicroLocation = false;
    /**
     * Both stay null until startUpdatingMicroLocation() runs; methods in this class that read
     * mSiteManager return empty results or skip work while it is null.
     */
    BCBeaconManager mBeaconManager;
    BCSiteManager mSiteManager;
    private double mDistanceFilter = BC_DEFAULT_NEARBY_SITES_DISTANCE_FILTER_IN_METERS;
    /**
     * Every callback registered by a start call, as key and value; weak keys let a callback be
     * collected once its owner drops it. Each use is synchronized on the map because WeakHashMap
     * is not thread-safe.
     */
    WeakHashMap<BCMicroLocationManagerCallback, BCMicroLocationManagerCallback>
            mMicroLocationManagerCallbacks =
            new WeakHashMap<BCMicroLocationManagerCallback, BCMicroLocationManagerCallback>();
    /**
     * Callbacks that asked for micro-location updates, each mapped to true. Enter, exit and
     * micro-location events go to these, while nearby-site, ranging and visit events go to
     * mMicroLocationManagerCallbacks.
     */
    private WeakHashMap<BCMicroLocationManagerCallback, Boolean> mUpdatingMicroLocationEnabled =
            new WeakHashMap<BCMicroLocationManagerCallback, Boolean>();
    /**
     * One monitor per site ID, created on first lookup and never removed here; the concurrent map
     * lets the event handler add monitors while queries iterate.
     */
    private Map<String, BCSiteActivityMonitor> mSiteActivityMonitorForSiteID =
            new ConcurrentHashMap<String, BCSiteActivityMonitor>();
    private LocationController mLocationManagerClient;
    /**
     * Previous result of findSitesNear, compared with the new one to decide whether nearby-site
     * callbacks fire; replaced by the new set on each change.
     */
    private Set<BCSite> mLastNearbySites = Collections.synchronizedSet(new HashSet<BCSite>());
    /**
     * Single slot for a ranging request made before the service started; a second request in that
     * window replaces the first.
     */
    private BCSite mSiteToRange;
    /**
     * Last snapshot delivered to a callback; it is the earlier half of the next comparison.
     */
    private BCMicroLocation mMicroLocation;
    private BeaconVisitTracker mVisitTracker;

    /**
     * Private so that instances come only from getInstance or newInstance.
     */
    private BCMicroLocationManager() {
    }

    public static BCMicroLocationManager getInstance() {
        // The holder class is initialized on the first call, so the shared instance is created
        // lazily and exactly once under the JVM's class-initialization locking.
        return InstanceHolder.instance;
    }

    /**
     * Returns a separate manager with its own callbacks, monitors and snapshot, not the shared
     * one.
     */
    public static BCMicroLocationManager newInstance() {
        return new BCMicroLocationManager();
    }

    public static String stringForSiteState(BCSite.BCSiteState state) {
        String string = null;
        // BC_SITE_STATE_UNKNOWN and any other value give "Unknown"; a null state throws
        // NullPointerException from the enum switch.
        switch (state) {
            case BC_SITE_STATE_INSIDE:
                string = "Inside";
                break;
            case BC_SITE_STATE_OUTSIDE:
                string = "Outside";
                break;
            case BC_SITE_STATE_UNKNOWN:
            default:
                string = "Unknown";
                break;
        }
        return string;
    }

    public boolean isUpdatingMicroLocationOnlyOnProximityChanges() {
        synchronized (mUpdatingMicroLocationOnlyOnProximityChanges) {
            return this.mUpdatingMicroLocationOnlyOnProximityChanges;
        }
    }

    public void setIsUpdatingMicroLocationOnlyOnProximityChanges(boolean
            updatingMicroLocationOnlyOnProximityChanges) {
        synchronized (this.mUpdatingMicroLocationOnlyOnProximityChanges) {
            this.mUpdatingMicroLocationOnlyOnProximityChanges =
                    updatingMicroLocationOnlyOnProximityChanges;
        }
    }

    public boolean isUpdatingMicroLocation() {
        synchronized (this.mIsUpdatingMicroLocation) {
            return this.mIsUpdatingMicroLocation;
        }
    }

    public void setIsUpdatingMicroLocation(boolean updatingMicroLocation) {
        synchronized (this.mIsUpdatingMicroLocation) {
            this.mIsUpdatingMicroLocation = updatingMicroLocation;
        }
    }

    public boolean isLocationServicesEnabled() {
        boolean enabled = false;
        // False until startUpdatingMicroLocation() has set the location controller.
        if (mLocationManagerClient != null) {
            enabled = mLocationManagerClient.isAvailable();
        }
        return enabled;
    }

    public BCLocationManager.BCAuthorizationStatus getAuthorizationStatus() {
        BCLocationManager.BCAuthorizationStatus status =
                BCLocationManager.BCAuthorizationStatus.NOT_DETERMINED;
        // NOT_DETERMINED is reported until the location controller is wired.
        if (mLocationManagerClient != null) {
            status = mLocationManagerClient.getAuthorizationStatus();
        }
        return status;
    }

    public boolean isMicroLocationUpdatingAvailable() {
        // True only when the controller exists, its location service is on and authorization is
        // AUTHORIZED.
        return mLocationManagerClient != null &&
                mLocationManagerClient.isLocationServiceEnabled() &&
                mLocationManagerClient.getAuthorizationStatus() ==
                        BCLocationManager.BCAuthorizationStatus.AUTHORIZED;
    }

    public Location getLocation() {
        Location location = null;
        // Last known fix from the controller, or null before wiring.
        if (mLocationManagerClient != null) {
            location = mLocationManagerClient.getLastLocation();
        }
        return location;
    }

    public void setDistanceFilter(double distanceFilter) {
        mDistanceFilter = distanceFilter;
        // The new radius takes effect at once: nearby sites are re-queried and callbacks hear
        // about it only if the set changed. Before wiring, only the field is stored.
        fireDidUpdateNearbySitesIfNeeded(false);
    }

    /**
     * Registers the callback both for general events and for micro-location updates.
     */
    public void startUpdatingMicroLocation(BCMicroLocationManagerCallback managerCallback) {
        synchronized (mMicroLocationManagerCallbacks) {
            mMicroLocationManagerCallbacks.put(managerCallback, managerCallback);
        }
        synchronized (mUpdatingMicroLocationEnabled) {
            mUpdatingMicroLocationEnabled.put(managerCallback, true);
        }
        // Without a service context, the work waits for onDidStartService; otherwise wiring
        // happens if not yet done, followed by a forced nearby-site and site-state replay.
        if (ValteNorSDKService.getServiceContext() == null) {
            ValteNorSDKService.registerValteNorSDKServiceCallback(this.getClass().getName(),
                    mValteNorSDKServiceCallback);
        } else {
            startUpdatingMicroLocation();
        }
    }


    /**
     * This unregisters the manager's single service callback only when no callbacks remain and no
     * ranging request is pending. It clears the updating flag only when no updating callbacks
     * remain.
     */
    public void stopUpdatingMicroLocation(BCMicroLocationManagerCallback managerCallback) {
        boolean hasCallbacks;
        synchronized (mMicroLocationManagerCallbacks) {
            mMicroLocationManagerCallbacks.remove(managerCallback);
            hasCallbacks = !mMicroLocationManagerCallbacks.isEmpty();
        }
        // A pending range request keeps the service callback registered so that onDidStartService
        // can still range that site.
        if (!hasCallbacks && mSiteToRange == null) {
            ValteNorSDKService.unregisterValteNorSDKServiceCallback(this.getClass().getName());
        }
        boolean hasUpdatingCallbacks;
        synchronized (mUpdatingMicroLocationEnabled) {
            mUpdatingMicroLocationEnabled.remove(managerCallback);
            hasUpdatingCallbacks = !mUpdatingMicroLocationEnabled.isEmpty();
        }
        // Leaves the fetched dependencies in place; only the flag drops, so a later start wires
        // them again.
        if (!hasUpdatingCallbacks && isUpdatingMicroLocation()) {
            setIsUpdatingMicroLocation(false);
        }
    }

    public void startMonitoringSite(BCSite site) {
        // A null site is ignored; the monitor is created if missing and started only when it is
        // not already monitoring, so repeated calls start it once.
        if (site != null) {
            BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
            if (!siteActivityMonitor.isMonitoringSite()) {
                siteActivityMonitor.startMonitoringSite();
            }
        }
    }

    public void stopMonitoringSite(BCSite site) {
        if (site != null) {
            BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
            if (siteActivityMonitor.isMonitoringSite()) {
                siteActivityMonitor.stopMonitoringSite();
            }
        }
    }

    public void stopMonitoringAllSites() {
        // Sites come from getMonitoredSites, so when mSiteManager is null or cannot resolve a
        // monitored ID, that monitor keeps monitoring.
        for (BCSite site : getMonitoredSites()) {
            stopMonitoringSite(site);
        }
    }

    /**
     * Adds the callback to the general set only: ranging results reach it, but micro-location
     * updates do not unless it also called startUpdatingMicroLocation.
     */
    public void startRangingBeaconsInSite(BCSite site, BCMicroLocationManagerCallback
            managerCallback) {
        if (site != null) {
            synchronized (mMicroLocationManagerCallbacks) {
                mMicroLocationManagerCallbacks.put(managerCallback, managerCallback);
            }
            if (ValteNorSDKService.getServiceContext() == null) {
                // Deferred: onDidStartService ranges this site and then clears the slot.
                this.mSiteToRange = site;
                ValteNorSDKService.registerValteNorSDKServiceCallback(this.getClass().getName(),
                        mValteNorSDKServiceCallback);
            } else {
                startRangingBeaconsInSite(site);
            }
        }
    }

    public void stopRangingBeaconsInSite(BCSite site, BCMicroLocationManagerCallback
            managerCallback) {
        if (site != null) {
            boolean hasCallbacks;
            synchronized (mMicroLocationManagerCallbacks) {
                mMicroLocationManagerCallbacks.remove(managerCallback);
                hasCallbacks = !mMicroLocationManagerCallbacks.isEmpty();
            }
            // Cancels a deferred request for this site so that it is not ranged when the service
            // starts.
            if (site.equals(mSiteToRange)) {
                mSiteToRange = null;
            }
            // The service callback stays while other callbacks still wait for the service start.
            if (!hasCallbacks) {
                ValteNorSDKService.unregisterValteNorSDKServiceCallback(this.getClass().getName());
            }
            // The lookup creates the monitor if missing; ranging stops only if it was running.
            BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
            if (siteActivityMonitor.isRangingBeacons()) {
                siteActivityMonitor.stopRangingBeacons();
            }
        }
    }

    public Set<BCSite> getNearbySites() {
        Set<BCSite> sites = null;
        // Queried from the site manager on every call with the current radius; an empty set before
        // wiring.
        if (mSiteManager == null) {
            sites = new HashSet<BCSite>();
        } else {
            sites = mSiteManager.findSitesNear(mDistanceFilter);
        }
        return sites;
    }

    /**
     * Includes only sites whose monitor is actively monitoring. Monitors are created by lookups,
     * not only by startMonitoringSite.
     */
    public Set<BCSite> getMonitoredSites() {
        Set<BCSite> monitoredSites;
        if (mSiteManager == null) {
            monitoredSites = new HashSet<BCSite>();
        } else {
            Set<String> monitoredSiteIDs = new HashSet<String>();
            for (Entry<String, BCSiteActivityMonitor> entry :
                    mSiteActivityMonitorForSiteID.entrySet()) {
                if (entry.getValue().isMonitoringSite()) {
                    monitoredSiteIDs.add(entry.getKey());
                }
            }
            // An empty ID set skips the site-manager lookup, and a null or empty lookup result
            // becomes a new empty set, so callers never receive null.
            if (monitoredSiteIDs == null || monitoredSiteIDs.size() <= 0) {
                monitoredSites = new HashSet<BCSite>();
            } else {
                monitoredSites = mSiteManager.getSites(monitoredSiteIDs);
                if (monitoredSites == null || monitoredSites.size() <= 0) {
                    monitoredSites = new HashSet<BCSite>();
                }
            }
        }
        return monitoredSites;
    }

    public boolean isMonitoringSite(BCSite site) {
        boolean isMonitoringSite = false;
        // The lookup creates a monitor for an unseen site, so this query adds a map entry, and
        // that new monitor reports false.
        BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
        isMonitoringSite = siteActivityMonitor.isMonitoringSite();
        return isMonitoringSite;
    }

    /**
     * Returns only sites whose monitor is ranging beacons.
     */
    public Set<BCSite> getRangedSites() {
        Set<BCSite> rangedSites;
        if (mSiteManager == null) {
            rangedSites = new HashSet<BCSite>();
        } else {
            Set<String> rangedSiteIDs = new HashSet<String>();
            for (Entry<String, BCSiteActivityMonitor> entry :
                    mSiteActivityMonitorForSiteID.entrySet()) {
                if (entry.getValue().isRangingBeacons()) {
                    rangedSiteIDs.add(entry.getKey());
                }
            }
            // Same empty and null handling as getMonitoredSites, so callers never receive null.
            if (rangedSiteIDs == null || rangedSiteIDs.size() <= 0) {
                rangedSites = new HashSet<BCSite>();
            } else {
                rangedSites = mSiteManager.getSites(rangedSiteIDs);
                if (rangedSites == null || rangedSites.size() <= 0) {
                    rangedSites = new HashSet<BCSite>();
                }
            }
        }
        return rangedSites;
    }

    public void requestStateForSites() {
        // Forces the nearby-site callback even when the set is unchanged, then replays the state
        // of every cached site.
        fireDidUpdateNearbySitesIfNeeded(true);
        requestStateForAllCachedSites();
    }

    private void startUpdatingMicroLocation() {
        // Dependencies are fetched and their listeners attached only when not already updating.
        // The forced replay below runs on every call, so a callback added later still receives the
        // current nearby sites and site states.
        if (!isUpdatingMicroLocation()) {
            mBeaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
            mSiteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
            mSiteManager.setMicroLocationListener(mMicroLocationManagerCallback);
            mVisitTracker = ServiceLocator.SingletonHolder.INSTANCE.getSession();
            mVisitTracker.setListener(mMicroLocationManagerCallback);
            mLocationManagerClient = ServiceLocator.SingletonHolder.INSTANCE.getNetwork();
            mLocationManagerClient.setListener(mMicroLocationManagerCallback);
            setIsUpdatingMicroLocation(true);
        }
        fireDidUpdateNearbySitesIfNeeded(true);
        requestStateForAllCachedSites();
    }

    private void startRangingBeaconsInSite(BCSite site) {
        // Starts ranging only if the monitor is not already ranging, so a repeated request does
        // not restart it.
        BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
        if (!siteActivityMonitor.isRangingBeacons()) {
            siteActivityMonitor.startRangingBeacons();
        }
    }

    private BCSiteActivityMonitor getSiteActivityMonitorForSite(BCSite site) {
        BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSiteID(site
                .getSiteID());
        return siteActivityMonitor;
    }

    /**
     * Package-private so that the event handler can look up monitors by the raw reported ID,
     * including the empty one.
     */
    final BCSiteActivityMonitor getSiteActivityMonitorForSiteID(String siteID) {
        BCSiteActivityMonitor siteActivityMonitor = mSiteActivityMonitorForSiteID.get(siteID);
        if (siteActivityMonitor == null) {
            siteActivityMonitor = new BCSiteActivityMonitor(siteID);
            mSiteActivityMonitorForSiteID.put(siteID, siteActivityMonitor);
        }
        return siteActivityMonitor;
    }

    private List<BCSiteActivityMonitor> getSiteActivityMonitorsWithSiteState(
            BCSite.BCSiteState siteState) {
        // Copies the current monitors into a list and lets AdDataParser.filterMonitorsByState keep
        // those in the given state; updateMicroLocation uses it with INSIDE.
        List<BCSiteActivityMonitor> monitors = new ArrayList<BCSiteActivityMonitor>
                (mSiteActivityMonitorForSiteID.values());
        List<BCSiteActivityMonitor> filteredMonitors = AdDataParser.filterMonitorsByState
                (monitors, siteState);
        return filteredMonitors;
    }

    private void fireDidUpdateNearbySitesIfNeeded() {
        fireDidUpdateNearbySitesIfNeeded(false);
    }

    /**
     * With forceUpdate false, callbacks fire only when the nearby set differs in size or content.
     * An empty result notifies callbacks only when the previous set was not empty.
     */
    final void fireDidUpdateNearbySitesIfNeeded(boolean forceUpdate) {
        if (mSiteManager != null) {
            Set<BCSite> nearbySites = mSiteManager.findSitesNear(mDistanceFilter);
            boolean isEquivalent = false;
            // Equal sizes plus an empty difference mean the sets match. Example: last {A,B} and
            // new {B,A} give 2 == 2, and {A,B} minus {B,A} is empty, so nothing fires unless
            // forced; last {A,B} and new {A,C} leave {B}, so callbacks fire.
            if (mLastNearbySites.size() == nearbySites.size()) {
                Collection<BCSite> duplicateNearbySites = new ArrayList<BCSite>(mLastNearbySites);
                duplicateNearbySites.removeAll(nearbySites);
                if (duplicateNearbySites.size() == 0) {
                    isEquivalent = true;
                }
            }
            if (!isEquivalent || forceUpdate) {
                mLastNearbySites = nearbySites;
                List<BCSite> sites = new ArrayList<BCSite>(nearbySites);
                // A forced call with an unchanged empty set stays silent; a forced call with any
                // sites always notifies, and a change to an empty set notifies too.
                if (sites.size() > 0 || !isEquivalent) {
                    synchronized (mMicroLocationManagerCallbacks) {
                        Iterator<BCMicroLocationManagerCallback> it = mMicroLocationManagerCallbacks
                                .keySet().iterator();
                        while (it.hasNext()) {
                            BCMicroLocationManagerCallback manager = it.next();
                            if (manager != null) {
                                manager.onDidUpdateNearbySites(sites);
                            } else {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private void requestStateForAllCachedSites() {
        if (mSiteManager != null) {
            // Replays each cached site's known state without changing its monitor: INSIDE sites
            // are announced as entered and OUTSIDE ones as exited, while UNKNOWN sites are
            // skipped. The application state is refreshed after the loop.
            List<BCSite> sites = mSiteManager.getAllSites();
            for (BCSite site : sites) {
                BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
                if (siteActivityMonitor.getSiteState() == BCSite.BCSiteState
                        .BC_SITE_STATE_INSIDE) {
                    enteredSite(siteActivityMonitor, site);
                } else if (siteActivityMonitor.getSiteState() == BCSite.BCSiteState
                        .BC_SITE_STATE_OUTSIDE) {
                    exitedSite(siteActivityMonitor, site);
                }
            }
            ValteNorSDKService.refreshApplicationState();
        }
    }

    final void enteredSite(BCSite site) {
        // A null site and repeated entries are ignored: the monitor moves to INSIDE and callbacks
        // are notified only when it was not already INSIDE.
        if (site != null) {
            BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
            if (siteActivityMonitor.getSiteState() != BCSite.BCSiteState
                    .BC_SITE_STATE_INSIDE) {
                siteActivityMonitor.enteredSite();
                enteredSite(siteActivityMonitor, site);
            }
        }
    }

    final void exitedSite(BCSite site) {
        BCSiteActivityMonitor siteActivityMonitor = getSiteActivityMonitorForSite(site);
        // Only a site that is currently INSIDE can exit; an OUTSIDE or UNKNOWN site stays as it is
        // and nobody is notified.
        if (siteActivityMonitor.getSiteState() == BCSite.BCSiteState
                .BC_SITE_STATE_INSIDE) {
            siteActivityMonitor.exitedSite();
            exitedSite(siteActivityMonitor, site);
        }
    }

    /**
     * Notifies without touching the monitor state, so it serves both real transitions and replays.
     * A monitored site is sent to every callback in the map; otherwise only to callbacks enabled
     * for updates. Each callback gets its own copy of the site.
     */
    private void enteredSite(BCSiteActivityMonitor siteActivityMonitor, BCSite site) {
        boolean notified = false;
        synchronized (mUpdatingMicroLocationEnabled) {
            Iterator<Entry<BCMicroLocationManagerCallback, Boolean>> it =
                    mUpdatingMicroLocationEnabled.entrySet().iterator();
            while (it.hasNext()) {
                Entry<BCMicroLocationManagerCallback, Boolean> entry = it.next();
                BCMicroLocationManagerCallback managerCallback = entry.getKey();
                boolean isUpdatingMicroLocationEnabled = entry.getValue();
                if (siteActivityMonitor.isMonitoringSite() ||
                        (managerCallback != null && isUpdatingMicroLocationEnabled)) {
                    managerCallback.onDidEnterSite(site.copy());
                    notified = true;
                } else if (managerCallback == null) {
                    it.remove();
                }
            }
            // The micro-location is rebuilt once after all callbacks are notified.
            if (notified) {
                updateMicroLocation();
            }
        }
    }

    /**
     * Mirror of the entry path for exits, with the same per-callback copy and a single rebuild
     * after the loop.
     */
    private void exitedSite(BCSiteActivityMonitor siteActivityMonitor, BCSite site) {
        boolean notified = false;
        synchronized (mUpdatingMicroLocationEnabled) {
            Iterator<Entry<BCMicroLocationManagerCallback, Boolean>> it =
                    mUpdatingMicroLocationEnabled.entrySet().iterator();
            while (it.hasNext()) {
                Entry<BCMicroLocationManagerCallback, Boolean> entry = it.next();
                BCMicroLocationManagerCallback managerCallback = entry.getKey();
                boolean isUpdatingMicroLocationEnabled = entry.getValue();
                if (siteActivityMonitor.isMonitoringSite() ||
                        (managerCallback != null && isUpdatingMicroLocationEnabled)) {
                    managerCallback.onDidExitSite(site.copy());
                    notified = true;
                } else if (managerCallback == null) {
                    it.remove();
                }
            }
            if (notified) {
                updateMicroLocation();
            }
        }
    }

    public BCMicroLocation getMicroLocation() {
        // Returns the stored snapshot object itself, or null before the first delivery.
        return mMicroLocation;
    }

    /**
     * Builds a fresh micro-location for each enabled callback. Every callback compares against the
     * micro-location stored before this call; the stored one is replaced after each delivery.
     */
    final void updateMicroLocation() {
        synchronized (mUpdatingMicroLocationEnabled) {
            // Captured once so that every callback in this pass is compared with the same earlier
            // snapshot, even though mMicroLocation is replaced after each delivery.
            BCMicroLocation previousMicroLocation = mMicroLocation;
            Iterator<Entry<BCMicroLocationManagerCallback, Boolean>> it =
                    mUpdatingMicroLocationEnabled.entrySet().iterator();
            while (it.hasNext()) {
                Entry<BCMicroLocationManagerCallback, Boolean> entry = it.next();
                BCMicroLocationManagerCallback managerCallback = entry.getKey();
                boolean isUpdatingMicroLocationEnabled = entry.getValue();
                if (managerCallback != null && isUpdatingMicroLocationEnabled) {
                    List<BCSite> sitesInFocus = new ArrayList<BCSite>();
                    Map<String, List<BCBeacon>> rangedBeaconsForSiteID = new
                            HashMap<String, List<BCBeacon>>();
                    // Sites in focus are the INSIDE monitors whose ID the site manager resolves.
                    // Beacons are attached only when a monitor's last ranging is non-empty, so an
                    // empty list and a missing list compare the same.
                    List<BCSiteActivityMonitor> siteActivityMonitors =
                            getSiteActivityMonitorsWithSiteState(BCSite.BCSiteState
                                    .BC_SITE_STATE_INSIDE);
                    for (BCSiteActivityMonitor siteActivityMonitor : siteActivityMonitors) {
                        if (mSiteManager != null) {
                            BCSite site = mSiteManager.getSite(siteActivityMonitor
                                    .getSiteID());
                            if (site != null) {
                                sitesInFocus.add(site.copy());
                                if (siteActivityMonitor.getLastRangedBeacons() != null &&
                                        siteActivityMonitor.getLastRangedBeacons().size() > 0) {
                                    rangedBeaconsForSiteID.put(site.getSiteID(),
                                            siteActivityMonitor.getLastRangedBeacons());
                                }
                            }
                        }
                    }
                    // Beacons ranged without a site ID are carried under the empty key; the lookup
                    // creates that monitor if missing.
                    BCSiteActivityMonitor blankSiteActivityMonitor =
                            getSiteActivityMonitorForSiteID("");
                    if (blankSiteActivityMonitor != null &&
                            blankSiteActivityMonitor.getLastRangedBeacons().size() > 0) {
                        rangedBeaconsForSiteID.put("", blankSiteActivityMonitor
                                .getLastRangedBeacons());
                    }
                    BCMicroLocation newMicroLocation = new BCMicroLocation();
                    newMicroLocation.setSites(sitesInFocus);
                    newMicroLocation.setBeaconsForSiteID(rangedBeaconsForSiteID);
                    newMicroLocation.setTimestamp(new Date());
                    if (mLocationManagerClient != null) {
                        newMicroLocation.setLocation(mLocationManagerClient.getLastLocation());
                    }
                    // Callbacks receive [previous, new], or just [new] on the first delivery.
                    List<BCMicroLocation> microLocations = new ArrayList<BCMicroLocation>();
                    if (previousMicroLocation == null) {
                        microLocations.add(newMicroLocation);
                    } else {
                        microLocations.add(previousMicroLocation);
                        microLocations.add(newMicroLocation);
                    }
                    boolean microLocationsChanged = microLocationsAreDifferent(microLocations);
                    // A one-element list counts as changed, so the first snapshot is always
                    // delivered, whatever the proximity-only setting.
                    if (microLocationsChanged || !isUpdatingMicroLocationOnlyOnProximityChanges()) {
                        managerCallback.onDidUpdateMicroLocation(microLocations);
                        mMicroLocation = newMicroLocation;
                    }
                } else if (managerCallback == null) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Compares the first and last snapshots in the list. They differ when the site counts differ,
     * when a site ID in the last is missing from the first, or when a matching site's beacon list
     * differs in presence, count, beacon IDs or proximity. Example: first has site S with beacon
     * b1 NEAR and last has S with b1 FAR; counts and IDs match, the proximity differs, so the
     * result is true.
     */
    private boolean microLocationsAreDifferent(List<BCMicroLocation> microLocations) {
        boolean different = false;
        if (microLocations == null || microLocations.size() == 0) {
            // Ignore
        } else if (microLocations.size() == 1) {
            different = true;
        } else {
            BCMicroLocation firstMicroLocation = microLocations.get(0);
            BCMicroLocation lastMicroLocation = microLocations.get(microLocations.size() - 1);
            List<BCSite> firstSites = firstMicroLocation.getSites();
            List<BCSite> lastSites = lastMicroLocation.getSites();
            if (firstSites == null && lastSites == null) {
                //no change
            } else if (firstSites == null && lastSites != null) {
                different = true;
            } else if (firstSites != null && lastSites == null) {
                different = true;
            } else if (firstSites.size() != lastSites.size()) {
                different = true;
            } else if (firstSites.size() == 0 && lastSites.size() == 0) {
                //no change
            } else {
                for (BCSite lastSite : lastSites) {
                    BCSite matchingFirstSite = null;
                    for (BCSite firstSite : firstSites) {
                        if (firstSite.getSiteID().equals(lastSite.getSiteID())) {
                            matchingFirstSite = firstSite;
                            break;
                        }
                    }
                    if (matchingFirstSite == null) {
                        different = true;
                        break;
                    }
                    List<BCBeacon> firstBeaconsFromMatchingFirstSite =
                            firstMicroLocation.getBeaconsForSiteID().get(matchingFirstSite.getSiteID
                                    ());
                    List<BCBeacon> lastBeaconsForLastSite =
                            lastMicroLocation.getBeaconsForSiteID().get(lastSite.getSiteID());
                    // Beacon lists are looked up by site ID; when both are missing this site is
                    // unchanged and the next one is checked.
                    if (firstBeaconsFromMatchingFirstSite == null && lastBeaconsForLastSite ==
                            null) {
                        continue;
                    } else if (firstBeaconsFromMatchingFirstSite == null && lastBeaconsForLastSite !=
                            null) {
                        different = true;
                        break;
                    } else if (firstBeaconsFromMatchingFirstSite != null &&
                            lastBeaconsForLastSite == null) {
                        different = true;
                        break;
                    } else if (firstBeaconsFromMatchingFirstSite.size() != lastBeaconsForLastSite
                            .size()) {
                        different = true;
                        break;
                    } else if (firstSites.size() == 0 && lastSites.size() == 0) {
                        continue;
                    } else {
                        for (BCBeacon lastBeacon : lastBeaconsForLastSite) {
                            BCBeacon matchingFirstBeacon = null;
                            // The inner search does not stop at the first match, so with repeated
                            // beacon IDs the last match is used.
                            for (BCBeacon firstBeacon : firstBeaconsFromMatchingFirstSite) {
                                if (firstBeacon.getBeaconID().equals(lastBeacon.getBeaconID())) {
                                    matchingFirstBeacon = firstBeacon;
                                }
                            }
                            if (matchingFirstBeacon == null) {
                                different = true;
                                break;
                            }
                            if (lastBeacon
                                    .getProximity() != matchingFirstBeacon.getProximity()) {
                                different = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return different;
    }

    /**
     * Holds the shared instance so that it is built only when getInstance first touches this
     * class.
     */
    static final class InstanceHolder {
        static final BCMicroLocationManager instance = new BCMicroLocationManager();
    }
}
