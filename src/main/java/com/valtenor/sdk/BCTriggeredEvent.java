package com.valtenor.sdk;

import java.util.Date;

/**
 * The outcome of evaluating a {@link BCTrigger} on one batch of ranged beacons, handed to
 * {@link BCEventManagerCallback#onTriggeredEvent} when the trigger fired.
 */
public class BCTriggeredEvent {

    /**
     * INCOMPLETE: the filters left no beacon (or the trigger is not valid yet); TRIGGERED: the
     * trigger fired; EXPIRED: it fired more often than its repeat count or passed its expiry.
     */
    public enum BCTriggerState {
        BC_TRIGGER_STATE_INCOMPLETE,
        BC_TRIGGER_STATE_TRIGGERED,
        BC_TRIGGER_STATE_EXPIRED
    }

    private BCEvent event;
    /**
     * The state starts as INCOMPLETE, so an outcome that nobody updates reads as not fired.
     */
    private BCTriggerState triggerState = BCTriggerState.BC_TRIGGER_STATE_INCOMPLETE;
    /**
     * These dates are null until someone sets them; nothing in this class fills them.
     */
    private Date firstTriggeredAt;
    private Date lastTriggeredAt;
    /**
     * The count starts at 0. For a trigger with repeatCount 1, which fires at most twice, the
     * count of a firing is 1 or 2.
     */
    private int triggeredCount;
    /**
     * This is null until set. It holds only what the filters kept, not everything that was ranged.
     */
    private BCMicroLocation filteredMicroLocation;

    public BCTriggeredEvent() {
    }

    public BCEvent getEvent() {
        return event;
    }

    public void setEvent(BCEvent event) {
        this.event = event;
    }

    public BCTriggerState getTriggerState() {
        return triggerState;
    }

    public void setTriggerState(BCTriggerState triggerState) {
        this.triggerState = triggerState;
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

    /**
     * @return how often the trigger has fired, this time included.
     */
    public int getTriggeredCount() {
        return triggeredCount;
    }

    public void setTriggeredCount(int triggeredCount) {
        this.triggeredCount = triggeredCount;
    }

    /**
     * @return the sites and beacons that were left after the trigger's filters.
     */
    public BCMicroLocation getFilteredMicroLocation() {
        return filteredMicroLocation;
    }

    public void setFilteredMicroLocation(BCMicroLocation filteredMicroLocation) {
        this.filteredMicroLocation = filteredMicroLocation;
    }
}
