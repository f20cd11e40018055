package com.valtenor.sdk;

/**
 * Callback of {@link BCEventManager}: a monitored trigger fired.
 */
public interface BCEventManagerCallback {
    /**
     * Receives the event built for the trigger that fired.
     */
    void onTriggeredEvent(BCTriggeredEvent triggeredEvent);
}
