/*
 * Sends a request that only reports success or failure. execute(listener) keeps the listener and
 * starts a BasicRequestTask on the shared pool, using the identifier as its path.
 * BasicOperationCallback later reads the listener and bundle from this object. The no-argument
 * execute cancels a started task and marks the operation cancelled.
 */
package com.valtenor.sdk;

import android.os.Bundle;

/**
 * Implementation of BCOperation for requests that only return a status.
 *
 */
final class BCBasicRequestOperation extends BCOperation{
    private BasicRequestTask task;
    private BasicOperationCallback taskCallback = new BasicOperationCallback(this);
    OperationListener listener;
    Bundle bundle;

    public BCBasicRequestOperation() {
    }

    public final void execute(OperationListener listener){
        this.listener = listener;

        task = new BasicRequestTask();
        task.setPath(this.getIdentifier());
        task.setCallback(taskCallback);

        task.executeOnExecutor(BCExecutors.executor, new Void[0]);


    }

    @Override
    public final synchronized void execute(){
        if(task != null) task.cancel(true);

        this.setState(BCOperation.BCOperationState.BC_OPERATION_CANCELLED_STATE);
    }
}
