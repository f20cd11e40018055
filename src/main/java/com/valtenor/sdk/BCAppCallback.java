package com.valtenor.sdk;

import java.util.List;

/**
 * Callback methods for the results of {@link BCAppApi} requests.
 */
public interface BCAppCallback {
    /**
     * Takes no arguments, so the updated app is not handed back.
     */
    void onDidUpdateApp();

    void onDidGetAppToken(String appToken);

    void onDidLoadBeacons(List<BCBeacon> beacons);

    void onDidLoadSites(List<BCSite> sites);

    void onDidLoadAppInsights(BCAppInsights appInsights);

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);
}
