/*
 * Keeps an in-memory cache of beacons, filled from radio advertisements and from sync results, and
 * decides when to ask the download manager for more beacon data. Each beacon is stored under a
 * random upper-case UUID, and two index maps lead from a Bluetooth address or an iBeacon key to
 * that UUID. Advertisements enter through onBeaconAdvertisementReceived, which finds or builds the
 * beacon, stores it through cacheBeacon and queues sync requests. Sync batches come back through
 * updateBeacons, which merges them, records per-site and overall sync dates and notifies the site
 * listener. startMonitoring starts the scanner at most once while location is available, and
 * stopMonitoring stops it and clears the beacons, indexes and dates.
 */
package com.valtenor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class BCBeaconManager {
    private BeaconStore beaconCache;

    /**
     * Resolves the store lazily, and only once a service context exists. Until then it returns
     * null, which is why every caller checks for null before it deletes, saves or looks up.
     */
    private BeaconStore getBeaconCache() {
        if (this.beaconCache == null && ValteNorSDKService.getServiceContext() != null)
            this.beaconCache = ServiceLocator.SingletonHolder.INSTANCE.getScheduler();

        return this.beaconCache;
    }

    private final RegionMonitorListener regionListener;

    /**
     * Result of cacheBeacon. SKIPPED means nothing was stored, CACHED means a new entry that is
     * not synced, SYNCED means an existing entry took the API properties of a synced copy, and
     * CACHED_AND_SYNCED means a new entry that was already synced.
     */
    public enum BCBeaconCachingStatus {
        BC_BEACON_CACHING_STATUS_SKIPPED,
        BC_BEACON_CACHING_STATUS_CACHED,
        BC_BEACON_CACHING_STATUS_SYNCED,
        BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED
    }

    /**
     * Changed only by enableScanning and disableScanning. RegionMonitorListener registers regions
     * only while this flag is true.
     */
    private volatile Boolean scanEnabled = false;

    final boolean isScanEnabled() {
        boolean result;
        synchronized (this.scanEnabled) {
            result = this.scanEnabled;
        }
        return result;
    }

    private void setScanEnabled(boolean value) {
        synchronized (this.scanEnabled) {
            this.scanEnabled = value;
        }
    }

    /**
     * True only after startMonitoring has started the scanner. Repeated calls to start or stop are
     * therefore no-ops.
     */
    private volatile Boolean monitoring = false;

    private boolean isMonitoring() {
        boolean result;
        synchronized (this.monitoring) {
            result = this.monitoring;
        }
        return result;
    }

    private void setMonitoring(boolean value) {
        synchronized (this.monitoring) {
            this.monitoring = value;
        }
    }

    private final BeaconScanner scanner;

    /**
     * These locks are static, so every instance of the manager shares one lock pair for its scan
     * date.
     */
    private static final ReentrantReadWriteLock lastScanLock = new ReentrantReadWriteLock();
    private static final Lock lastScanReadLock = lastScanLock.readLock();
    private static final Lock lastScanWriteLock = lastScanLock.writeLock();
    /**
     * Set to the time of the last all-sites sync in updateSiteModifiedDates and cleared by
     * stopMonitoring. While it is null, isScanExpired returns true and hasSyncedData depends only
     * on the environment setting.
     */
    volatile private Date lastScanDate;

    public final Date getLastScanDate() {
        lastScanReadLock.lock();
        try {
            return this.lastScanDate;
        } finally {
            lastScanReadLock.unlock();
        }
    }

    private void setLastScanDate(Date value) {
        lastScanWriteLock.lock();
        try {
            this.lastScanDate = value;
        } finally {
            lastScanWriteLock.unlock();
        }
    }

    private static final ReentrantReadWriteLock lastSyncLock = new ReentrantReadWriteLock();
    private static final Lock lastSyncReadLock = lastSyncLock.readLock();
    private static final Lock lastSyncWriteLock = lastSyncLock.writeLock();
    /**
     * Holds the newest modifiedAt among the beacons picked at the last all-sites sync. It is
     * passed to queueAllBeacons when a scan has expired.
     */
    volatile private Date lastSyncDate;

    public final Date getLastSyncDate() {
        lastSyncReadLock.lock();
        try {
            return this.lastSyncDate;
        } finally {
            lastSyncReadLock.unlock();
        }
    }

    private void setLastSyncDate(Date value) {
        lastSyncWriteLock.lock();
        try {
            this.lastSyncDate = value;
        } finally {
            lastSyncWriteLock.unlock();
        }
    }

    /**
     * These listeners are package-visible so that RegionMonitorListener can forward ranging
     * results to them directly.
     */
    BCSiteManager.BeaconListener siteListener;
    BeaconUpdateListener eventListener;

    private BCBeaconRegion defaultRegion;

    /**
     * Builds the default region once, with entry and exit notification turned on. Reusing the same
     * instance lets stopMonitoringDefaultRegion remove the same key that monitorDefaultRegion
     * added.
     */
    private BCBeaconRegion getDefaultRegion() {
        if (this.defaultRegion == null) {
            this.defaultRegion = new BCBeaconRegion("61687109-905F-4436-91F8-E602F514C96D", "com.valteNor.beaconRegion1");
            this.defaultRegion.setNotifyOnEntry(true);
            this.defaultRegion.setNotifyOnExit(true);
        }
        return this.defaultRegion;
    }

    BeaconVisitTracker.BeaconScanHandler beaconUpdateListener;

    /**
     * Null below API 18 (JELLY_BEAN_MR2). In that case requestBeaconData does nothing and never
     * calls its callback.
     */
    private final BeaconCommandManager commandQueue;

    /**
     * Primary store, keyed by the UUID that cacheBeacon generates. The two index maps below hold
     * those UUIDs as values, so one beacon can be reached through both its address and its key.
     */
    private Map<String, BCBeacon> beaconsByUuid;
    private Map<String, String> uuidByIBeaconKey;
    private Map<String, String> uuidByBluetoothAddress;
    private Map<BCBeaconRegion, RegionEntry> regionEntries;
    /**
     * Newest modifiedAt per site. It is sent as the since-date for site queries, and it is null
     * for a site that has never been synced.
     */
    private Map<String, Date> siteModifiedAt;
    /**
     * Time each site was last synced. syncBeaconData compares it with the cache refresh interval.
     */
    private Map<String, Date> siteSyncedAt;
    /**
     * Time a version-check command was last issued, keyed by cache UUID.
     * getNextCrowdSourcedCommand uses it to throttle these commands.
     */
    private Map<String, Date> lastCrowdSourcedAt;
    private DownloadOperationManager syncManager;
    private BCBeaconRegionManager regionManager;

    /**
     * Passes one RegionMonitorListener to both the scanner and the region manager, so that both
     * report back into this instance. The shared collaborators come from the ServiceLocator
     * singleton.
     */
    public BCBeaconManager() {
        this.regionListener = new RegionMonitorListener(this);
        this.scanner = new BeaconScanner(this, this.regionListener);
        this.beaconsByUuid = new ConcurrentHashMap<>();
        this.uuidByIBeaconKey = new ConcurrentHashMap<>();
        this.uuidByBluetoothAddress = new ConcurrentHashMap<>();
        this.regionEntries = new ConcurrentHashMap<>();
        this.siteModifiedAt = new ConcurrentHashMap<>();
        this.siteSyncedAt = new ConcurrentHashMap<>();
        this.lastCrowdSourcedAt = new ConcurrentHashMap<>();
        this.syncManager = ServiceLocator.SingletonHolder.INSTANCE.getStorage();
        this.regionManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager();

        this.regionManager.setRegionListener(this.regionListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            this.commandQueue = new BeaconCommandManager();
        else
            this.commandQueue = null;
    }

    public final void setSiteListener(BCSiteManager.BeaconListener delegate) {
        this.siteListener = delegate;
    }

    public final void setEventListener(BeaconUpdateListener listener) {
        this.eventListener = listener;
    }

    public final void setBeaconUpdateListener(BeaconVisitTracker.BeaconScanHandler beaconUpdateListener) {
        this.beaconUpdateListener = beaconUpdateListener;
    }

    /**
     * Does nothing when already monitoring. It also does nothing when location is unavailable, and
     * because the flag then stays false, a later call can try again.
     */
    public final void startMonitoring() {
        if (!isMonitoring()) {
            ServiceLocator.SingletonHolder.INSTANCE.getNetwork();
            if (LocationController.isAvailable()) {
                this.scanner.start();

                setMonitoring(true);

                // If an all-sites sync has happened before, or the environment caches all beacons,
                // a full download is queued starting from the last scan date.
                if (hasSyncedData()) {
                    this.syncManager.queueAllBeacons(getLastScanDate());
                }
            }
        }
    }

    /**
     * Resets the manager to its never-synced state. Beacons, indexes, dates and crowd-sourcing
     * timestamps are dropped, but region entries and the persistent store are left as they are.
     */
    public final void stopMonitoring() {
        if (isMonitoring()) {
            this.scanner.stop();
            this.beaconsByUuid.clear();
            this.uuidByIBeaconKey.clear();
            this.uuidByBluetoothAddress.clear();

            setLastScanDate(null);
            setLastSyncDate(null);
            this.siteSyncedAt.clear();
            this.siteModifiedAt.clear();
            this.lastCrowdSourcedAt.clear();

            setMonitoring(false);
            if (this.siteListener != null)
                this.siteListener.clearSites();
        }
    }

    /**
     * Returns false on a device that has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled() {
        android.bluetooth.BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    public final void monitorDefaultRegion() {
        final BCBeaconRegion region = getDefaultRegion();
        this.addRegion(region);
    }

    public final void stopMonitoringDefaultRegion() {
        final BCBeaconRegion region = getDefaultRegion();
        // Removes only the region bookkeeping entry. The scanner is not told about the change.
        this.regionEntries.remove(region);
    }

    public final void enableScanning() {
        setScanEnabled(true);
    }

    public final void disableScanning() {
        setScanEnabled(false);
    }

    public final List<BCBeacon> getBeacons() {
        // Returns a copy, so callers can loop over it while the maps change. removeAllBeacons
        // relies on this when it deletes entries inside its loop.
        return new ArrayList<>(this.beaconsByUuid.values());
    }

    public final BCBeacon getBeaconByUuid(String uuid) {
        return this.beaconsByUuid.get(uuid);
    }

    /**
     * Two-step lookup: address to UUID, then UUID to beacon. It returns null for a blank or
     * unknown address.
     */
    public final BCBeacon getBeaconByBluetoothAddress(String bluetoothAddress) {
        BCBeacon result = null;
        if (!AdDataParser.isBlank(bluetoothAddress)) {
            String uuid = this.uuidByBluetoothAddress.get(bluetoothAddress);
            if (uuid != null) {
                result = this.beaconsByUuid.get(uuid);
            }
        }
        return result;
    }

    public final BCBeacon getBeaconByIBeaconKey(String iBeaconKey) {
        BCBeacon result = null;
        if (!AdDataParser.isBlank(iBeaconKey)) {
            String uuid = this.uuidByIBeaconKey.get(iBeaconKey);
            if (uuid != null) {
                result = this.beaconsByUuid.get(uuid);
            }
        }
        return result;
    }

    /**
     * Gives the address index priority over the key index. For example, if the address maps to "A"
     * and the key maps to "B", the result is "A". It returns null when neither value is indexed.
     */
    private String getCacheUuid(BCBeacon beacon) {
        if (beacon != null) {
            String uuid = null;
            if (!AdDataParser.isBlank(beacon.getBluetoothAddress())) {
                uuid = this.uuidByBluetoothAddress.get(beacon.getBluetoothAddress());
            }
            if (AdDataParser.isBlank(uuid) && !AdDataParser.isBlank(beacon.getIBeaconKey())) {
                uuid = this.uuidByIBeaconKey.get(beacon.getIBeaconKey());
            }
            return uuid;
        } else {
            return null;
        }
    }

    /**
     * Example: with a refresh interval of 3,600,000 ms and a last scan two hours ago, 7,200,000 >
     * 3,600,000, so the scan counts as expired.
     */
    public final boolean isScanExpired() {
        return getLastScanDate() == null || (new Date().getTime() - getLastScanDate().getTime()) > ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getCacheRefreshTimeIntervalInMillis();
    }

    /**
     * Deletes each beacon from the persistent store, when there is one, and then from the
     * in-memory maps.
     */
    public final void removeAllBeacons() {
        List<BCBeacon> beacons = this.getBeacons();
        for (BCBeacon beacon : beacons) {
            if (getBeaconCache() != null)
                getBeaconCache().deleteBeacon(beacon);

            removeBeaconFromCache(beacon);
        }
    }


    /**
     * Merges a sync batch. A beacon whose status is CACHED_AND_SYNCED ends up in both lists. The
     * site listener receives per-beacon callbacks from cacheBeacon and then these batched
     * callbacks. When allSites is set it takes precedence over siteID.
     */
    public final void updateBeacons(List<BCBeacon> beacons, String siteID, boolean allSites) {
        if (beacons != null) {
            List<BCBeacon> addedBeacons = new ArrayList<>();
            List<BCBeacon> changedBeacons = new ArrayList<>();
            for (BCBeacon beacon : beacons) {
                BCBeaconCachingStatus status = cacheBeacon(beacon);
                if (status == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED || status == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED) {
                    addedBeacons.add(beacon);
                }
                if (status == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SYNCED || status == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED) {
                    // Reports the stored instance rather than the incoming one, because for SYNCED
                    // results cacheBeacon copied the properties into the stored object.
                    BCBeacon cachedBeacon = this.getBeaconByBluetoothAddress(beacon.getBluetoothAddress());
                    if (cachedBeacon == null) {
                        cachedBeacon = this.getBeaconByIBeaconKey(beacon.getIBeaconKey());
                    }
                    if (cachedBeacon != null) {
                        changedBeacons.add(cachedBeacon);
                    }
                }
            }

            if (allSites) {
                updateSiteModifiedDates();
            } else if (siteID != null) {
                updateSiteModifiedDate(siteID);
            }

            if (this.siteListener != null) {
                if (addedBeacons.size() > 0)
                    this.siteListener.onBeaconsAdded(addedBeacons);
                if (changedBeacons.size() > 0)
                    this.siteListener.onBeaconsChanged(changedBeacons);
            }
        }
    }

    /**
     * Passes only the site id. Whether a request is actually queued depends on the checks in
     * syncBeaconData.
     */
    public final void syncSite(String siteId) {
        if (!AdDataParser.isBlank(siteId)) {
            this.syncBeaconData(siteId, null, null);
        }
    }

    /**
     * Removes the beacons from memory only; the persistent store keeps them.
     */
    public final void removeSiteBeacons(String siteId) {
        if (!AdDataParser.isBlank(siteId)) {
            final List<BCBeacon> beacons = AdDataParser.filterBeaconsById(this.getBeacons(), siteId);
            if (beacons != null && beacons.size() > 0) {
                for (BCBeacon beacon : beacons) {
                    this.removeBeaconFromCache(beacon);
                }
            }
        }
    }

    /**
     * A blank site id is ignored.
     */
    public final void scheduleSiteSync(String siteId, long timeStamp) {
        if (!AdDataParser.isBlank(siteId)) {
            this.scanner.recordSighting(siteId, timeStamp);
        }
    }

    public final void scheduleSiteRemoval(String siteId, long timeStamp) {
        if (!AdDataParser.isBlank(siteId)) {
            this.scanner.advanceKey(siteId, timeStamp);
        }
    }

    /**
     * adData must not be null. A major or minor value that is not numeric makes Integer.parseInt
     * throw out of this method.
     */
    public final void onBeaconAdvertisementReceived(String peripheralIdentifier, Map<String, String> adData, int rssi, String windowKey) {
        BCBeacon beacon = null;
        String adDataType = adData.get("BC_AD_DATA_TYPE_KEY");
        String proximityUUIDString = null;
        Integer major = null;
        Integer minor = null;
        String bluetoothAddress = null;
        // An iBeacon advertisement carries no address, so bluetoothAddress stays null and the
        // lookups below fall back to the iBeacon key.
        if (adDataType != null && adDataType.equalsIgnoreCase("BC_AD_DATA_TYPE_APPLE_IBEACON_KEY")) {
            proximityUUIDString = adData.get("BC_APPLE_IBEACON_AD_DATA_PROXIMITY_UUID_STRING_KEY");
            String majorStr = adData.get("BC_APPLE_IBEACON_AD_DATA_MAJOR_KEY");
            if (majorStr != null)
                major = Integer.parseInt(majorStr);
            String minorStr = adData.get("BC_APPLE_IBEACON_AD_DATA_MINOR_KEY");
            if (minorStr != null)
                minor = Integer.parseInt(minorStr);
        } else {
            proximityUUIDString = adData.get("BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY");
            String majorStr = adData.get("BC_VALTENOR_AD_DATA_MAJOR_KEY");
            if (majorStr != null)
                major = Integer.parseInt(majorStr);
            String minorStr = adData.get("BC_VALTENOR_AD_DATA_MINOR_KEY");
            if (minorStr != null)
                minor = Integer.parseInt(minorStr);
            bluetoothAddress = adData.get("BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY");
        }

        // The branches below treat a blank key or address as absent.
        String iBeaconKey = AdDataParser.buildBeaconKey(proximityUUIDString, major, minor);
        Date discoveredAt = new Date();

        if (!AdDataParser.isBlank(bluetoothAddress)) {
            beacon = getBeaconByBluetoothAddress(bluetoothAddress);
        }

        if (beacon == null && !AdDataParser.isBlank(iBeaconKey)) {
            beacon = getBeaconByIBeaconKey(iBeaconKey);
        }

        // Known beacon: refresh its discovery time and advertisement data. While it is not synced,
        // or only restored from the store, ask for a nearby lookup by address, or by key when it
        // has no address.
        if (beacon != null) {
            beacon.setLastDiscoveredAt(discoveredAt);
            beacon.setPeripheralIdentifier(peripheralIdentifier);
            beacon.setAdData(adData, adDataType);

            if (beacon.getFirstDiscoveredAt() == null) {
                beacon.setFirstDiscoveredAt(discoveredAt);
            }

            if (beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_NOT_SYNCED || beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED) {
                if (!AdDataParser.isBlank(beacon.getBluetoothAddress())) {
                    try {
                        this.syncManager.queueNearbyBeaconByBluetoothAddress(beacon.getBluetoothAddress());
                    } catch (Exception exc) {
                        Log.e("BCBeaconManager", exc.toString());
                    }
                } else if (!AdDataParser.isBlank(beacon.getIBeaconKey())) {
                    try {
                        this.syncManager.queueNearbyBeaconByIBeaconKey(beacon.getIBeaconKey());
                    } catch (Exception exc) {
                        Log.e("BCBeaconManager", exc.toString());
                    }
                }
            }
        } else if (!AdDataParser.isBlank(iBeaconKey) || !AdDataParser.isBlank(bluetoothAddress)) {
            if (getBeaconCache() != null) {
                if (!AdDataParser.isBlank(iBeaconKey)) {
                    beacon = getBeaconCache().findBeaconByIBeaconKey(iBeaconKey);
                }
                if (beacon == null && !AdDataParser.isBlank(bluetoothAddress)) {
                    beacon = getBeaconCache().findBeaconByBluetoothAddress(bluetoothAddress);
                }
            }
            if (beacon == null) {
                beacon = new BCBeacon();
            }
            beacon.setProximityUUIDString(proximityUUIDString);
            beacon.setMajor(major);
            beacon.setMinor(minor);
            beacon.setBluetoothAddress(bluetoothAddress);
            beacon.setLastDiscoveredAt(discoveredAt);
            beacon.setPeripheralIdentifier(peripheralIdentifier);
            beacon.setAdData(adData, adDataType);

            if (beacon.getFirstDiscoveredAt() == null) {
                beacon.setFirstDiscoveredAt(discoveredAt);
            }

            // The beacon must be cached before the sync calls below, because their results are
            // merged against these index entries.
            this.cacheBeacon(beacon);

            this.syncBeaconData(null, beacon.getBluetoothAddress(), beacon.getIBeaconKey());

            if (!AdDataParser.isBlank(beacon.getBluetoothAddress())) {
                try {
                    this.syncManager.queueNearbyBeaconByBluetoothAddress(beacon.getBluetoothAddress());
                } catch (Exception exc) {
                    Log.e("BCBeaconManager", exc.toString());
                }
            } else if (!AdDataParser.isBlank(beacon.getIBeaconKey())) {
                try {
                    this.syncManager.queueNearbyBeaconByIBeaconKey(beacon.getIBeaconKey());
                } catch (Exception exc) {
                    Log.e("BCBeaconManager", exc.toString());
                }
            }
        }

        // RSSI samples are recorded only for synced or restored beacons, keyed by cache UUID.
        // Holding the lock on scanner.windows makes creating a missing window and adding the
        // sample one step for any other code that uses the same lock.
        if (beacon != null && (beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED || beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED)) {
            String uuid = getCacheUuid(beacon);
            if (!AdDataParser.isBlank(windowKey)) {
                synchronized (this.scanner.windows) {
                    RssiTracker window = this.scanner.windows.get(windowKey);
                    if (window == null) {
                        // no window for this key yet: advance the current one and open a new one
                        this.scanner.advanceKey(this.scanner.getCurrentKey(), new Date().getTime());
                        this.scanner.recordSighting(windowKey, new Date().getTime());
                        // The window is fetched again because recordSighting creates it inside the
                        // scanner.
                        window = this.scanner.windows.get(windowKey);
                    }
                    window.addRssiSample(uuid, rssi);
                }
            }
        }

    }

    public final void startScanner() {
        this.scanner.start();
    }

    public final void stopScanner() {
        this.scanner.stop();
    }

    /**
     * Returns at most one command per call, for the first eligible beacon in the list. Beacons
     * without a cache UUID are skipped.
     */
    public final BCBeaconCommand getNextCrowdSourcedCommand() {
        List<BCBeacon> beacons = this.getBeacons();
        if (beacons != null) {
            for (BCBeacon nextBeacon : beacons) {
                if (nextBeacon.shouldUpdateVersionCrowdSourced(true)) {
                    String uuid = getCacheUuid(nextBeacon);
                    if (uuid != null && uuid.length() > 0) {
                        Date lastUpdate = this.lastCrowdSourcedAt.get(uuid);

                        // Each beacon is throttled to one command per 600,000 ms. Example: if the
                        // last command was issued 300,000 ms ago, then 300,000 is not greater than
                        // 600,000, so the beacon is skipped.
                        boolean shouldUpdate = (lastUpdate == null) || ((new Date().getTime() - lastUpdate.getTime()) > 600000L);

                        if (shouldUpdate) {
                            // The timestamp is stored before the command runs, so a command that
                            // fails still waits out the full interval.
                            this.lastCrowdSourcedAt.put(uuid, new Date());

                            return new VersionCheckCommand(nextBeacon, nextBeacon.getPeripheralIdentifier());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Request beacon data from the beacon.
     *
     * @param beacon   the beacon to run the command on.
     * @param keys     a list of properties to request data on.
     * @param callback the callback function that is run when the command returns.
     */
    public final void requestBeaconData(BCBeacon beacon, List<String> keys, BCBeaconCommandCallback callback) {
        if (this.commandQueue != null) {
            if (beacon == null) {
                if (callback != null) {
                    callback.onDidComplete(new BCError(-1, "beacon is null"));
                }
            } else {
                BCBeaconRequestDataCommand command = new BCBeaconRequestDataCommand(beacon, beacon.getPeripheralIdentifier());
                command.setBeaconCommandCallback(callback);
                command.setRequestData(keys);
                command.setRetryCount(5);
                this.commandQueue.enqueueCommand(command);
            }
        }
    }

    /**
     * True after the first all-sites sync, or at any time when the environment is set to cache all
     * beacons for the app.
     */
    private boolean hasSyncedData() {
        return (this.getLastScanDate() != null) || ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isCacheAllBeaconsForApp();
    }

    /**
     * Queues at most one request per call. Once data has been synced, an expired scan triggers a
     * full download and ends the call, and if nearby discovery is turned off, nothing else is
     * queued. After that, a site id comes first, then an address, then an iBeacon key. The address
     * and key branches need nearby discovery; the site branch does not. Failures are logged and
     * swallowed.
     */
    void syncBeaconData(String siteId, String bluetoothAddress, String iBeaconKey) {
        if (hasSyncedData()) {

            if (this.isScanExpired()) {
                this.syncManager.queueAllBeacons(getLastSyncDate());
                return;
            }

            if (!ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isDiscoverBeaconsNearby())
                return;
        }

        if (!AdDataParser.isBlank(siteId)) {
            boolean shouldSync = true;
            Date siteSyncDate = this.siteSyncedAt.get(siteId) ;
            // A site that has never been synced is always queued. Otherwise it is queued only once
            // its last sync is older than the refresh interval, and the query passes that site's
            // newest modifiedAt.
            if(siteSyncDate != null)
                shouldSync = ((new Date().getTime() - siteSyncDate.getTime()) > ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getCacheRefreshTimeIntervalInMillis());
            if ( shouldSync ) {
                try {
                    this.syncManager.queueBeaconsInSite(siteId, this.siteModifiedAt.get(siteId));
                } catch (Exception exc) {
                    Log.e("BCBeaconManager", exc.toString());
                }
            }
        } else if (!AdDataParser.isBlank(bluetoothAddress) && ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isDiscoverBeaconsNearby()) {
            try {
                this.syncManager.queueNearbyBeaconByBluetoothAddress(bluetoothAddress);
            } catch (Exception exc) {
                Log.e("BCBeaconManager", exc.toString());
            }
        } else if (!AdDataParser.isBlank(iBeaconKey) && ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isDiscoverBeaconsNearby()) {
            try {
                this.syncManager.queueNearbyBeaconByIBeaconKey(iBeaconKey);
            } catch (Exception exc) {
                Log.e("BCBeaconManager", exc.toString());
            }
        }
    }

    /**
     * Needs a beacon with an iBeacon key or an address; without one the result is SKIPPED. An
     * existing entry is updated only when the incoming copy is synced; an unsynced duplicate is
     * SKIPPED and leaves nothing changed.
     */
    private BCBeaconCachingStatus cacheBeacon(BCBeacon beacon) {
        BCBeaconCachingStatus result = BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SKIPPED;
        String uuid = null;

        if (beacon != null && (!AdDataParser.isBlank(beacon.getIBeaconKey()) || !AdDataParser.isBlank(beacon.getBluetoothAddress()))) {
            BCBeacon storedBeacon = null;
            if (beacon != null) {
                if (storedBeacon == null && !AdDataParser.isBlank(beacon.getBluetoothAddress())) {
                    storedBeacon = getBeaconByBluetoothAddress(beacon.getBluetoothAddress());
                }

                if (storedBeacon == null && !AdDataParser.isBlank(beacon.getIBeaconKey())) {
                    storedBeacon = getBeaconByIBeaconKey(beacon.getIBeaconKey());
                }
            }
            if (storedBeacon == null) {
                // A new random id is made on every insert, so a beacon that is removed and cached
                // again gets a different cache UUID.
                uuid = UUID.randomUUID().toString().toUpperCase(Locale.US);

                this.beaconsByUuid.put(uuid, beacon);
                beacon.setCachedAt(new Date());
                if (beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED) {
                    result = BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED;
                    storedBeacon = beacon;
                } else {
                    result = BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED;
                    storedBeacon = beacon;
                }
            } else {
                if (beacon.getSyncStatus() == BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED) {
                    storedBeacon.copyApiPropertiesFromBeacon(beacon);
                    result = BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SYNCED;

                    // The UUID is read through the stored beacon's own address or key. The
                    // incoming copy's identifiers are then indexed to it below, which adds aliases
                    // for the same entry.
                    uuid = getCacheUuid(storedBeacon);
                }
            }
            if (result != BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SKIPPED && !AdDataParser.isBlank(uuid)) {
                if (!AdDataParser.isBlank(beacon.getBluetoothAddress())) {
                    this.uuidByBluetoothAddress.put(beacon.getBluetoothAddress(), uuid);
                }
                if (!AdDataParser.isBlank(beacon.getIBeaconKey())) {
                    this.uuidByIBeaconKey.put(beacon.getIBeaconKey(), uuid);
                }
                // Only synced results are written to the persistent store.
                if ((result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SYNCED || result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED)) {
                    if (getBeaconCache() != null)
                        getBeaconCache().saveBeacon(storedBeacon);
                }
                if (this.siteListener != null) {
                    if (result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED || result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED) {
                        this.siteListener.onBeaconAdded(beacon);
                    }
                    if (result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_SYNCED || result == BCBeaconCachingStatus.BC_BEACON_CACHING_STATUS_CACHED_AND_SYNCED) {
                        this.siteListener.onBeaconChanged(storedBeacon);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes the entry reached through the key and the entry reached through the address. For a
     * consistently indexed beacon, these are the same UUID.
     */
    private void removeBeaconFromCache(BCBeacon beacon) {
        if (beacon != null) {
            String iBeaconKey = beacon.getIBeaconKey();
            if (!AdDataParser.isBlank(iBeaconKey)) {
                String uuid = this.uuidByIBeaconKey.get(iBeaconKey);
                if (uuid != null) {
                    this.uuidByIBeaconKey.remove(iBeaconKey);
                    this.beaconsByUuid.remove(uuid);
                }
            }
            String bluetoothAddress = beacon.getBluetoothAddress();
            if (!AdDataParser.isBlank(bluetoothAddress)) {
                String uuid = this.uuidByBluetoothAddress.get(bluetoothAddress);
                if (uuid != null) {
                    this.uuidByBluetoothAddress.remove(bluetoothAddress);
                    this.beaconsByUuid.remove(uuid);
                }
            }
        }
    }

    /**
     * Only beacons selected by filterByFlag(..., true) are used, and each of them must have a
     * non-null modifiedAt. Every site in the set is marked as synced now, and its stored date only
     * moves forward. Example: if the stored value is 1,000 ms, a beacon at 1,500 ms replaces it
     * because the difference is 500 > 0, while one at 900 ms does not.
     */
    private void updateSiteModifiedDates() {
        Date latestScanDate = new Date();
        Date latestModifiedDate = null;
        List<BCBeacon> changedBeacons = AdDataParser.filterByFlag(this.getBeacons(), true);
        for (BCBeacon nextBeacon : changedBeacons) {
            if (!AdDataParser.isBlank(nextBeacon.getSiteID())) {
                Date siteDate = this.siteModifiedAt.get(nextBeacon.getSiteID());
                if (siteDate == null || (nextBeacon.getModifiedAt().getTime() - siteDate.getTime()) > 0) {
                    this.siteModifiedAt.put(nextBeacon.getSiteID(), nextBeacon.getModifiedAt());
                }
                this.siteSyncedAt.put(nextBeacon.getSiteID(), latestScanDate);
            }
            if (latestModifiedDate == null || (nextBeacon.getModifiedAt().getTime() - latestModifiedDate.getTime()) > 0) {
                latestModifiedDate = nextBeacon.getModifiedAt();
            }
        }

        // If no beacon was selected, lastScanDate becomes now while lastSyncDate becomes null.
        this.setLastScanDate(latestScanDate);
        this.setLastSyncDate(latestModifiedDate);
    }

    /**
     * Unlike the all-sites version, this overwrites the site's date with the newest value in the
     * batch, even when that value is older. siteSyncedAt is always set to now.
     */
    private void updateSiteModifiedDate(String siteId) {
        Date latestModifiedDate = null;
        List<BCBeacon> changedBeacons = AdDataParser.filterByFlag(AdDataParser.filterBeaconsById(this.getBeacons(), siteId), true);
        for (BCBeacon nextBeacon : changedBeacons) {
            if (latestModifiedDate == null || (nextBeacon.getModifiedAt().getTime() - latestModifiedDate.getTime()) > 0) {
                latestModifiedDate = nextBeacon.getModifiedAt();
            }
        }

        if (latestModifiedDate != null) {
            this.siteModifiedAt.put(siteId, latestModifiedDate);
        }
        this.siteSyncedAt.put(siteId, new Date());
    }

    /**
     * Replaces any existing entry with a fresh RegionEntry(null, false), which resets that
     * region's state.
     */
    void addRegion(final BCBeaconRegion region) {
        if (this.regionEntries.containsKey(region)) {
            this.regionEntries.remove(region);
        }

        this.regionEntries.put(region, new RegionEntry(null, false));
    }
}
