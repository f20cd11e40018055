/*
 * Runs one PUT of its params to the path given by its identifier and passes the result to an
 * OperationListener through a ResourceOperationCallback.
 */
package com.valtenor.sdk;

import android.os.Bundle;

import org.json.JSONObject;

final class ResourceOperation
    extends BCOperation

{
    private ResourceOperationCallback taskCallback;

    private JsonResourceTask task;

    OperationListener callback;
    Bundle              bundle;
    JSONObject          params;

    @Override
    public final synchronized void execute() {

        if (task != null) {
            task.cancel(true);
        }
        setState(BCOperation.BCOperationState.BC_OPERATION_CANCELLED_STATE);
    }

    /**
     * callback and params must be set before this call; the listener is stored for the task
     * callback to use.
     */
    public final void start(OperationListener listener) {



        callback = listener;
        task = new JsonResourceTask();

        task.setPath(getIdentifier());
        task.setCallback(taskCallback);

        // With null params no task runs and the listener is never called.
        if (params != null) {
            task.setParams(params);
            task.executeOnExecutor(com.valtenor.sdk.BCExecutors.executor, new Void[0]);
        }
    }

    /**
     * The task callback holds this operation, so its results reach the listener stored by start.
     */
    public ResourceOperation() {
        taskCallback = new ResourceOperationCallback(this);
    }
}
