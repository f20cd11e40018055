package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the cached beacon regions that are being monitored.
 */

class BCBeaconRegionManager {

    /**
     * The cached beacon regions, keyed by region identifier.
     */
    private Map<String, BCBeaconRegion> regionCache;



    /**
     * Notified of each newly cached region, and then of the whole batch.
     */
    private RegionMonitorListener regionListener;
    /**
     * stale is set by refresh and cleared by addRegions; together with refreshedAt it decides when
     * isExpired asks for another refresh.
     */
    private volatile Boolean stale;
    private volatile Date refreshedAt;

    private Date getRefreshedAt() {
        synchronized (this.refreshedAt) {
            return this.refreshedAt;
        }
    }

    private Boolean isStale() {
        synchronized (this.stale) {
            return this.stale;
        }
    }

    /**
     * BCBeaconRegionManager
     */
    public BCBeaconRegionManager() {
        this.regionCache = new ConcurrentHashMap<>();

        this.stale = false;
        this.refreshedAt = new Date();

    }

    /**
     * setRegionListener
     *
     * @param listener
     *                 RegionMonitorListener
     */
    public final void setRegionListener(final RegionMonitorListener listener) {
        this.regionListener = listener;
    }

    /**
     * Marks the cache stale and requests the regions of the current team.
     */
    public final void refresh() {
        // Marking stale before recording the time means isExpired measures its 5000 ms from this
        // refresh.
        synchronized (this.stale) {
            this.stale = true;
        }

        Date refreshedAt = new Date();
        synchronized (this.refreshedAt) {
            this.refreshedAt = refreshedAt;
        }

        final String teamId = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getAppToken();
        // With no team ID, nothing is loaded, but the cache is still marked stale.
        if (!AdDataParser.isBlank(teamId)) {
            ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueBeaconRegions(teamId);
        }

    }

    /**
     * getRegions
     *
     * @return all beacon regions
     */
    private List<BCBeaconRegion> getRegions() {
        // An expired cache triggers a refresh, yet the cached values are still returned at once;
        // callers see the old regions until a load arrives.
        if (this.isExpired()) {
            this.refresh();
        }
        // Returns a copy, so callers may iterate it while the map is changed.
        return new ArrayList<>(this.regionCache.values());
    }

    /**
     * findRegion.
     *
     * @param regionId
     *                 region ID
     *
     * @return the cached BCBeaconRegion for the given region identifier, or null
     */
    private BCBeaconRegion findRegion(final String regionId) {
        if (this.isExpired()) {
            this.refresh();
        }
        // A blank identifier never matches a cached region.
        return AdDataParser.isBlank(regionId) ? null :
                this.regionCache.get(regionId);
    }

    /**
     * getProximityUUIDStrings collects the proximityUUIDString of each region in
     * regionCache
     *
     * @return unique string IDs
     */
    public final Set<String> getProximityUUIDStrings() {
        // The set drops duplicates, so regions sharing a proximity UUID give one entry.
        final Set<String> uuidStrings = new HashSet<>();

        for (final BCBeaconRegion region : this.getRegions()) {
            uuidStrings.add(region.getProximityUUIDString());
        }

        return uuidStrings;
    }

    /**
     * Add a list of received regions, caching those not cached yet
     *
     * @param regions
     *                list of beacon regions
     */
    public final void addRegions(final List<BCBeaconRegion> regions) throws Exception {
        // A null entry stops processing and throws, but regions earlier in the list stay cached
        // and have already been reported one by one.
        if (regions == null) {
            throw new Exception("Expected List<BCBeaconRegion> is null");
        }
        final List<BCBeaconRegion> cachedRegions = new ArrayList<>();
        for (final BCBeaconRegion region : regions) {

            if (region == null) {
                throw new Exception("Expected BCBeaconRegion is null");
            }

            if (!(region instanceof BCBeaconRegion)) {
                throw new Exception("Expected an object of type BCBeaconRegion, got "
                        + region.getClass().getName());
            }

            // Only regions not cached yet are stored and reported to the listener

            BCBeaconRegionCachingStatus cachingStatus = BCBeaconRegionCachingStatus.BC_BEACON_REGION_CACHING_STATUS_UNKNOWN;
            // Regions are keyed by identifier; an incoming region whose identifier is already
            // cached is ignored and does not replace the cached one.
            if (this.findRegion(region.getIdentifier()) == null) {

                this.regionCache.put(region.getIdentifier(), region);

                // cachedAt is set after the put, so for a short time the cached region still holds
                // its old cachedAt.
                region.setCachedAt(new Date());

                cachingStatus = BCBeaconRegionCachingStatus.BC_BEACON_REGION_CACHING_STATUS_CACHED;

                if (this.regionListener != null) {
                    this.regionListener.monitorRegion(region);
                }

            }

            if (cachingStatus == BCBeaconRegionCachingStatus.BC_BEACON_REGION_CACHING_STATUS_CACHED) {
                cachedRegions.add(region);
            }

        }

        // Broadcast new regions
        if (cachedRegions.size() > 0) {
            if (this.regionListener != null) {
                this.regionListener.monitorRegions(cachedRegions);
            }
        }

        // Mark data no longer stale
        this.stale = false;
    }

    /**
     * Whether a region was newly cached
     */
    public enum BCBeaconRegionCachingStatus {
        /** Region was not newly cached. */
        BC_BEACON_REGION_CACHING_STATUS_UNKNOWN,
        /** Region was newly cached. */
        BC_BEACON_REGION_CACHING_STATUS_CACHED,
    }

    // Stale data expires 5000 ms after the last refresh
    private boolean isExpired() {
        // True only when the cache is stale and more than 5000 ms have passed since the last
        // refresh; a fresh cache never expires.
        return this.isStale() && new Date().getTime() - this.getRefreshedAt().getTime() > 5000L;
    }

}
