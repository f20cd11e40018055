/*
 * Loads every page of a request through a Paginator, starting from page 1. The paginator is
 * created on the first execute call and reused on later ones.
 */
package com.valtenor.sdk;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/** Operation that loads all pages of a request through a Paginator */
final class LocationOperation extends BCOperation {

    Paginator task;
    Map<String, String> params = new HashMap<String, String>();
    String requestId;
    String requestUrl;
    String requestTag;
    Location location;

    public LocationOperation() {
        super();
    }

    public final void execute(OperationListener callback, OperationBridge controller) {
        if (task == null) {
            task = new Paginator(this, getIdentifier(), params, callback, controller);
        }
        task.fetchAll = true;
        task.loadPage(1);
    }

    /**
     * This overload cancels any running paginator and marks the operation cancelled, rather than
     * starting work.
     */
    @Override public final synchronized void execute() {
        if (task != null) {
            task.cancel();
        }
        setState(BCOperation.BCOperationState.BC_OPERATION_CANCELLED_STATE);
    }
}
