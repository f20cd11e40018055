package com.valtenor.sdk;

import java.util.List;

/**
 * A filter of a {@link BCTrigger}. The filters of a trigger run in order, each narrowing the
 * beacons the previous one left.
 */
public interface IBCEventFilter {
    /**
     * @return the beacons of the context that remain in the event.
     */
    List<BCBeacon> filterBeaconsForEvent(BCEventFilterContext context);
}
