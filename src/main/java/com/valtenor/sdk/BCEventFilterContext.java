package com.valtenor.sdk;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the filters of one trigger see while it is evaluated: the event being built, the beacons
 * still in it, the known sites by ID and the trigger's firing history. The state starts
 * INCOMPLETE; a filter may set it, otherwise beacons left after all filters make it TRIGGERED.
 */
public class BCEventFilterContext {

    /**
     * This is null until it is set, and it is handed to filters as is, with no copy made here.
     */
    private List<BCBeacon> beaconsToFilter;
    private BCEvent event;
    private Date firstTriggeredAt;
    private Date lastTriggeredAt;
    /**
     * The dates are null and the count is 0 until the trigger's history is set.
     */
    private int triggeredCount;
    /**
     * Starts as an empty map so the ID lookup works before setSiteForSiteID. Passing null to the
     * setter would make that lookup throw.
     */
    private Map<String, BCSite> siteForSiteID = new HashMap<String, BCSite>();
    private BCTriggeredEvent.BCTriggerState triggerState =
            BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_INCOMPLETE;

    public BCEventFilterContext() {
    }

    public List<BCBeacon> getBeaconsToFilter() {
        return beaconsToFilter;
    }

    public void setBeaconsToFilter(List<BCBeacon> beaconsToFilter) {
        this.beaconsToFilter = beaconsToFilter;
    }

    public BCEvent getEvent() {
        return event;
    }

    public void setEvent(BCEvent event) {
        this.event = event;
    }

    public Date getFirstTriggeredAt() {
        return firstTriggeredAt;
    }

    public void setFirstTriggeredAt(Date firstTriggeredAt) {
        this.firstTriggeredAt = firstTriggeredAt;
    }

    public Date getLastTriggeredAt() {
        return lastTriggeredAt;
    }

    public void setLastTriggeredAt(Date lastTriggeredAt) {
        this.lastTriggeredAt = lastTriggeredAt;
    }

    public int getTriggeredCount() {
        return triggeredCount;
    }

    public void setTriggeredCount(int triggeredCount) {
        this.triggeredCount = triggeredCount;
    }

    /**
     * Returns the live map, so changes made through it change what getSiteForSiteID(String) finds.
     */
    public Map<String, BCSite> getSiteForSiteID() {
        return siteForSiteID;
    }

    /**
     * @return the known site with this ID, or null.
     */
    public BCSite getSiteForSiteID(String siteID) {
        return siteForSiteID.get(siteID);
    }

    public void setSiteForSiteID(Map<String, BCSite> siteForSiteID) {
        this.siteForSiteID = siteForSiteID;
    }

    public BCTriggeredEvent.BCTriggerState getTriggerState() {
        return triggerState;
    }

    public void setTriggerState(BCTriggeredEvent.BCTriggerState triggerState) {
        this.triggerState = triggerState;
    }
}
