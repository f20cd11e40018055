/*
 * Each method except onDidFailWithError reports a successful team request, with the loaded or
 * created objects as its argument or, for update and delete results, no argument at all;
 * onDidFailWithError reports a failed one.
 */
package com.valtenor.sdk;

import java.util.List;

/**
 * Callback methods for the results of {@link BCTeamApi} requests.
 */
public interface BCTeamCallback {
    void onDidUpdateTeam();

    void onDidLoadApps(List<BCApp> apps);

    void onDidCreateApp(BCApp app);

    void onDidDeleteApp();

    void onDidLoadTeammates(List<BCPerson> teammates);

    void onDidLoadSites(List<BCSite> sites);

    void onDidCreateSite(BCSite site);

    void onDidDeleteSite();

    void onDidLoadBeaconRegions(List<BCBeaconRegion> beaconRegions);

    void onDidLoadCategories(List<BCCategory> categories);

    void onDidCreateCategory(BCCategory category);

    /**
     * The plural form of onDidCreateCategory, carrying a list of created categories instead of
     * one.
     */
    void onDidCreateCategories(List<BCCategory> categories);

    void onDidDeleteCategory();

    void onDidLoadBeacons(List<BCBeacon> beacons);

    void onDidLoadTeamInvites(List<BCTeamInvite> teamInvites);

    void onDidSendTeamInvite(BCTeamInvite teamInvite);

    void onDidLoadAlerts(List<BCAlert> alerts);

    void onDidLoadTeamInsights(BCTeamInsights teamInsights);

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);
}
