/*
 * Sends a JSON object by PUT to a path on the API client's base, on a background thread, and
 * reports only success or a BCError to a ResourceOperationCallback. setParams, setPath and
 * setCallback must be called before execution, since the callback is used with no null check.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;

import org.json.JSONObject;

final class JsonResourceTask
    extends AsyncTask<Void, Void, Void>

{
    private BCHttpClient client;
    private JSONObject params;
    private String path;

    private ResourceOperationCallback callback;

    public JsonResourceTask() {
        // Each task gets its own request object from the shared API client.
        client = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().createRequest();
    }

    public final void setParams(JSONObject params) {
        this.params = params;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setCallback(ResourceOperationCallback callback) {
        this.callback = callback;
    }

    protected final Void doInBackground(Void... voids) {
        // Missing params or client are reported as errors with code 0 and no request is made.
        if (params == null) {
            BCError error = new BCError(0, "JSON object is null");
            callback.onOperationFailed(error);
        } else if (client == null) {
            BCError error = new BCError(0, "Client Resource is not initialized");
            callback.onOperationFailed(error);
        } else {
            // Same URL rule as the POST task: API key, slash, path, with a null key giving "null".
            client.url =
                    String.valueOf(ServiceLocator.SingletonHolder.INSTANCE.getApiClient().getApiKey())
                            + "/"
                            + path;
            try {
                client.put(params);
                if (client.response.isSuccessful()) {
                    // The body is not passed on, but a null body still counts as failure, with the
                    // HTTP status kept.
                    if (client.responseBody != null) {
                        callback.onOperationFinished();
                    } else {
                        BCError error =
                                new BCError(client.response.statusCode, "jsonResult is null");
                        callback.onOperationFailed(error);
                    }
                } else {
                    BCError error =
                            new BCError(
                                    client.response.statusCode,
                                    "An error occured: " + client.response.message);
                    callback.onOperationFailed(error);
                }
            } catch (Exception e) {
                BCError error;
                // Status -1 marks an exception thrown before any response was stored.
                if (client.response == null) {
                    error = new BCError(-1, e.toString());
                } else {
                    error = new BCError(client.response.statusCode, e.toString());
                }
                callback.onOperationFailed(error);
            }
        }
        return null;
    }
}
