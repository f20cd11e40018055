package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conditions under which {@link BCEventManager} fires an event: its filters, applied in order
 * to each batch of ranged beacons, fire the event when any beacon is left. The trigger fires at
 * most repeatCount + 1 times (once by default), only from validFrom on (null: at once) and until
 * expiresAt (null: never expires).
 */
public class BCTrigger {

    private String eventIdentifier;
    /**
     * The list starts empty, not null, so getFilters().add works without a setFilters call.
     */
    private List<IBCEventFilter> filters = new ArrayList<IBCEventFilter>();
    /**
     * The default of 0 means the trigger fires once. A value of 2 allows three firings.
     */
    private int repeatCount;
    private Date validFrom;
    private Date expiresAt;

    public BCTrigger() {
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }

    /**
     * @param eventIdentifier names the event; a trigger monitored under the same identifier
     *                        replaces this one.
     */
    public void setEventIdentifier(String eventIdentifier) {
        this.eventIdentifier = eventIdentifier;
    }

    public List<IBCEventFilter> getFilters() {
        return filters;
    }

    /**
     * The trigger keeps the caller's list itself, not a copy. Later changes to that list change
     * the trigger's filters.
     */
    public void setFilters(List<IBCEventFilter> filters) {
        this.filters = filters;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }
}
