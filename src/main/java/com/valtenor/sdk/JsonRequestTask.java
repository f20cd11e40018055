/*
 * Sends a JSON object by POST to a path on the API client's base, on a background thread, and
 * reports the response body or a BCError to a PostObjectsCallback. setPath and setCallback must be
 * called before execution, since the callback is used with no null check. Every outcome, including
 * missing input, a missing client, an HTTP error or an exception, ends in exactly one callback
 * call.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;

import org.json.JSONObject;

final class JsonRequestTask
    extends AsyncTask<JSONObject, Void, Void>

{
    private BCHttpClient client;
    private JSONObject params;
    private String path;
    private PostObjectsCallback callback;

    /**
     * Each task gets its own request object from the shared API client.
     */
    public JsonRequestTask() {
        client = com
                        .valtenor
                        .sdk
                        .ServiceLocator
                        .SingletonHolder
                        .INSTANCE
                        .getApiClient()
                        .createRequest();
    }

    @SuppressWarnings("ConstantConditions")
    protected final Void doInBackground(JSONObject... params) {
        // Null when the task is executed with a null argument array.
        if (params == null) {
            BCError error = new BCError(0, "params is null");
            callback.handleError(error);
        } else {
            // Only the first argument is posted; any others are ignored.
            JSONObject json = params[0];
            this.params = json;
            if (json == null) {
                BCError error = new BCError(0, "JSON object is null");
                callback.handleError(error);
            } else if (client == null) {
                BCError error = new BCError(0, "Client Resource is not initialized");
                callback.handleError(error);
            } else {
                // The URL is the API key text, a slash and the path; with key "k1" and path
                // "visits" it becomes "k1/visits". String.valueOf turns a null key into the text
                // "null".
                client.url =
                        String.valueOf(com
                                .valtenor
                                .sdk
                                .ServiceLocator
                                .SingletonHolder
                                .INSTANCE
                                .getApiClient().getApiKey())
                                + "/"
                                + path;
                try {
                    client.post(this.params);
                    // Success needs both a successful status and a non-null body; a successful
                    // status with no body is reported as an error carrying that status.
                    if (client.response.isSuccessful()) {
                        String jsonResult = client.responseBody;
                        if (jsonResult != null) {
                            callback.handleResponse(jsonResult);
                        } else {
                            BCError error =
                                    new BCError(client.response.statusCode, "jsonResult is null");
                            callback.handleError(error);
                        }
                    } else {
                        BCError error =
                                new BCError(
                                        client.response.statusCode,
                                        "An error occured: " + client.response.message);
                        callback.handleError(error);
                    }
                } catch (Exception e) {
                    BCError error;
                    // Without a response the error gets status -1; otherwise it keeps the HTTP
                    // status together with the exception text.
                    if (client.response == null) {
                        error = new BCError(-1, e.toString());
                    } else {
                        error = new BCError(client.response.statusCode, e.toString());
                    }
                    callback.handleError(error);
                }
            }
        }
        return null;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setCallback(PostObjectsCallback callback) {
        this.callback = callback;
    }
}
