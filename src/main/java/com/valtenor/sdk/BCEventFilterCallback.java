package com.valtenor.sdk;

import java.util.List;
import java.util.Map;

/**
 * The work of one {@link BCEventFilter}: returns the beacons of the context that remain in the
 * event.
 */
public interface BCEventFilterCallback {
    /**
     * @param context the event being evaluated and the beacons left by the previous filters.
     * @param state   a map kept by the filter across events, for filters with a history.
     * @return the beacons that remain.
     */
    List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext context, Map<Object, Object> state);
}
