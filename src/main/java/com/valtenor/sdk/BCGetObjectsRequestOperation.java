/*
 * Fetches objects from an endpoint. execute(listener) keeps the listener, builds the path from the
 * identifier and params, and runs a GetObjectsRequestTask on the shared pool. GetObjectsCallback
 * later reads callback and endpoint back from this object. The no-argument execute cancels a
 * started task and marks the operation cancelled.
 */
package com.valtenor.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * General GET operation to retrieve information from an endpoint.
 *
 */

final class BCGetObjectsRequestOperation extends BCOperation {

    private GetObjectsRequestTask task;
    private GetObjectsCallback resultAdapter = new GetObjectsCallback(this);
    OperationListener callback;
    Map<String, String> params;
    String endpoint;

    public BCGetObjectsRequestOperation() {
    }


    public final void execute(OperationListener listener){
        this.callback = listener;

        task = new GetObjectsRequestTask();
        task.setPath(buildUrl());
        task.setCallback(resultAdapter);

        task.executeOnExecutor(BCExecutors.executor, new Void[0]);
    }

    @Override
    public final synchronized void execute(){
        if(task != null) task.cancel(true);

        this.setState(BCOperation.BCOperationState.BC_OPERATION_CANCELLED_STATE);
    }

    /**
     * Each param is appended as key=value, the first after '?' and the rest after '&', in the
     * map's iteration order. For example, identifier "sites" with {a=1, b=2} gives
     * "sites?a=1&b=2". With null params the identifier is returned unchanged.
     */
    private String buildUrl(){
        String url = getIdentifier();
        String query = "";

        if(params != null){
            for(String key : params.keySet()){
                try {
                    query += AdDataParser.isBlank(query) ? "?" : "&";

                    String encodedKey = new String(key.getBytes(), "UTF-8");
                    String encodedValue = new String(params.get(key).getBytes(), "UTF-8");

                    query += encodedKey + '=' + encodedValue;

                } catch (UnsupportedEncodingException exception) {
                    Log.e("BCGetObjectsRequestOperation", exception.toString());
                }
            }
        }

        return url + query;
    }
}
