/*
 * Uploads locally collected beacon visits or events. A factory method sets the operation type and
 * the API path. execute(listener, results) pulls the stored items from the OperationBridge,
 * serializes them with Gson into a JSON payload, and posts it through a JsonRequestTask whose
 * PostObjectsCallback reports back to the listener.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PostObjectsOperation extends BCOperation {
    Bundle data;
    OperationListener listener;
    JSONObject payload;
    private PostObjectsCallback callback = new PostObjectsCallback(this);
    private JsonRequestTask task;

    public PostObjectsOperation() {
        super();
    }

    public static PostObjectsOperation newBeaconVisitsOperation() {
        PostObjectsOperation op = new PostObjectsOperation();
        op.setOperationType(BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS);
        op.setIdentifier("beaconvisits");
        return op;
    }

    public static PostObjectsOperation newEventsOperation() {
        PostObjectsOperation op = new PostObjectsOperation();
        op.setOperationType(BCOperationType.BC_OPERATION_TYPE_POST_EVENTS);
        op.setIdentifier("events");
        return op;
    }

    public final void execute(OperationListener listener, OperationBridge results) {
        this.listener = listener;

        // Without a bridge the request is still sent, with the payload as it is already held,
        // which is null unless set directly.
        if(results != null) {
            int operationCode = results.getOperationCode(this.getOperationType());
            // With no stored operation code or no stored data, nothing is sent and the listener is
            // never called.
            if(operationCode <= 0) {
                return;
            }

            data = results.getOperationResult(operationCode, this.getOperationType());
            if(data == null) {
                return;
            }

            // Items are serialized by Gson as the concrete array type and reparsed by org.json so
            // they can be wrapped in an object under "beaconVisits" or "events".
            try {
                if(getOperationType() == BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                    List<Parcelable> visits = data.getParcelableArrayList("ValteNorSDK_BEACON_VISITS");
                    JSONArray jsonBeaconVisits = new JSONArray(GsonHolder.getGson().toJson(visits.toArray(), BCBeaconVisit[].class));
                    payload = new JSONObject().put("beaconVisits", jsonBeaconVisits);
                } else if(getOperationType() == BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                    List<Parcelable> events = data.getParcelableArrayList("ValteNorSDK_EVENTS");
                    JSONArray jsonEvents = new JSONArray(GsonHolder.getGson().toJson(events.toArray(), BCEvent[].class));
                    payload = new JSONObject().put("events", jsonEvents);
                }
            } catch (JSONException e) {
                Log.e("BCPostObjectsRequestOperation", e.toString());
            }
        }
        // The request path is the factory's identifier, "beaconvisits" or "events".
        task = new JsonRequestTask();
        task.setPath(this.getIdentifier());
        task.setCallback(callback);
        task.executeOnExecutor(BCExecutors.executor, new JSONObject[]{payload});
    }

    @Override
    public final synchronized void execute() {
        if (task != null) {
            task.cancel(true);
        }

        setState(BCOperationState.BC_OPERATION_CANCELLED_STATE);
    }
}
