/*
 * Callback interface whose methods report service start and stop, foreground and background
 * changes, site entry and exit, scan start, stop and results, and errors.
 */
package com.valtenor.sdk;

interface IValteNorSDKServiceCallback {
    void onDidEnterForeground();
    void onDidEnterBackground();
    void onDidEnterASite();
    void onDidExitAllSites();
    void onScanStart(String app, long siteID);
    void onScanStop(String app, long siteID);
    void onScanResult(final String scanRecord);
    void onDidStartService();
    void onDidStopService();
    void onDidFailWithError(BCError error);
}
