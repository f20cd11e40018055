/*
 * Performs the status-only request on a worker thread and reports the outcome through a
 * BasicOperationCallback. setPath and setCallback must both be called before execution, because
 * performRequest uses them without checking for null.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;

final class BasicRequestTask extends AsyncTask<Object, Void, Void> {

    /**
     * The client is created when the task is constructed; if it is null, the task reports error
     * status 0 once it runs.
     */
    private BCHttpClient client = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().createRequest();
    private BasicOperationCallback callback;
    private String path;

    public BasicRequestTask(){
        super();

    }

    @Override
    protected final Void doInBackground(Object... params) {
        return performRequest();
    }


    public final void setPath(String path) {
        this.path = path;
    }

    public final void setCallback(BasicOperationCallback callback){
        this.callback = callback;
    }

    private Void performRequest(){
        if (client == null) {
            BCError error = new BCError(0, "Client Resource is not initialized");
            callback.onError(error);

        } else {
            // The request goes to the API client's key, then a slash, then the path, and is sent
            // as a DELETE.
            client.url = ServiceLocator.SingletonHolder.INSTANCE.getApiClient().getApiKey() + "/" + path;


            try {
                client.delete();

                if (client.response.isSuccessful()) {
                    callback.onComplete();

                } else {
                    BCError error = new BCError(client.response.statusCode, "An error occured: " + client.response.message);
                    callback.onError(error);
                }

            } catch (Exception exception) {
                // Exceptions from the request or from onComplete end up here. Status -1 marks a
                // failure with no response; otherwise the response's own code is kept.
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
