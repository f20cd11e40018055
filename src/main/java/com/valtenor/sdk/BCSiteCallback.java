package com.valtenor.sdk;

import java.util.List;

/**
 * Callback methods for the results of {@link BCSiteApi} requests.
 */
public interface BCSiteCallback {
    void onDidUpdateSite();

    void onDidLoadCategories(List<BCCategory> categories);

    /**
     * This method has the same signature as onDidLoadBeacons in BCTeamCallback, so a class that
     * implements both gets site and team beacons in one method.
     */
    void onDidLoadBeacons(List<BCBeacon> beacons);

    void onDidSwitchToTeam(BCSite site);

    void onDidLoadSiteInsights(BCSiteInsights siteInsights);

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);
}
