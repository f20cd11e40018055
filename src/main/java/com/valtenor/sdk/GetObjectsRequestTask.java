/*
 * Runs a GET on a worker thread and routes the outcome to a GetObjectsCallback. A 2xx reply with a
 * non-blank body goes to onResponse; anything else becomes a BCError for onError. setPath and
 * setCallback must be called before execution.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;

final class GetObjectsRequestTask extends AsyncTask<Object, Void, Void> {

    /**
     * If this is null, the task reports error status 0 and sends no request.
     */
    private BCHttpClient client = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().createRequest();
    private GetObjectsCallback callback;
    private String path;

    public GetObjectsRequestTask(){
        super();

    }

    @Override
    protected final Void doInBackground(Object... params) {
        return performRequest();
    }


    public final void setPath(String path) {
        this.path = path;
    }

    public final void setCallback(GetObjectsCallback callback){
        this.callback = callback;
    }

    private Void performRequest(){
        if (client == null) {
            BCError error = new BCError(0, "Client Resource is not initialized");
            callback.onError(error);

        } else {
            client.url = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().getApiKey() + "/" + path;


            try {
                client.get();

                if (client.response.isSuccessful()) {
                    String jsonResult = client.responseBody;

                    // A 2xx status with a blank body still counts as a failure and is reported
                    // with that 2xx code.
                    if (!AdDataParser.isBlank(jsonResult)) {
                        callback.onResponse(jsonResult);
                    } else {
                        BCError error = new BCError(client.response.statusCode, "jsonResult is null");

                        callback.onError(error);
                    }

                } else {
                    BCError error = new BCError(client.response.statusCode, "An error occured: " + client.response.message);
                    callback.onError(error);
                }

            } catch (Exception exception) {
                // Exceptions from get() or from onResponse, such as a parse failure, arrive here.
                // The code is -1 when there is no response; otherwise it is the response's status,
                // which may be 2xx.
                BCError error;
                if (client.response == null) {
                    error = new BCError(-1, exception.toString());
                } else {
                    error = new BCError(client.response.statusCode, exception.toString());
                }
                callback.onError(error);
            }
        }
        return null;
    }
}
