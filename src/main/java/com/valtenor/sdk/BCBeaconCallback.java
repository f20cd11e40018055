package com.valtenor.sdk;

/**
 * Callback methods for the results of {@link BCBeaconApi} requests.
 */
public interface BCBeaconCallback {
    /**
     * Notifies the delegate that a beacon has successfully been updated.
     */
    void onDidUpdateBeacon();

    /**
     * Notifies the delegate that the {@link BCBeaconInsights} of a beacon has been loaded.
     *
     * @param beaconInsights the {@link BCBeaconInsights} of a beacon has been loaded.
     */
    void onDidLoadBeaconInsights(BCBeaconInsights beaconInsights);

    /**
     * Notifies the delegate that a beacon version has been retrieved.
     *
     * @param beaconVersion contains information about a beacon's state.
     */
    void onDidGetBeaconVersion(BCBeaconVersion beaconVersion);

    /**
     * Notifies the delegate that the latest beacon version has been retrieved.
     *
     * @param beaconVersion contains information about a beacon's state.
     */
    void onDidGetLatestBeaconVersion(BCBeaconVersion beaconVersion);

    /**
     * Notifies the delegate that a beacon version has been confirmed.
     */
    void onDidConfirmBeaconVersion();

    /**
     * Notifies the delegate that a beacon has been refreshed.
     */
    void onDidRefreshBeacon();

    /**
     * Notifies the delegate that the most up-to-date beacon data has been retrieved.
     * @param latestBeacon Beacon object containing most recent data.
     */
    void onDidGetLatestBeacon(BCBeacon latestBeacon);

    /**
     * Notifies the delegate that a request has failed.
     *
     * @param error the error.
     */
    void onDidFailWithError(BCError error);

}
