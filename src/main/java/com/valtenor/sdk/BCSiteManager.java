package com.valtenor.sdk;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the SDK's cache of sites, decides when they need syncing with the server, and turns beacon
 * events into site enter and exit notifications.
 */
class BCSiteManager {
    // guards the date of the last sync of all sites
    private final static ReentrantReadWriteLock syncLock = new ReentrantReadWriteLock();
    private final static Lock syncReadLock = syncLock.readLock();
    private final static Lock syncWriteLock = syncLock.writeLock();

    // guards the modified date of the most recently modified site
    private final static ReentrantReadWriteLock modifiedLock = new ReentrantReadWriteLock();
    private final static Lock modifiedReadLock = modifiedLock.readLock();
    private final static Lock modifiedWriteLock = modifiedLock.writeLock();

    /** The date when all cached sites were last marked as synced. */
    private volatile Date syncedAt;
    public final Date getSyncedAt() {
        syncReadLock.lock();
        try {
            return syncedAt;
        }
        finally {
            syncReadLock.unlock();
        }
    }
    private void setSyncedAt(Date value) {
        syncWriteLock.lock();
        try {
            syncedAt = value;
        }
        finally {
            syncWriteLock.unlock();
        }
    }

    /** The modified date of the most recently modified cached site. It is passed on
     *  when all sites are synced again. */
    private volatile Date modifiedAt;
    public final Date getModifiedAt() {
        modifiedReadLock.lock();
        try {
            return modifiedAt;
        }
        finally {
            modifiedReadLock.unlock();
        }
    }
    private void setModifiedAt(Date value) {
        modifiedWriteLock.lock();
        try {
            modifiedAt = value;
        }
        finally {
            modifiedWriteLock.unlock();
        }
    }

    /**
     * Used only when the service context is not available at construction; the beacon listener is
     * then added once the service starts.
     */
    private IValteNorSDKServiceCallback serviceCallback = new IValteNorSDKServiceCallback() {
        @Override
        public void onDidEnterASite() {

        }

        @Override
        public void onDidExitAllSites() {

        }

        @Override
        public void onDidStartService() {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().setSiteListener(beaconListener);
        }

        @Override
        public void onDidStopService() {

        }

        @Override
        public void onDidFailWithError(BCError error) {

        }

        @Override
        public void onScanStart(String s, long l) {
        }

        @Override
        public void onScanStop(String s, long l) {
        }

        @Override
        public void onScanResult(String s) {
        }

        @Override
        public void onDidEnterBackground() {

        }

        @Override
        public void onDidEnterForeground() {

        }
    };
    /**
     * Holds a back reference to this manager, so it is created with the instance rather than
     * shared.
     */
    private BeaconListener beaconListener = new BeaconListener(this);
    /** A Map containing BCSites currently accessible to the App. Mixed synced
     *  and unsynced sites may be inside this collection */
    Map<String, BCSite> sites;

    /** Collection of BCSiteActivityMonitors to monitor entering and exiting
     *  BCSites. BCSiteActivityMonitors belonging to BCSites the app no longer
     *  has access to are not removed from the collection and are merely ignored */
    Map<String, BCSiteActivityMonitor> activityMonitors;

    /** a location provider for finding nearest nearby sites */
    private LocationController locationProvider;

    /** a listener for listening to micro location events */
    MicroLocationEventHandler microLocationListener;

    /** a listener for listening to local notifications */
    SiteNotifier localNotificationListener;

    public BCSiteManager() {
        sites = new ConcurrentHashMap<>();
        activityMonitors = new ConcurrentHashMap<>();
        locationProvider = ServiceLocator.SingletonHolder.INSTANCE.getNetwork();

        // Without a service context there is no beacon manager to attach to yet, so attaching is
        // deferred to onDidStartService.
        if (ValteNorSDKService.getServiceContext() == null) {
            ValteNorSDKService.registerValteNorSDKServiceCallback(getClass().getName(), serviceCallback);
        }
        else {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().setSiteListener(beaconListener);
        }
    }

    public final void setMicroLocationListener(MicroLocationEventHandler value) {
        microLocationListener = value;
    }

    public final void setLocalNotificationListener(SiteNotifier value) {
        localNotificationListener = value;
    }

    /**
     * Returns cached sites within withinMeters of the last known location plus synced sites the
     * app is inside. With no location only the inside sites are returned. The returned Set does
     * not keep the distance order from the sort.
     */
    public final Set<BCSite> findSitesNear(double withinMeters) {
        Location location = locationProvider.getLastLocation();

        List<BCSite> sites = getAllSites();
        List<BCSite> nearSites = new ArrayList<>();

        // Location filtering works on the copies from getAllSites, while inside sites come from
        // the live map, so the contains check and the Set rely on BCSite equality rather than
        // identity.
        if (location != null && sites.size() > 0) {
            // get every BCSite that is within this location
            List<BCSite> locationSites = AdDataParser.filterSitesByLocation(sites, location, withinMeters);
            if (locationSites.size() > 0) {
                nearSites.addAll(locationSites);
            }
        }

        // add the sites the app is currently inside
        final Collection<BCSiteActivityMonitor> siteActivityMonitors = activityMonitors.values();
        for (BCSiteActivityMonitor siteMonitor : siteActivityMonitors) {
            if (siteMonitor.getSiteState() == BCSite.BCSiteState.BC_SITE_STATE_INSIDE) {
                BCSite site = getSite(siteMonitor.getSiteID());
                // only add if not already in the list
                if (site != null && site.isSynced() && !nearSites.contains(site)) {
                    nearSites.add(site);
                }
            }
        }

        // make sure the list is sorted by distance
        Collections.sort(nearSites, new SiteDistanceComparator(true, location));

        // convert to a Set since creating a Set automatically removes all duplicates
        Set<BCSite> nearSitesSet = new HashSet<>(nearSites);
        return nearSitesSet;
    }

    /**
     * Each call copies every cached site, so callers may change the result without touching the
     * cache, but each call costs one copy per site.
     */
    public final List<BCSite> getAllSites() {
        final List<BCSite> qualifiedObjects = new ArrayList<>();

        // we want to return a copy so that whoever receives this copy will
        // have access to it no matter what changes the SDK makes to the original
        Collection<BCSite> objectsToReturn = sites.values();
        for (BCSite site : objectsToReturn) {
            BCSite copySite = site.copy();
            qualifiedObjects.add(copySite);
        }

        return qualifiedObjects;

    }

    /**
     * Blank IDs return null without a lookup; unlike getAllSites this returns the live cached
     * object, not a copy.
     */
    public final BCSite getSite(String siteID) {
        BCSite site = null;

        if (!AdDataParser.isBlank(siteID)) {
            site = sites.get(siteID);
        }

        return site;
    }

    /**
     * Always returns a new, possibly empty, set and never null; unknown IDs are dropped.
     */
    public final Set<BCSite> getSites(Set<String> siteIDs) {
        Set<BCSite> uniqueSites;

        if (siteIDs != null && siteIDs.size() > 0) {
            uniqueSites = new HashSet<>();
            for (String siteID : siteIDs) {
                BCSite objectToReturn = getSite(siteID);
                if (objectToReturn != null) {
                    uniqueSites.add(objectToReturn);
                }
            }
        } else {
            uniqueSites = new HashSet<>();
        }

        return uniqueSites;
    }

    /**
     * Removes the site from the cache
     * @param site The site to remove
     */
    public final void removeSite(BCSite site) {
        // Throws on a null site. Removing an uncached site does nothing and leaves the sync dates
        // untouched.
        BCSite siteToRemove = sites.get(site.getSiteID());
        if (siteToRemove != null) {
            sites.remove(site.getSiteID());
            // clear the sync dates
            clearSyncDates();

            // broadcast that the site was removed
            if (ValteNorSDKService.getServiceContext() != null) {
                Intent intent = new Intent("com.valtenor.sdk.ACTION_DID_REMOVE_CACHED_SITE");
                intent.putExtra("ValteNorSDK_SITE_ID", site.getSiteID());
                ValteNorSDKService.getServiceContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Find out if the cached sites need to be synced again with the server
     * based on the date of the last sync
     *
     * @return true if the sites need to be synced again; false otherwise
     */
    public final boolean needsSync() {
        // A never-synced cache always needs a sync. Otherwise elapsed milliseconds are compared
        // with the refresh interval; with a 60000 ms interval, a sync 61 s ago returns true and
        // one 59 s ago returns false.
        boolean result = getSyncedAt() == null || (((new Date()).getTime() - getSyncedAt().getTime()) > ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getCacheRefreshTimeIntervalInMillis());

        return result;
    }

    /**
     * Caches a BCSite. If the site is already cached and the given site is synced,
     * its API properties are copied into the cached site.
     *
     * @param site The BCSite to cache
     * @return the status of the caching operation: the site was cached, synced, both cached and synced, or skipped
     * @throws Exception if the site is null
     */
    public final BCSiteCachingStatus cacheSite(BCSite site) throws Exception {
        // you better give me a valid object
        if (site == null) {
            // The instanceof check below can never fail for a non-null BCSite parameter, so null
            // is the only input rejected here.
            throw new Exception("Expected BCSite is null");
        } else if (!(site instanceof BCSite)) {
            throw new Exception("Expected an object of type BCSite, got " + site.getClass().getName());
        }

        BCSiteCachingStatus status = BCSiteCachingStatus.BC_SITE_CACHING_STATUS_SKIPPED;

        // The first site seen for an ID is stored as given, not as a copy, so later changes to
        // that object show up in the cache.
        BCSite cachedSite = getSite(site.getSiteID());
        if (cachedSite == null) {
            sites.put(site.getSiteID(), site);
            site.setCachedAt(new Date());
            cachedSite = site;
            status = BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED;
            if (site.isSynced()) {
                status = BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED;
            }

            // broadcast that the site was cached
            if (ValteNorSDKService.getServiceContext() != null) {
                Intent intent = new Intent("com.valtenor.sdk.ACTION_DID_CACHE_SITE");
                intent.putExtra("ValteNorSDK_SITE", site);
                ValteNorSDKService.getServiceContext().sendBroadcast(intent);
            }
        } else if (site.isSynced()) {
            cachedSite.copyApiPropertiesFromSite(site);
            status = BCSiteCachingStatus.BC_SITE_CACHING_STATUS_SYNCED;
        }

        // CACHED_AND_SYNCED fires both callbacks below, in this order.
        if (status != BCSiteCachingStatus.BC_SITE_CACHING_STATUS_SKIPPED && microLocationListener != null) {
            if (status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED ||
                    status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED) {
                List<BCSite> newSites = Arrays.asList(new BCSite[]{cachedSite});
                microLocationListener.onNearbySitesRefresh();
            }

            if (status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_SYNCED ||
                    status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED) {
                List<BCSite> sites = Arrays.asList(new BCSite[]{cachedSite});
                microLocationListener.onSitesRefreshRequested();
            }
        }

        // return the status of the operation just in case the caller wants to know if
        // the site was cached or already synced or both
        return status;
    }

    /**
     * Cache multiple sites into the app
     * @param sites The list of BCSites to cache with the app
     * @param truncate If set to true, the sync dates are updated after caching
     * @throws Exception if the list or one of its sites is null
     */
    public final void cacheSites(List<BCSite> sites, boolean truncate) throws Exception {
        // you better give me a valid List
        if (sites == null) {
            throw new Exception("Expected List<BCSite> is null");
        }

        // cache each one
        // we're only concerned about sites
        // that are cached or synced
        List<BCSite> newSites = new ArrayList<>();
        List<BCSite> syncedSites = new ArrayList<>();
        for (BCSite site : sites) {
            BCSiteCachingStatus status = cacheSite(site);
            if (status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED ||
                    status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED) {
                // The incoming site is added here, but syncedSites takes the cached instance,
                // which may be a different object.
                newSites.add(site);
            }

            if (status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_SYNCED ||
                    status == BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED) {
                BCSite siteToAdd = getSite(site.getSiteID());
                syncedSites.add(siteToAdd);
            }
        }

        // markSynced runs before the listeners are called, so listeners already see the new sync
        // dates.
        if (truncate) {
            this.markSynced();
        }

        if (microLocationListener != null) {
            // tell the UX about sites which are cached
            // so that the UX can refresh the nearby list
            if (newSites.size() > 0) {
                microLocationListener.onNearbySitesRefresh();
            }

            // tell the UX about sites which are synced
            // so that the UX can refresh the nearby list
            if (syncedSites.size() > 0) {
                microLocationListener.onSitesRefreshRequested();
            }
        }
    }

    /**
     * Either asks storage for a full sync when one is due, or syncs just this site if it is
     * uncached or its own interval has passed. Sync errors for a single site are logged and not
     * rethrown.
     */
    private void refreshSite(String siteID) {
        // Unless the sites were never synced and not all sites are cached for the app,
        // sync all sites when they are due, and skip this site while nearby beacons are not discovered
        boolean checkAllSites = !(getSyncedAt() == null && !ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isCacheAllBeaconsForApp());

        if (checkAllSites) {
            if (needsSync()) {
                // sync all sites modified since the most recent modified date
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueAllSites(getModifiedAt());
                return;
            }

            // The service is not discovering nearby beacons
            if (!ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isDiscoverBeaconsNearby()) {
                return;
            }
        }

        BCSite site = sites.get(siteID);
        if (site != null) {
            // When discovering new sites or updating properties of sites that were already synced

            // skip getting the site's properties
            // if it has been synced within the cache refresh interval
            if (site.getSyncedAt() == null || ((new Date()).getTime() - site.getSyncedAt().getTime()) > ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getCacheRefreshTimeIntervalInMillis()) {
                try {
                    // only bother getting the site info if the site
                    // hasn't been synced already or should be synced again
                    ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueSiteById(siteID);
                } catch (Exception ex) {
                    Log.e("BCSiteManager", ex.toString());
                }
            }
        } else {
            // when discovering a site for the first time

            try {
                ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueSiteById(siteID);
            } catch (Exception ex) {
                Log.e("BCSiteManager", ex.toString());
            }
        }
    }

    /** Marks all cached sites successfully downloaded */
    private void markSynced() {
        // update the dates
        // that are used to track the state of syncing
        Date modifiedAt = null;
        for (BCSite oneSite : getAllSites()) {
            // a site without a modified date doesn't count
            if (oneSite.getModifiedAt() == null) {
                continue;
            }

            // whether to set the modified date
            if (modifiedAt == null ||
                    (oneSite.getModifiedAt().getTime() - modifiedAt.getTime()) > 0) {
                modifiedAt = oneSite.getModifiedAt();
            }
        }

        if (modifiedAt != null) {
            setModifiedAt(modifiedAt);
        }

        // syncedAt is always updated, even when the cache is empty.
        setSyncedAt(new Date());
    }

    /**
     * A null syncedAt makes needsSync true; a null modifiedAt makes the next full sync unbounded.
     */
    final void clearSyncDates() {
        setSyncedAt(null);
        setModifiedAt(null);
    }

    /**
     * Receives beacon events and keeps the cached sites and their activity monitors up to date.
     */
    static class BeaconListener {
        final BCSiteManager siteManager;
        BeaconListener(BCSiteManager siteManager) {
            super();
            this.siteManager = siteManager;
        }

        /**
         * Does the same as onBeaconsAdded, for a single beacon.
         */
        public void onBeaconAdded(BCBeacon beacon) {
            List<BCBeacon> beaconsAdded =  Arrays.asList(beacon);

            List<String> processedSiteIDs = new ArrayList<>();
            List<BCSite> cachedSites     = new ArrayList<>();
            for (BCBeacon beaconToAdd : beaconsAdded) {

                // only synced or restored beacons add sites
                if (beaconToAdd.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED
                        && beaconToAdd.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED) {
                    continue;
                }

                // Each site ID is handled once per batch, even when several beacons share it.
                if (AdDataParser.isBlank(beaconToAdd.getSiteID()) || processedSiteIDs.contains(beaconToAdd.getSiteID())) {
                    continue;
                }

                // skip the unassigned site
                if (beaconToAdd.getSiteID().equals("00000000-0000-0000-0000-000000000000")) {
                    continue;
                }

                // cache the site
                BCSite cachedSite = siteManager.getSite(beaconToAdd.getSiteID());
                if (cachedSite != null) {
                    // Synced cached sites are left alone here; ranging refreshes them in
                    // onBeaconsRanged.
                    if (!cachedSite.isSynced()) {
                        // site is already cached but not synced
                        // so sync if it is time to sync
                        siteManager.refreshSite(cachedSite.getSiteID());
                    }
                } else {
                    // site is not cached yet
                    BCSite newSite = new BCSite();
                    newSite.setSiteID(beaconToAdd.getSiteID());
                    newSite.setName(beaconToAdd.getSiteName());

                    try {
                        BCSiteManager.BCSiteCachingStatus status = siteManager.cacheSite(newSite);
                        // A new unsynced site returns CACHED, so it is synced straight away;
                        // refreshSite may instead start a full sync.
                        if (status == BCSiteManager.BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED) {
                            cachedSites.add(newSite);
                            siteManager.refreshSite(newSite.getSiteID());
                        }
                    } catch (Exception exception) {
                        Log.e("BCSiteManager", exception.toString());
                    }
                }
                // IDs whose caching threw are still marked as processed, so they are not retried
                // in this batch.
                processedSiteIDs.add(beaconToAdd.getSiteID());
            }

            // let the UX know if any new sites were added
            if (cachedSites.size() > 0) {
                if (siteManager.microLocationListener != null) {
                    siteManager.microLocationListener.onNearbySitesRefresh();
                }
            }
        }

        /**
         * Beacons have been added.
         * Does both caching of sites and the refreshing of sites
         * should they be new or unsynced.
         * @param beaconsAdded
         */
        public void onBeaconsAdded(List<BCBeacon> beaconsAdded) {
            // Throws on a null list.
            List<String> processedSiteIDs = new ArrayList<>();
            List<BCSite> cachedSites     = new ArrayList<>();
            for (BCBeacon beaconToAdd : beaconsAdded) {

                // only synced or restored beacons add sites
                if (beaconToAdd.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED
                        && beaconToAdd.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED) {
                    continue;
                }

                if (AdDataParser.isBlank(beaconToAdd.getSiteID()) || processedSiteIDs.contains(beaconToAdd.getSiteID())) {
                    continue;
                }

                // skip the unassigned site
                if (beaconToAdd.getSiteID().equals("00000000-0000-0000-0000-000000000000")) {
                    continue;
                }

                // cache the site
                BCSite cachedSite = siteManager.getSite(beaconToAdd.getSiteID());
                if (cachedSite != null) {
                    if (!cachedSite.isSynced()) {
                        // site is already cached but not synced
                        // so sync if it is time to sync
                        siteManager.refreshSite(cachedSite.getSiteID());
                    }
                } else {
                    // site is not cached yet
                    BCSite newSite = new BCSite();
                    newSite.setSiteID(beaconToAdd.getSiteID());
                    newSite.setName(beaconToAdd.getSiteName());

                    try {
                        BCSiteManager.BCSiteCachingStatus status = siteManager.cacheSite(newSite);
                        if (status == BCSiteManager.BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED) {
                            cachedSites.add(newSite);
                            siteManager.refreshSite(newSite.getSiteID());
                        }
                    } catch (Exception exception) {
                        Log.e("BCSiteManager", exception.toString());
                    }
                }
                processedSiteIDs.add(beaconToAdd.getSiteID());
            }

            // let the UX know if any new sites were added
            if (cachedSites.size() > 0) {
                if (siteManager.microLocationListener != null) {
                    siteManager.microLocationListener.onNearbySitesRefresh();
                }
            }
        }

        /**
         * A beacon was changed. Create a cache (if needed),
         * sync (only durring a valid timeframe), and refresh the list of near bysites.
         */
        public void onBeaconChanged(BCBeacon beaconChanged) {
            List<BCBeacon> beaconsChanged =  Arrays.asList(beaconChanged);

            List<String> processedSiteIDs = new ArrayList<>();
            List<BCSite> cachedSites     = new ArrayList<>();
            for (BCBeacon changedBeacon : beaconsChanged) {

                // only synced or restored beacons add sites
                if (changedBeacon.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED
                        && changedBeacon.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED) {
                    continue;
                }

                if (AdDataParser.isBlank(changedBeacon.getSiteID()) || processedSiteIDs.contains(changedBeacon.getSiteID())) {
                    continue;
                }

                // skip the unassigned site
                if (changedBeacon.getSiteID().equals("00000000-0000-0000-0000-000000000000")) {
                    continue;
                }

                // cache the site
                BCSite cachedSite = siteManager.getSite(changedBeacon.getSiteID());
                if (cachedSite != null) {
                    if (!cachedSite.isSynced()) {
                        // site is already cached but not synced
                        // so sync if it is time to sync
                        siteManager.refreshSite(cachedSite.getSiteID());
                    }
                } else {
                    // site is not cached yet
                    BCSite newSite = new BCSite();
                    newSite.setSiteID(changedBeacon.getSiteID());
                    newSite.setName(changedBeacon.getSiteName());

                    try {
                        BCSiteManager.BCSiteCachingStatus status = siteManager.cacheSite(newSite);
                        if (status == BCSiteManager.BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED) {
                            cachedSites.add(newSite);
                            siteManager.refreshSite(newSite.getSiteID());
                        }
                    } catch (Exception exception) {
                        Log.e("BCSiteManager", exception.toString());
                    }
                }

                processedSiteIDs.add(changedBeacon.getSiteID());
            }

            // let the UX know if any new sites were added
            if (cachedSites.size() > 0) {
                if (siteManager.microLocationListener != null) {
                    siteManager.microLocationListener.onNearbySitesRefresh();
                }
            }
        }

        /**
         * Beacons have been changed. Create a cache (if needed),
         * sync (only durring a valid timeframe), and refresh the list of near bysites.
         */
        public void onBeaconsChanged(List<BCBeacon> beaconsChanged) {

            List<String> processedSiteIDs = new ArrayList<>();
            List<BCSite> cachedSites     = new ArrayList<>();
            // Throws on a null list.
            for (BCBeacon changedBeacon : beaconsChanged) {

                // only synced or restored beacons add sites
                if (changedBeacon.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED
                        && changedBeacon.getSyncStatus() != BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED) {
                    continue;
                }

                if (AdDataParser.isBlank(changedBeacon.getSiteID()) || processedSiteIDs.contains(changedBeacon.getSiteID())) {
                    continue;
                }

                // skip the unassigned site
                if (changedBeacon.getSiteID().equals("00000000-0000-0000-0000-000000000000")) {
                    continue;
                }

                // cache the site
                BCSite cachedSite = siteManager.getSite(changedBeacon.getSiteID());
                if (cachedSite != null) {
                    if (!cachedSite.isSynced()) {
                        // site is already cached but not synced
                        // so sync if it is time to sync
                        siteManager.refreshSite(cachedSite.getSiteID());
                    }
                } else {
                    // site is not cached yet
                    BCSite newSite = new BCSite();
                    newSite.setSiteID(changedBeacon.getSiteID());
                    newSite.setName(changedBeacon.getSiteName());

                    try {
                        BCSiteManager.BCSiteCachingStatus status = siteManager.cacheSite(newSite);
                        if (status == BCSiteManager.BCSiteCachingStatus.BC_SITE_CACHING_STATUS_CACHED) {
                            cachedSites.add(newSite);
                            siteManager.refreshSite(newSite.getSiteID());
                        }
                    } catch (Exception exception) {
                        Log.e("BCSiteManager", exception.toString());
                    }
                }

                processedSiteIDs.add(changedBeacon.getSiteID());
            }

            // let the UX know if any new sites were added
            if (cachedSites.size() > 0) {
                if (siteManager.microLocationListener != null) {
                    siteManager.microLocationListener.onNearbySitesRefresh();
                }
            }
        }

        /**
         * Beacons have been ranged. Groups them by site, enters and exits
         * sites and passes the ranged beacons on to the listeners.
         * @param rangedBeacons
         */
        public void onBeaconsRanged(List<BCBeacon> rangedBeacons) {
            // Beacons without a site ID share the "" key; getSite returns null for it, so they
            // reach listeners in the map but never enter a site.
            Map<String, List<BCBeacon>> beaconsBySites = new HashMap<>();
            if (rangedBeacons != null && rangedBeacons.size() > 0) {
                for (BCBeacon beaconInRange : rangedBeacons) {
                    // group beacons by site, beacons without a site go under an empty site ID
                    String beaconSiteID = beaconInRange.getSiteID();
                    if (beaconSiteID == null) {
                        beaconSiteID = "";
                    }

                    List<BCBeacon> beaconsInSite = beaconsBySites.get(beaconSiteID);
                    if (beaconsInSite == null) {
                        // first time in the dictionary for this site
                        // make sure to put it in a dictionary
                        beaconsInSite = new ArrayList<>();
                        beaconsInSite.add(beaconInRange);
                        beaconsBySites.put(beaconSiteID, beaconsInSite);
                    } else {
                        // dictionary already has a key for this site
                        beaconsInSite.add(beaconInRange);
                    }
                }
            }

            // loop through the monitors and find the ranged beacons
            List<BCSite> nearBySites = new ArrayList<>();
            // Ranging beacons of a cached site creates its activity monitor on first sight, and
            // that monitor is never removed.
            for (String siteID : beaconsBySites.keySet()) {
                List<BCBeacon> beaconsInSite = beaconsBySites.get(siteID);

                // skip sites that are not cached
                BCSite site = siteManager.getSite(siteID);
                if (site == null) {
                    continue;
                }

                // add the site to the UX
                // (but don't particularly track it yet)
                nearBySites.add(site);

                BCSiteActivityMonitor monitor = siteManager.activityMonitors.get(site.getSiteID());
                if (monitor == null) {
                    monitor = new BCSiteActivityMonitor(site.getSiteID());
                    siteManager.activityMonitors.put(site.getSiteID(), monitor);
                }

                // if the site is not inside
                // see whether to enter it
                if (monitor.getSiteState() != BCSite.BCSiteState.BC_SITE_STATE_INSIDE) {
                    // enter only if a ranged beacon has a known proximity
                    boolean unknownProximity = true;
                    // This scans only this site's ranged beacons, so another site's known
                    // proximity does not let this site be entered.
                    for (BCBeacon beaconInSite : beaconsInSite) {
                        if (beaconInSite.getProximity() != BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN) {
                            unknownProximity = false;
                            break;
                        }
                    }

                    if (!unknownProximity) {
                        monitor.enteredSite();

                        // send an intent or call the listener
                        ValteNorSDKService.didEnterSite();
                        if (siteManager.microLocationListener != null) {
                            siteManager.microLocationListener.onEnteredSite(site);
                        }
                    }
                }

                // send the ranged beacons to the site activity monitor
                monitor.setRangedBeacons(beaconsInSite);

                // tell the local notification listener about the ranged beacons of the site
                if (siteManager.localNotificationListener != null) {
                    siteManager.localNotificationListener.onDidEnterSite(site, beaconsInSite);
                }

                // update site information
                siteManager.refreshSite(siteID);
            }

            // clear the ranged beacons of monitors
            // whose sites have no beacons in range
            for (BCSiteActivityMonitor monitor : siteManager.activityMonitors.values()) {
                List<BCBeacon> beaconsInMonitor = beaconsBySites.get(monitor.getSiteID());
                if (beaconsInMonitor == null) {
                    List<BCBeacon> emptyBeaconsInMonitor = new ArrayList<>();
                    monitor.setRangedBeacons(emptyBeaconsInMonitor);
                }
            }

            // tell the listeners that beacons are ranged
            if (beaconsBySites.size() > 0) {
                if (siteManager.microLocationListener != null) {
                    siteManager.microLocationListener.onBeaconsRanged(nearBySites, beaconsBySites);
                }
            }

            // go through each site and
            // see if it is time to exit it
            for (String siteID : siteManager.activityMonitors.keySet()) {
                BCSiteActivityMonitor monitor = siteManager.activityMonitors.get(siteID);

                // only sites the app is inside can be exited
                if (monitor.getSiteState() != BCSite.BCSiteState.BC_SITE_STATE_INSIDE) {
                    continue;
                }

                // exit the site when no beacons of it were found for more than 5 seconds
                boolean siteHasTimedOut = (new Date().getTime() - monitor.getLastRangedAndFoundBeaconsAt().getTime()) > 5000L;
                if (siteHasTimedOut) {
                    BCSite site = siteManager.getSite(siteID);
                    // Monitors of sites that are no longer cached stay inside and are checked
                    // again on every pass.
                    if (site == null) {
                        // skip sites that are no longer cached
                        continue;
                    }

                    // update the activity monitor to exiting
                    monitor.exitedSite();

                    // send an intent or call the listeners
                    ValteNorSDKService.didExitSite();
                    if (siteManager.microLocationListener != null) {
                        siteManager.microLocationListener.onExitedSite(site);
                    }
                }
            }
        }

        /**
         * Only the site map and dates are cleared; activity monitors and their states are kept.
         */
        public void clearSites() {
            siteManager.sites.clear();
            siteManager.clearSyncDates();
        }

    }

    /**
     * The status of a caching request
     */
    public enum BCSiteCachingStatus
    {
        /**
         * The site did not need to be cached or synced
         */
        BC_SITE_CACHING_STATUS_SKIPPED,

        /**
         * The site was cached but not synced
         */
        BC_SITE_CACHING_STATUS_CACHED,

        /**
         * The already cached site was synced
         */
        BC_SITE_CACHING_STATUS_SYNCED,

        /**
         * The site was cached and synced
         */
        BC_SITE_CACHING_STATUS_CACHED_AND_SYNCED
    }
}
