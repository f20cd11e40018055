/*
 * Checks every trigger the event manager monitors against each batch of ranged beacons and reports
 * the ones that fire. For each entry in the manager's monitor map, it builds a filter context from
 * the trigger's event identifier, its earlier first and last fire times, its fire count, the
 * ranged beacons and a site lookup. It then checks the repeat count, the expiry and the start time
 * before running the trigger's filters in sequence. When a trigger fires, it updates the shared
 * counters in the MicroLocationFilter, fills missing event fields from the first remaining beacon
 * and calls the callback registered under the event identifier. An expired trigger is removed from
 * the map.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BeaconUpdateListener
{
    /**
     * Gives access to the manager's monitor map, site manager and callback map, which are
     * package-visible so this listener can reach them.
     */
    final BCEventManager eventManager;

    BeaconUpdateListener(BCEventManager manager)
    {
        this.eventManager = manager;
    }

    public  void onBeaconsRanged(List<BCBeacon> beacons)
    {
        // Fetched once per ranging batch and shared by all triggers.
        List<BCSite> allSites = eventManager.mSiteManager.getAllSites();

        Iterator<Map.Entry<String, MicroLocationFilter>> iterator = eventManager.mEventMonitors.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<String, MicroLocationFilter> entry = iterator.next();

            MicroLocationFilter current = entry.getValue();

            BCEventFilterContext eventFilterContext = new BCEventFilterContext();
            eventFilterContext.setEvent(new BCEvent());
            eventFilterContext.getEvent().setEventIdentifier(current.trigger.getEventIdentifier());
            // The context sees the counts from before this pass; they are only updated below, once
            // the trigger fires.
            eventFilterContext.setFirstTriggeredAt(current.firstSeen);
            eventFilterContext.setLastTriggeredAt(current.lastSeen);
            eventFilterContext.setTriggeredCount(current.count);
            eventFilterContext.setBeaconsToFilter(beacons);
            // Rebuilt for each trigger from the same site list and keyed by site ID; if two sites
            // share an ID, the later one in the list wins.
            Map<String, BCSite> mapHack = new HashMap<>();
            for (BCSite currentBeacon : allSites)
            {
                mapHack.put(currentBeacon.getSiteID(), currentBeacon);
            }
            eventFilterContext.setSiteForSiteID(mapHack);


            final BCTriggeredEvent evaluation = new BCTriggeredEvent();
            evaluation.setEvent(eventFilterContext.getEvent());
            // A trigger may fire while its count is at most the repeat count. With a repeat count
            // of 2 it fires at counts 0, 1 and 2, and once the count reaches 3 the next pass marks
            // it expired. A past expiry date also expires it, while a null expiry date never does.
            if ((current.count <= current.trigger.getRepeatCount()) &&
                (current.trigger.getExpiresAt() == null || current.trigger.getExpiresAt().getTime() >= new Date().getTime())) {

                // A trigger whose start time is still in the future stays monitored but is
                // reported as incomplete.
                if (current.trigger.getValidFrom() == null || current.trigger.getValidFrom().getTime() <= new Date().getTime())
                {
                    // Filters run in list order, and each one receives the beacons the previous
                    // one kept.
                    for (IBCEventFilter beaconFilter : current.trigger.getFilters())
                    {
                        // Once no beacons remain, a filter runs only if it is a BCEventFilter that
                        // asks to run on an empty set, and it then gets an empty list instead of
                        // null. Any other filter is skipped.
                        if (eventFilterContext.getBeaconsToFilter() == null ||
                            eventFilterContext.getBeaconsToFilter().size() == 0)
                        {
                            if (beaconFilter instanceof BCEventFilter &&
                                ((BCEventFilter) beaconFilter).shouldApplyFilterWhenNoBeaconsRemaining())
                            {
                                eventFilterContext.setBeaconsToFilter(new ArrayList<BCBeacon>());
                            }
                            else
                            {
                                // Skip this filter, no beacons are left to filter
                                continue;
                            }
                        }
                        eventFilterContext.setBeaconsToFilter(beaconFilter.filterBeaconsForEvent(eventFilterContext));
                    }

                    // If the state is still incomplete after the filters and at least one beacon
                    // remains, the trigger counts as fired.
                    if (eventFilterContext.getTriggerState() == BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_INCOMPLETE &&
                        (eventFilterContext.getBeaconsToFilter() != null && eventFilterContext.getBeaconsToFilter().size() > 0))
                    {
                        eventFilterContext.setTriggerState(BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_TRIGGERED);
                    }
                    evaluation.setTriggerState(eventFilterContext.getTriggerState());
                    if (eventFilterContext.getTriggerState() == BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_TRIGGERED)
                    {
                        // Record the trigger
                        current.lastSeen = new Date();
                        // firstSeen is set only on the first fire, so later passes keep that
                        // original time.
                        if (current.firstSeen == null)
                        {
                            current.firstSeen = current.lastSeen;
                        }
                        ++current.count;

                        evaluation.setFirstTriggeredAt(current.firstSeen);
                        evaluation.setLastTriggeredAt(current.lastSeen);
                        evaluation.setTriggeredCount(current.count);
                        evaluation.setFilteredMicroLocation(MicroLocationFilter.createMicroLocation(eventFilterContext));
                        evaluation.setEvent(eventFilterContext.getEvent());

                        // Fill the event's empty fields from the first remaining beacon
                        BCEvent event = evaluation.getEvent();

                        // Only fields the event does not already have are filled, so values set
                        // earlier are kept; a negative accuracy is also replaced.
                        if (event != null && eventFilterContext != null
                                && eventFilterContext.getBeaconsToFilter() != null
                                && eventFilterContext.getBeaconsToFilter().size() != 0)
                        {
                            BCBeacon beacon = eventFilterContext.getBeaconsToFilter().get(0);

                            if (AdDataParser.isBlank(event.getSiteID())) {
                                event.setSiteID(beacon.getSiteID());
                            }

                            if (AdDataParser.isBlank(event.getBeaconID())) {
                                event.setBeaconID(beacon.getBeaconID());
                            }

                            if (AdDataParser.isBlank(event.getCategoryID()) && (beacon.getCategories() != null && beacon.getCategories().length > 0)) {
                                event.setCategoryID(beacon.getCategories()[0].getCategoryID());
                            }

                            if (event.getRSSI() == null) {
                                event.setRSSI(beacon.getRSSI());
                            }

                            if (event.getAccuracy() == null || event.getAccuracy() < 0) {
                                event.setAccuracy(beacon.getAccuracy());
                            }

                            if (event.getBeganAt() == null) {
                                event.setBeganAt(new Date());
                            }

                            if (event.getEndedAt() == null) {
                                event.setEndedAt(event.getBeganAt()); // Set end time to beginning time
                            }

                            // The map ID is copied only when the beacon has a map point, and X and
                            // Y also need that point's coordinates.
                            if (beacon.getMapPoint() != null) {
                                if (event.getMapID() == null) {
                                    event.setMapID(beacon.getMapPoint().getMapID());
                                }

                                if (beacon.getMapPoint().getPoint() != null) {
                                    if (event.getMapX() == null) {
                                        event.setMapX(beacon.getMapPoint().getPoint().getX());
                                    }

                                    if (event.getMapY() == null) {
                                        event.setMapY(beacon.getMapPoint().getPoint().getY());
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        evaluation.setTriggerState(BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_INCOMPLETE);
                    }
                }
                else
                {
                    evaluation.setTriggerState(BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_INCOMPLETE);
                }
            }
            else
            {
                evaluation.setTriggerState(BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_EXPIRED);
            }

            // Stop monitoring an expired trigger
            if (evaluation.getTriggerState() == BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_EXPIRED)
            {
                // Removing through the entry-set iterator deletes the trigger from the manager's
                // monitor map, so later batches no longer check it.
                iterator.remove();
            }
            // Notify the registered callback of the triggered event
            if (evaluation != null && evaluation.getTriggerState() == BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_TRIGGERED)
            {
                // Expired and incomplete results are not reported. The lookup and the callback
                // both run under the callback map's lock, which registration also takes, so a slow
                // callback delays registration on other threads.
                synchronized (eventManager.mEventManagerCallbacks)
                {
                    BCEventManagerCallback callback =
                            eventManager.mEventManagerCallbacks.get(evaluation.getEvent().getEventIdentifier());
                    if (callback != null)
                    {
                        callback.onTriggeredEvent(evaluation);
                    }
                }
            }
        }
    }
}
