/*
 * Listener set on a command; setProgress feeds it progress percentages.
 */
package com.valtenor.sdk;

public interface BCBeaconCommandCallback
{
    void onDidUpdateProgress(int percent);
    void onDidUpdateStatus();
    void onDidResponseData(String responseData);

    void onDidComplete(BCError error);
}
