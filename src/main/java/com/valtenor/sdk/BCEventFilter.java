/*
 * Builds beacon event filters, each holding one callback that gets the event's context plus a
 * state map and returns the beacons that should stay in the event. The static factories create a
 * filter and install an anonymous callback. Some callbacks are a plain per-beacon predicate run
 * through AdDataParser.filterList, and others loop over the context's beacons themselves.
 * filterBeaconsForEvent creates the state map on first use and hands the same map to the callback
 * on every later call, so the time-based and change-detecting factories remember timestamps,
 * readings and previous IDs between events. Several callbacks return null instead of a list when
 * nothing should pass, and the two exit factories also set the no-beacons-remaining flag to true.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains a series of callbacks + block executed once a beacon event has been triggered.
 *
 * It allows you to remove beacons before executing the block if any of the registered callbacks return an empty set.
 */
public class BCEventFilter implements IBCEventFilter {
    protected static final String TAG = "BCEventFilter";

    /**
     * The callback that does the filtering; while it is null, filterBeaconsForEvent returns an
     * empty list.
     */
    private BCEventFilterCallback mEventFilterCallback;
    /**
     * Per-filter memory shared by every call to the callback. It is created lazily and never
     * replaced, so entries written during one event are visible in the next. Each factory call
     * builds a new filter, so two filters never share this map.
     */
    private Map<Object, Object> mFilterState;
    /**
     * Boxed so that an unset value can be told apart; the getter turns null into false and stores
     * it.
     */
    private Boolean mShouldApplyFilterWhenNoBeaconsRemaining;

    public BCEventFilterCallback getEventFilterCallback() {
        return mEventFilterCallback;
    }

    public void setEventFilterCallback(BCEventFilterCallback eventFilterCallback) {
        mEventFilterCallback = eventFilterCallback;
    }

    /**
     * If true and all beacons are removed, the block is executed with an empty set.
     * - Default: false
     */
    public Boolean shouldApplyFilterWhenNoBeaconsRemaining() {
        // Lazily fixes the default, so after the first call the field is never null unless the
        // setter is given null again.
        if (mShouldApplyFilterWhenNoBeaconsRemaining == null) {
            mShouldApplyFilterWhenNoBeaconsRemaining = false;
        }
        return mShouldApplyFilterWhenNoBeaconsRemaining;
    }

    public void setShouldApplyFilterWhenNoBeaconsRemaining(Boolean shouldApplyFilter) {
        mShouldApplyFilterWhenNoBeaconsRemaining = shouldApplyFilter;
    }

    /**
     * Entry point used by the interface. The callback receives both the event context and this
     * filter's persistent state map, and whatever it returns, including null, is passed back
     * unchanged.
     */
    @Override
    public List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext) {
        // A ConcurrentHashMap is used, so the exit callbacks can remove entries while iterating
        // its key set without a ConcurrentModificationException.
        if (mFilterState == null) {
            mFilterState = new ConcurrentHashMap<>();
        }
        List<BCBeacon> array;
        // Without a callback nothing passes: the result is a new empty list, never null.
        if (getEventFilterCallback() != null) {
            array = getEventFilterCallback().filterBeaconsForEvent(beaconsForEventContext, mFilterState);
        } else {
            array = new ArrayList<>();
        }
        return array;
    }

    //-------------------------------------
    // region Methods
    //-------------------------------------

    /**
     * Filters beacons based on a predicate
     * - @param predicate - A predicate to eliminate beacons.
     * - If the predicate returns false the beacon will be removed from the event, otherwise it will remain in the collection.
     */
    public static <T> BCEventFilter filterByPredicate(final BCPredicate<BCBeacon> predicate) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // The predicate runs once per beacon in the context; state is ignored, so this
                // filter has no memory between events.
                List<BCBeacon> innerList = beaconsForEventContext.getBeaconsToFilter();
                return AdDataParser.filterList(innerList, predicate);
            }
        });
        return filter;
    }

    /**
     * Returns a filter for beacons based off their client defined ID.
     * - @param beaconIDs an array of beacon IDs to search for
     * - @return the filter
     */
    public static BCEventFilter filterByIDs(final List<String> beaconIDs) {
        // Matching uses List.contains, so an ID must equal an entry exactly; an empty ID list
        // removes every beacon.
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                String beaconID = beaconInPredicate.getBeaconID();
                return beaconIDs.contains(beaconID);
            }
        });
    }

    /**
     * Enum values are compared by identity, so only beacons whose proximity is exactly the given
     * value stay.
     */
    public static BCEventFilter filterByProximity(final BCBeacon.BCProximity proximity) {
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                return beaconInPredicate.getProximity() == proximity;
            }
        });
    }

    /**
     * Keeps a beacon whose proximity is any of the listed values; an empty list removes all
     * beacons.
     */
    public static BCEventFilter filterByProximities(final List<BCBeacon.BCProximity> proximities) {
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                return proximities.contains(beaconInPredicate.getProximity());
            }
        });
    }

    public static BCEventFilter filterByAccuracyRangeFrom(final double fromAccuracy, final double toAccuracy) {
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                // Both bounds are inclusive: with 0.5 and 2.0, an accuracy of 2.0 stays and 2.01
                // is removed. If fromAccuracy is greater than toAccuracy, no beacon can pass.
                return (fromAccuracy <= beaconInPredicate.getAccuracy() && beaconInPredicate.getAccuracy() <= toAccuracy);
            }
        });
    }

    public static BCEventFilter filterByCustomValuesWithKeys(final List<String> customValueKeys) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // True as soon as one custom value's key is in the wanted list, so a beacon needs
                // only one matching key, not all of them.
                BCPredicate<List<BCCustomValue>> predicate = new BCPredicate<List<BCCustomValue>>() {
                    @Override
                    public boolean apply(List<BCCustomValue> object) {
                        for(BCCustomValue currentValue : object) {
                            if (customValueKeys.contains(currentValue.getKey())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // Beacons are checked in the context's order and kept in that order; a beacon with
                // no custom values array is dropped by the helper.
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    if (hasCustomValueMatchingPredicate(beacon, predicate)) {
                        filteredBeacons.add(beacon);
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Matches on the beacon's own categories by name; a beacon passes if any one category's name
     * is in the list.
     */
    public static BCEventFilter filterByCategoriesNamed(final List<String> categoryNames) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                BCPredicate<List<BCCategory>> predicate = new BCPredicate<List<BCCategory>>() {
                    @Override
                    public boolean apply(List<BCCategory> object) {
                        for(BCCategory category : object) {
                            if (categoryNames.contains(category.getName())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // hasCategoryMatchingPredicate returns false for a null categories array, so such
                // beacons are dropped rather than failing.
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    if (hasCategoryMatchingPredicate(beacon, predicate)) {
                        filteredBeacons.add(beacon);
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Unlike filterByCustomValuesWithKeys, the keys are looked up in the custom values of each of
     * the beacon's categories, not on the beacon itself.
     */
    public static BCEventFilter filterByCategoriesWithCustomValueKeys(final List<String> customValueList) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                BCPredicate<List<BCCustomValue>> predicate = new BCPredicate<List<BCCustomValue>>() {
                    @Override
                    public boolean apply(List<BCCustomValue> object) {
                        for(BCCustomValue currentValue : object) {
                            if (customValueList.contains(currentValue.getKey())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    BCCategory[] categories = beacon.getCategories();
                    // beacons without categories cannot match
                    if (categories == null) {
                        continue;
                    }
                    // The first category with a matching key adds the beacon and the break stops
                    // the scan, so a beacon with several matching categories is still added only
                    // once.
                    for (BCCategory category : categories) {
                        if (hasCustomValueMatchingPredicate(category, predicate)) {
                            filteredBeacons.add(beacon);
                            break;
                        }
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Same shape as filterByCategoriesNamed, but compares each category's ID instead of its name.
     */
    public static BCEventFilter filterByCategoriesWithIDs(final List<String> categoryIDs) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                BCPredicate<List<BCCategory>> predicate = new BCPredicate<List<BCCategory>>() {
                    @Override
                    public boolean apply(List<BCCategory> object) {
                        for(BCCategory category : object) {
                            if(categoryIDs.contains(category.getCategoryID())) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for(BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    if (hasCategoryMatchingPredicate(beacon, predicate)) {
                        filteredBeacons.add(beacon);
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Works in two steps: first the site predicate picks sites from the context's site map, then a
     * beacon stays only if its site ID equals the ID of one of those sites.
     */
    public static BCEventFilter filterBySitesWithPredicate(final BCPredicate<BCSite> sitePredicate) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // The map's values are copied into a list so they can be passed to
                // AdDataParser.filterList; the map keys are not used.
                List<BCSite> sites = new ArrayList<>(beaconsForEventContext.getSiteForSiteID().values());
                final List<BCSite> matchingSites = AdDataParser.filterList(sites, sitePredicate);

                // Linear scan over the matching sites for each beacon, so the cost grows with
                // beacons times matching sites.
                BCPredicate<BCBeacon> beaconPredicate = new BCPredicate<BCBeacon>() {
                    @Override
                    public boolean apply(BCBeacon object) {
                        for (BCSite site : matchingSites) {
                            if (site.getSiteID().equals(object.getSiteID())) {
                                return true;
                            }
                        }
                        // Remove beacons that belong to sites we're not interested in
                        return false;
                    }
                };
                List<BCBeacon> innerList = beaconsForEventContext.getBeaconsToFilter();
                return AdDataParser.filterList(innerList, beaconPredicate);
            }
        });
        return filter;
    }

    /**
     * Compares the site name carried on the beacon itself, so the context's site map is not needed
     * here.
     */
    public static BCEventFilter filterBySitesNamed(final List<String> siteNames) {
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                return siteNames.contains(beaconInPredicate.getSiteName());
            }
        });
    }

    /**
     * Like filterBySitesNamed but by site ID; unlike filterBySitesWithPredicate it does not
     * consult the context's sites.
     */
    public static BCEventFilter filterBySitesWithIDs(final List<String> siteIDs) {
        return filterByPredicate(new BCPredicate<BCBeacon>() {
            @Override
            public boolean apply(BCBeacon beaconInPredicate) {
                return siteIDs.contains(beaconInPredicate.getSiteID());
            }
        });
    }

    /**
     * Lets a beacon through only once it has been heard continuously for longer than
     * minTimeIntervalMatched, where a silence longer than maxTimeIntervalNotMatched restarts the
     * count. Example with 3000 and 10000 ms: heard at 0, 2000 and 4000, it is blocked, blocked,
     * then passes; if it is next heard at 15000, the 11000 ms gap resets firstHeard to 15000 and
     * it is blocked again.
     */
    public static BCEventFilter filterByMinTimeIntervalBeaconMatched(final long minTimeIntervalMatched, final long maxTimeIntervalNotMatched) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    // Per-beacon state is a nested map keyed by beacon ID, holding the firstHeard
                    // and lastHeard dates.
                    Map beaconState = (Map) state.get(beacon.getBeaconID());
                    if (beaconState == null) {
                        beaconState = new HashMap();
                        state.put(beacon.getBeaconID(), beaconState);
                    }
                    Date firstBeaconMatchDate = (Date) beaconState.get("firstHeard");
                    Date lastBeaconMatchDate = (Date) beaconState.get("lastHeard");

                    // The gap is measured from the previous sighting, before lastHeard is
                    // overwritten below.
                    if (lastBeaconMatchDate != null) {
                        Date now = new Date();
                        long interval = now.getTime() - lastBeaconMatchDate.getTime();
                        if (interval > maxTimeIntervalNotMatched) {
                            firstBeaconMatchDate = null;
                        }
                    }
                    Date date = new Date();
                    // A first sighting, or one after a reset, starts the continuous-match clock
                    // now.
                    if (firstBeaconMatchDate == null) {
                        firstBeaconMatchDate = date;
                    }
                    beaconState.put("firstHeard", firstBeaconMatchDate);
                    beaconState.put("lastHeard", date);

                    // Recalculate interval
                    long interval = new Date().getTime() - firstBeaconMatchDate.getTime();
                    // The comparison is strict and lastHeard is refreshed on every sighting,
                    // passed or not.
                    if (interval > minTimeIntervalMatched) {
                        filteredBeacons.add(beacon);
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Throttles each beacon separately: it passes on its first sighting, then stays blocked until
     * more than minTimeIntervalBetweenMatches has elapsed since it last passed. Example with 5000
     * ms: passes at 0, blocked at 3000, passes at 6000.
     */
    public static BCEventFilter filterByMinTimeIntervalBetweenBeaconMatches(final long minTimeIntervalBetweenMatches) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List<BCBeacon> filteredBeacons = new ArrayList<>();

                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    Map beaconState = (Map) state.get(beacon.getBeaconID());
                    if (beaconState == null) {
                        beaconState = new HashMap();
                        state.put(beacon.getBeaconID(), beaconState);
                    }
                    Date lastMatch = (Date) beaconState.get("lastMatch");

                    // lastMatch marks the last time the beacon passed, not the last time it was
                    // seen, so blocked sightings do not extend the wait.
                    if (lastMatch != null) {
                        Date now = new Date();
                        long interval = now.getTime() - lastMatch.getTime();
                        if (interval > minTimeIntervalBetweenMatches) {
                            lastMatch = null;
                        }
                    }

                    // A null here means either never passed or the wait is over; the beacon passes
                    // and the clock restarts.
                    if (lastMatch == null) {
                        filteredBeacons.add(beacon);
                        lastMatch = new Date();
                    }

                    // Written back on every sighting; on a blocked sighting this stores the
                    // unchanged old date.
                    beaconState.put("lastMatch", lastMatch);
                }

                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Limits the maximum trigger frequency.
     * - @param minTimeIntervalBetweenTriggers The time interval in milliseconds that must elapse before triggering an event.
     */
    public static BCEventFilter filterByMinTimeIntervalBetweenTriggers(final long minTimeIntervalBetweenTriggers) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // Stays null when the event fired too recently, so in that case the result is null
                // rather than an empty list.
                List<BCBeacon> filteredBeacons = null;

                if (beaconsForEventContext.getLastTriggeredAt() == null) {
                    // If there is no last trigger date, let the beacons through.
                    filteredBeacons = beaconsForEventContext.getBeaconsToFilter();
                } else {
                    long timeInterval = beaconsForEventContext.getLastTriggeredAt().getTime();
                    long msTimeSinceLastEvent = new Date().getTime() - timeInterval;

                    // Uses the context's last trigger time rather than this filter's state.
                    // Example with 10000 ms: a trigger 4000 ms ago gives null, one 12000 ms ago
                    // lets every beacon through.
                    if (msTimeSinceLastEvent > minTimeIntervalBetweenTriggers) {
                        filteredBeacons = beaconsForEventContext.getBeaconsToFilter();
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Takes the first beacon of the context's list, so it is the closest only when that list is
     * ordered nearest first.
     */
    public static BCEventFilter filterByClosestBeacon() {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List<BCBeacon> filteredBeacons = new ArrayList<>();

                // An empty input gives null instead of an empty list.
                if (beaconsForEventContext.getBeaconsToFilter().size() > 0) {
                    filteredBeacons.add(beaconsForEventContext.getBeaconsToFilter().get(0));
                } else {
                    filteredBeacons = null;
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Passes the first beacon only when its ID differs from the first beacon of the previous
     * non-empty event. Example with lists starting A, A, B: A passes, then null, then B passes.
     */
    public static BCEventFilter filterByClosestBeaconChanged() {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List<BCBeacon> filteredBeacons = new ArrayList<>();

                if (beaconsForEventContext.getBeaconsToFilter().size() > 0) {
                    filteredBeacons.add(beaconsForEventContext.getBeaconsToFilter().get(0));
                    // The previous ID is read before being overwritten, and it is stored even when
                    // the result becomes null, so each call compares against the immediately
                    // preceding one.
                    String previousBeaconID = (String) state.get("previousClosestBeaconID");
                    state.put("previousClosestBeaconID", filteredBeacons.get(0).getBeaconID());
                    if (previousBeaconID != null && previousBeaconID.equals(filteredBeacons.get(0).getBeaconID())) {
                        filteredBeacons = null;
                    }
                } else {
                    // An empty list returns null and leaves the stored ID untouched, so A, empty,
                    // A still yields null on the second A.
                    filteredBeacons = null;
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * Calculates an average RSSI to determine distance to beacons.
     * - This can be useful for devices that have noisy signals.
     * - @param timeInterval - The time interval over which to calculate average distance.
     */
    public static BCEventFilter filterApplySmoothedRSSIOverTimeInterval(final long timeInterval) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {

            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // Replaces each beacon's RSSI with the average of its recent readings and
                // recomputes its accuracy, mutating the beacon objects in place; only beacons with
                // at least two usable readings are returned.
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    Map beaconState = (Map) state.get(beacon.getBeaconID());
                    if (beaconState == null) {
                        beaconState = new HashMap();
                        state.put(beacon.getBeaconID(), beaconState);
                    }
                    List<Integer> rssiValues = null;
                    Date lastMatch = (Date) beaconState.get("lastMatch");
                    // Stored readings are reused only if this beacon was seen less than
                    // timeInterval ago; after a longer silence the history starts over.
                    if (lastMatch != null) {
                        Date now = new Date();
                        long interval = now.getTime() - lastMatch.getTime();
                        if (interval < timeInterval) {
                            rssiValues = (List<Integer>) beaconState.get("rssiValues");
                        }
                    }
                    if (rssiValues == null) {
                        rssiValues = new ArrayList<>();
                    }
                    // keep at most one stored value per second of the interval
                    while (rssiValues.size() > timeInterval / 1000L) {
                        // Trims oldest first. With 5000 ms at most 5 readings are kept before the
                        // new one is added, so 6 are averaged. Integer division makes 1500 ms keep
                        // 1, and anything under 1000 ms keep none, so only the new reading remains
                        // and the beacon cannot reach the two readings needed to pass.
                        rssiValues.remove(0);
                    }

                    rssiValues.add(beacon.getRSSI());
                    // Only negative readings count; a zero or positive value is kept in the
                    // history but skipped here. Example: -60, -70 and 0 give a total of -130 over
                    // 2 measurements.
                    int rssiTotal = 0;
                    int measurements = 0;
                    for (int value : rssiValues) {
                        if (value < 0) {
                            measurements++;
                            rssiTotal += value;
                        }
                    }
                    // Integer division truncates toward zero, so a total of -131 over 2 gives -65.
                    if (measurements > 0) {
                        // average over negative readings only
                        int avgRSSI = rssiTotal / measurements;

                        Integer txPower = beacon.getMeasuredPowerAt1MeterFromBCAdData();
                        if (txPower == null) {
                            // The ValteNor advertisement's measured power is preferred; Apple
                            // advertisement data is the fallback.
                            txPower = beacon.getMeasuredPowerAt1MeterFromAppleAdData();
                        }
                        // With no measured power in either ad, the distance is unknown (-1).
                        double distance = txPower == null ? -1.0d : AdDataParser.estimateDistance(avgRSSI, txPower.intValue());

                        // The averaged values overwrite the beacon's own fields, so filters run
                        // afterwards see the smoothed RSSI and distance.
                        beacon.setRSSI(avgRSSI);
                        beacon.setAccuracy(distance);
                    }
                    // History and timestamp are saved even when the beacon is not returned, so its
                    // next reading can complete the pair.
                    beaconState.put("rssiValues", rssiValues);
                    beaconState.put("lastMatch", new Date());

                    // A beacon's first reading, or its first after a reset, never passes because
                    // it gives at most one measurement.
                    if (measurements > 1) {
                        filteredBeacons.add(beacon);
                    }
                }

                // The survivors are handed to AdDataParser.sortBeacons, and its result, not the
                // unsorted list, is returned.
                filteredBeacons = AdDataParser.sortBeacons(filteredBeacons, true);
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * A filter used for enter events that resets for a new enter event if a beacon enter matched the beacon
     * but the beacon hasn't been seen in a given time interval.
     * - This allows you to fire a new enter event again for the beacon if it was out of range.
     * - @param minTimeUnmatchedBeforeReset Time interval between enter events
     */
    public static BCEventFilter filterByEnteredBeaconResetAfterTimeIntervalUnmatched(final long minTimeUnmatchedBeforeReset) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List <BCBeacon>filteredBeacons = new ArrayList<>();
                long nowTimeInMillis = new Date().getTime();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    // State here maps beacon ID directly to a Long of milliseconds, not to a
                    // nested map.
                    Long lastMatched = (Long) state.get(beacon.getBeaconID());
                    if (lastMatched == null) {
                        filteredBeacons.add(beacon);
                    } else {
                        // Because the timestamp is refreshed on every sighting below, a beacon
                        // seen steadily stays blocked; it passes again only after a gap longer
                        // than minTimeUnmatchedBeforeReset. Example with 60000 ms: seen at 0 it
                        // passes, at 30000 and 50000 it is blocked, and next seen at 200000 it
                        // passes.
                        if (nowTimeInMillis - lastMatched > minTimeUnmatchedBeforeReset) {
                            filteredBeacons.add(beacon);
                        }
                    }
                    // Updated whether or not the beacon passed.
                    state.put(beacon.getBeaconID(), nowTimeInMillis);
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    public static BCEventFilter filterByEnteredAnyBeaconResetAfterTimeIntervalAllUnmatched(final long minTimeUnmatchedBeforeReset) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // Treats all beacons as one group: a single timestamp decides whether the whole
                // list passes or null is returned.
                List<BCBeacon> filteredBeacons = null;
                Long lastAnyBeaconMatched = (Long) state.get("anyBeaconLastMatched");
                long nowTimeInMillis = new Date().getTime();
                // The shared timestamp is overwritten on every call before the check, so any call,
                // even one with no beacons, postpones the next reset.
                state.put("anyBeaconLastMatched", nowTimeInMillis);
                if (lastAnyBeaconMatched == null || nowTimeInMillis - lastAnyBeaconMatched > minTimeUnmatchedBeforeReset) {
                    filteredBeacons = beaconsForEventContext.getBeaconsToFilter();
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

    /**
     * A filter used for exit events that reports a beacon once it has been unmatched for longer than the given interval.
     * - @param minTimeIntervalUnmatched The time interval a beacon must be unmatched to fire
     */
    public static BCEventFilter filterByExitedBeaconAfterTimeIntervalUnmatched(final long minTimeIntervalUnmatched) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // Records when each beacon was last matched, then reports those not matched for
                // longer than minTimeIntervalUnmatched and forgets them, so each beacon is
                // reported once per absence.
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                long nowTimeInMillis = new Date().getTime();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    // Skipping here means such a beacon's lastMatch is not refreshed, so it ages
                    // toward being reported exactly as if it were absent.
                    if (beacon.getAccuracy().doubleValue() == -1) {
                        // beacons with an accuracy of -1 do not count as matched
                        continue;
                    }
                    Map beaconState = (Map) state.get(beacon.getBeaconID());
                    if (beaconState == null) {
                        beaconState = new HashMap();
                        state.put(beacon.getBeaconID(), beaconState);
                    }
                    // The latest beacon object is kept so the reported exit carries the beacon as
                    // it was last matched.
                    beaconState.put("lastMatch", nowTimeInMillis);
                    beaconState.put("beacon", beacon);
                }
                // Scans every tracked beacon, not just those in this event, since absent beacons
                // are the ones to report. Removing from the ConcurrentHashMap during this loop
                // does not throw.
                for (Object beaconID : state.keySet()) {
                    Map beaconState = (Map) state.get(beaconID);
                    long lastMatched = (Long) beaconState.get("lastMatch");
                    // Example with 30000 ms: last matched 31000 ms ago, the beacon is removed and
                    // reported; a later sighting starts a new record.
                    if (nowTimeInMillis - lastMatched > minTimeIntervalUnmatched) {
                        state.remove(beaconID);
                        filteredBeacons.add((BCBeacon) beaconState.get("beacon"));
                    }
                }
                return filteredBeacons;
            }
        });
        // Set to true for this exit filter, as the two exit factories do; the getter reports this
        // flag to whoever applies the filter.
        filter.setShouldApplyFilterWhenNoBeaconsRemaining(true);
        return filter;
    }

    /**
     * Can be applied to all beacon events and triggers if all beacons are out of the regions for a period of time.
     * - @param minTimeIntervalUnmatched The time interval a beacon must be unmatched to fire
     */
    public static BCEventFilter filterByExitedAllBeaconsAfterTimeInterval(final long minTimeIntervalUnmatched) {
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                // Same bookkeeping as filterByExitedBeaconAfterTimeIntervalUnmatched, but a result
                // is produced only when the last tracked beacon times out.
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                long nowTimeInMillis = new Date().getTime();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    if (beacon.getAccuracy().doubleValue() == -1) {
                        // beacons with an accuracy of -1 do not count as matched
                        continue;
                    }
                    Map beaconState = (Map) state.get(beacon.getBeaconID());
                    if (beaconState == null) {
                        beaconState = new HashMap();
                        state.put(beacon.getBeaconID(), beaconState);
                    }
                    beaconState.put("lastMatch", nowTimeInMillis);
                    beaconState.put("beacon", beacon);
                }
                // Timed-out beacons are removed one by one while iterating; beacons removed while
                // others remain are dropped silently.
                for (Object beaconID : state.keySet()) {
                    Map beaconState = (Map) state.get(beaconID);
                    long lastMatched = (Long) beaconState.get("lastMatch");
                    if (nowTimeInMillis - lastMatched > minTimeIntervalUnmatched) {
                        state.remove(beaconID);

                        // True only right after the final remaining entry is removed, so at most
                        // one beacon, the last one removed, is returned.
                        if (state.size() == 0) {
                            filteredBeacons.add((BCBeacon) beaconState.get("beacon"));
                        }
                    }
                }
                return filteredBeacons;
            }
        });
        // Set to true here too, as for the single-beacon exit filter.
        filter.setShouldApplyFilterWhenNoBeaconsRemaining(true);
        return filter;
    }

    /**
     * A filter used on enter events that only fires if you are entering a beacon for the first time
     * during a session.
     */
    public static BCEventFilter filterByNeverEnteredBeacon() {
        // Lets each beacon through only the first time this filter instance sees it; the memory
        // lasts as long as the filter.
        BCEventFilter filter = new BCEventFilter();
        filter.setEventFilterCallback(new BCEventFilterCallback() {
            @Override
            public final List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext beaconsForEventContext, Map<Object, Object> state) {
                List<BCBeacon> filteredBeacons = new ArrayList<>();
                for (BCBeacon beacon : beaconsForEventContext.getBeaconsToFilter()) {
                    // Keyed by serial number rather than beacon ID. The stored Date is only a
                    // presence marker, so a beacon passes once and is then blocked for good.
                    if (state.containsKey(beacon.getSerialNumber()) == false) {
                        state.put(beacon.getSerialNumber(), new Date());
                        filteredBeacons.add(beacon);
                    }
                }
                return filteredBeacons;
            }
        });
        return filter;
    }

                      //-------------------------------------
                      // endregion
                      //-------------------------------------

                 //-------------------------------------
                 // region Helpers
                 //-------------------------------------

    private static boolean hasCategoryMatchingPredicate(BCBeacon beacon, BCPredicate<List<BCCategory>> predicate) {
        // Returns false for a beacon without categories, so callers never pass the predicate a
        // null list.
        List<BCCategory> categories;
        if (beacon.getCategories() == null) {
            return false;
        }
        // Arrays.asList wraps the array as a fixed-size list view, letting the list-based
        // predicates run over it.
        categories = Arrays.asList(beacon.getCategories());
        return predicate.apply(categories);
    }

    private static boolean hasCustomValueMatchingPredicate(BCBeacon beacon, BCPredicate<List<BCCustomValue>> predicate) {
        List<BCCustomValue> customValues;
        if (beacon.getCustomValues() == null) {
            return false;
        }
        customValues = Arrays.asList(beacon.getCustomValues());
        return predicate.apply(customValues);
    }

    /**
     * Overload for categories: same null guard and wrapping, applied to the category's own custom
     * values.
     */
    private static boolean hasCustomValueMatchingPredicate(BCCategory cat, BCPredicate<List<BCCustomValue>> predicate) {
        List<BCCustomValue> customValues;
        if (cat.getCustomValues() == null) {
            return false;
        }
        customValues = Arrays.asList(cat.getCustomValues());
        return predicate.apply(customValues);
    }

                      //-------------------------------------
                      // endregion
                      //-------------------------------------
}
