package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beacon API for making asynchronous requests to the backend.
 */
public class BCBeaconApi {
    private static final String TAG = "BCBeaconApi";
    /**
     * Each field has its own static lock, so the lock is shared by every instance; holding one
     * lock never blocks access to a different field.
     */
    private static final Object mBeaconIDLock = new Object();
    private static final Object TeamIDLock = new Object();
    private static final Object mSiteIDLock = new Object();
    private static final Object mSiteNameLock = new Object();
    private static final Object mCategoriesLock = new Object();
    private static final Object mCustomValuesLock = new Object();
    protected transient BCBeaconCallback mBeaconCallback;
    protected OperationListener mOperationCallback;
    /**
     * These fields are volatile because switchToTeam and the error rollback write them directly,
     * outside their locks.
     */
    protected volatile String id;
    protected volatile String teamID;
    protected volatile String siteID;
    protected volatile String siteName;
    protected volatile BCCategory[] categories;
    protected volatile BCCustomValue[] customValues;
    private transient Date mEndDate;
    private transient BCInsights.BCInsightsPeriod mPeriod;
    private transient Long mDuration;

    /**
     * Gets the unique ID associated with this beacon.
     */
    public String getBeaconID() {
        synchronized (mBeaconIDLock) {
            return id;
        }
    }

    public void setBeaconID(String value) {
        synchronized (mBeaconIDLock) {
            this.id = value;
        }
    }

    /**
     * Gets the unique ID associated with the Team that this beacon belongs to.
     */
    public String getTeamID() {
        synchronized (TeamIDLock) {
            return teamID;
        }
    }

    public void setTeamID(String value) {
        synchronized (TeamIDLock) {
            this.teamID = value;
        }
    }

    /**
     * Gets the unique ID of the {@link BCSite} associated with this beacon.
     */
    public String getSiteID() {
        synchronized (mSiteIDLock) {
            return siteID;
        }
    }

    public void setSiteID(String value) {
        synchronized (mSiteIDLock) {
            this.siteID = value;
        }
    }

    /**
     * Gets the name of the {@link BCSite} associated with this beacon.
     */
    public String getSiteName() {
        synchronized (mSiteNameLock) {
            return siteName;
        }
    }

    public void setSiteName(String value) {
        synchronized (mSiteNameLock) {
            this.siteName = value;
        }
    }

    /**
     * Gets the {@link BCCategory} list of this beacon. A category provides "meta information" for your
     * beacon.
     */
    public BCCategory[] getCategories() {
        synchronized (mCategoriesLock) {
            return categories;
        }
    }

    public void setCategories(BCCategory[] value) {
        synchronized (mCategoriesLock) {
            this.categories = value;
        }
    }

    /**
     * Gets the field values for any custom fields that you may have associated with a particular
     * beacon.
     */
    public BCCustomValue[] getCustomValues() {
        synchronized (mCustomValuesLock) {
            return customValues;
        }
    }

    public void setCustomValues(BCCustomValue[] value) {
        synchronized (mCustomValuesLock) {
            this.customValues = value;
        }
    }

    /**
     * The single listener built here serves every request this instance starts and tells them
     * apart only by operation type.
     */
    public BCBeaconApi() {
        final BCBeaconApi api = this;
        mOperationCallback = new OperationListener() {
            @Override
            public void onSuccess(final Bundle output) {
            }

            @Override
            public void onOperationSuccess(final BCOperation operation, final Bundle output) {
                if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_BEACON) {
                    // Every request overwrites mBeaconCallback, so with two requests in flight
                    // both results reach the callback of the later request.
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidUpdateBeacon();
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_INSIGHTS) {
                    // Insights come back without the request range, so the end date, period and
                    // duration saved by the last insights request are copied onto them.
                    BCBeaconInsights beaconInsights = output.getParcelable("ValteNorSDK_BEACON_INSIGHTS");
                    if (api.mEndDate != null) {
                        beaconInsights.setEndDate(api.mEndDate);
                    }
                    if (api.mPeriod != null) {
                        beaconInsights.setPeriod(api.mPeriod);
                    }
                    if (api.mDuration != null) {
                        beaconInsights.setDuration(api.mDuration);
                    }
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidLoadBeaconInsights(beaconInsights);
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSION) {

                    BCBeaconVersion result = output.getParcelable("EXTRA_BEACON_VERSION");
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidGetBeaconVersion(result);
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_LATEST_BEACON_VERSION) {

                    BCBeaconVersion result = output.getParcelable("EXTRA_BEACON_VERSION");
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidGetLatestBeaconVersion(result);
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CONFIRM_BEACON_VERSION) {
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidConfirmBeaconVersion();
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_WITH_BEACON_ID) {
                    // A refreshed beacon is merged into the beacon manager's cache as a one-item
                    // list before the caller is told.
                    BCBeacon beacon = output.getParcelable("ValteNorSDK_BEACON");
                    final List<BCBeacon> newBeacons = new ArrayList<>();
                    newBeacons.add(beacon);
                    ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(newBeacons, null, false);
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidRefreshBeacon();
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_LATEST_BEACON) {
                    BCBeacon newBeacon = output.getParcelable("ValteNorSDK_BEACON");
                    if (api.mBeaconCallback != null)
                        api.mBeaconCallback.onDidGetLatestBeacon(newBeacon);
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_DOWNLOAD_OTA_FILE) {
                    // The firmware parcel is read here but not passed to any callback.
                    output.getParcelable("ValteNorSDK_BEACON_FIRMWARE");
                }
            }

            @Override
            public void onOperationError(final BCOperation operation, final BCError error) {
                if (api.mBeaconCallback != null)
                    api.mBeaconCallback.onDidFailWithError(error);
            }
        };
    }

    /**
     * Gets the {@link BCBeaconInsights} for the current beacon. Listen for the {@link BCBeaconCallback#onDidLoadBeaconInsights(BCBeaconInsights)}
     * callback to know when the insights have been loaded.
     *
     * @param date     End of the insights date range.
     * @param period   Time period for insights aggregates.
     * @param duration The duration of the request for insights, as a number of the requested period.
     * @param callback Callback after beacon insights is available (or an error occurs). This is how to listen for the {@link BCBeaconCallback#onDidLoadBeaconInsights(BCBeaconInsights)}  callback.
     */
    public void getBeaconInsightsForEndDate(final Date date, final BCInsights.BCInsightsPeriod period, final long duration, final BCBeaconCallback callback) {
        // The range is kept on this instance so the success handler can attach it to the result; a
        // second insights call before the first returns replaces it.
        this.mBeaconCallback = callback;
        this.mEndDate = date;
        this.mPeriod = period;
        // The long duration is boxed into a Long, so after an insights call mDuration is never
        // null.
        this.mDuration = duration;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_INSIGHTS);
        // The endpoint is built from id, so a beacon with no ID yields a path containing "null".
        String endpoint = "beacons/" + this.id + "/insights";
        op.setIdentifier(endpoint);

        String stringDate = AdDataParser.formatUtcDate(date);
        String stringPeriod = String.valueOf(BCInsights.getPeriodAsInt(period));
        String stringDuration = String.valueOf(duration);
        String utcOffset = DateUtils.getUtcOffset();

        Map<String, String> params = new HashMap<String, String>();
        params.put("endDate", stringDate);
        params.put("period", stringPeriod);
        params.put("duration", stringDuration);
        params.put("offset", utcOffset);
        op.params = params;

        op.execute(mOperationCallback);
    }

    /**
     * Updates the current {@link BCBeacon}. Listen for the {@link BCBeaconCallback#onDidUpdateBeacon()}
     * callback to know when the beacon has been updated successfully.
     *
     * @param beacon   The beacon whose data is sent to the backend.
     * @param callback Callback after beacon is updated (or an error occurs). This is how to listen for the {@link BCBeaconCallback#onDidUpdateBeacon()}  callback.
     */
    public void updateBeacon(BCBeaconApi beacon, BCBeaconCallback callback) {
        // The beacon argument is serialized, but the endpoint always uses this instance's id.
        this.mBeaconCallback = callback;

        try {
            // The object is written out through Gson as a BCBeacon, whatever its declared type.
            String json = GsonHolder.getGson().toJson(beacon, BCBeacon.class);
            JSONObject jsonObject = new JSONObject(json);

            ResourceOperation op = new ResourceOperation();
            op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_BEACON);
            String endpoint = "beacons/" + this.id;
            op.setIdentifier(endpoint);
            op.params = jsonObject;
            op.start(mOperationCallback);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Switches a beacon from the current Team that it belongs to, to another Team.
     *
     * @param newTeam      The {@link BCTeam} you want to switch to.
     * @param newSite      The {@link BCSite} within the Team that you want to switch to. You can
     *                     alternatively pass in null to leave beacon assigned to no site.
     * @param keepCategory If true then copy all of your categories on your current Team to the new
     *                     Team before switching the beacon to the new Team.
     * @param callback     Callback after a beacon has been switched to a new team (or an error
     *                     occurs). This is how to listen for the {@link BCBeaconCallback#onDidUpdateBeacon()}
     *                     callback.
     */
    public void switchToTeam(final BCTeam newTeam, final BCSite newSite, final boolean keepCategory, final BCBeaconCallback callback) {
        // The old team is looked up from the logged-in person's cache by the current teamID,
        // before any field is changed.
        this.mBeaconCallback = callback;

        final BCAccountManager store = ServiceLocator.SingletonHolder.INSTANCE.getAccountManager();
        // If the current team is not in that cache, oldTeam is null and the site lookup below
        // throws.
        final BCTeam oldTeam = store.getLoggedInPerson().getCachedTeamWithTeamID(this.teamID);
        BCSite oldSite = null;
        // A null or empty siteID means the beacon has no site, so there is no old site to
        // decrement.
        if (this.siteID != null && this.siteID.length() > 0) {
            oldSite = oldTeam.getCachedSiteWithSiteID(this.siteID);
        }
        // Categories are carried over only when asked for and when the beacon has any; otherwise
        // the beacon moves with no categories.
        if (keepCategory && this.categories != null && this.categories.length > 0) {
            newTeam.getCategories(true, new SwitchTeamCategoryCallback(this, newTeam, newSite, oldTeam, oldSite, callback));
        } else {
            // Passing null as the new categories clears the beacon's categories, and the current
            // array is kept so a failed update can restore it.
            switchToTeam(newTeam, newSite, null, oldTeam, oldSite, categories, callback);
        }
    }

    /**
     * The fields are changed before the update request because updateBeacon sends this object's
     * current state; if the update fails they are rolled back.
     */
    public void switchToTeam(final BCTeam newTeam, final BCSite newSite, final BCCategory[] newCategories, final BCTeam oldTeam, final BCSite oldSite, final BCCategory[] oldCategories, final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        this.teamID = newTeam != null ? newTeam.getTeamID() : null;
        this.siteID = newSite != null ? newSite.getSiteID() : null;
        this.siteName = newSite != null ? newSite.getName() : null;
        this.categories = newCategories;

        final BCBeaconApi api = this;
        this.updateBeacon(this, new EmptyBeaconCallback() {
            @Override
            public void onDidUpdateBeacon() {
                // Beacon counts change only after the backend confirms the update, so a failed
                // switch leaves the cached counts as they were.
                if (oldTeam != null) {
                    // A site count changes only when its team is given, because a site is adjusted
                    // only inside its team's check.
                    oldTeam.setBeaconCount(oldTeam.getBeaconCount() - 1);
                    if (oldSite != null) {
                        oldSite.setBeaconCount(oldSite.getBeaconCount() - 1);
                    }
                }

                if (newTeam != null) {
                    newTeam.setBeaconCount(newTeam.getBeaconCount() + 1);
                    if (newSite != null) {
                        newSite.setBeaconCount(newSite.getBeaconCount() + 1);
                    }
                }

                // The caller's callback is called only when one was given.
                if (callback != null)
                    callback.onDidUpdateBeacon();
            }

            @Override
            public void onDidFailWithError(BCError error) {
                // Restore the previous assignment when the update fails
                api.teamID = oldTeam != null ? oldTeam.getTeamID() : null;
                // The rollback takes the site ID and name from the old site objects, so with no
                // old site both become null.
                api.siteID = oldSite != null ? oldSite.getSiteID() : null;
                api.siteName = oldSite != null ? oldSite.getName() : null;
                api.categories = oldCategories;
                if (callback != null)
                    callback.onDidFailWithError(error);
            }
        });
    }

    /**
     * Retrieves the paginator for the {@link BCBeaconVersion} list of this beacon.
     */
    public Paginator getBeaconVersionPaginator() {
        // Paging is left to the returned Paginator; its pages gather in its versions list.
        String endpoint = "beacons/" + id + "/versions";
        EmptyOperation op = new EmptyOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSIONS);
        return new Paginator(op, endpoint, null, mOperationCallback, null);
    }

    /**
     * Retrieves the BCBeaconVersion with the given version number for this beacon.
     *
     * @param version  The version number for your desired beacon version.
     * @param callback Callback for listening after you've retrieved a new beacon version. This is
     *                 how to listen for the {@link BCBeaconCallback#onDidGetBeaconVersion(BCBeaconVersion)}
     *                 callback.
     */
    public void getBeaconVersion(final Integer version, final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSION);
        // A null version becomes the literal text "null" in the path.
        String endpoint = "beacons/" + id + "/versions/" + version;
        op.setIdentifier(endpoint);

        op.execute(mOperationCallback);
    }

    /**
     * Retrieves the latest beacon version.
     *
     * @param callback Callback for listening after you've retrieved a new beacon version. This is
     *                 how to listen for the {@link BCBeaconCallback#onDidGetLatestBeaconVersion(BCBeaconVersion)}
     *                 callback.
     */
    public void getLatestBeaconVersion(final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_LATEST_BEACON_VERSION);
        String endpoint = "beacons/" + id + "/versions/latest";
        op.setIdentifier(endpoint);

        op.execute(mOperationCallback);
    }

    /**
     * Approve the beacon's version. Listen for the
     * {@link BCBeaconCallback#onDidConfirmBeaconVersion()} callback after the beacon version has
     * been confirmed.
     *
     * @param version  The version of the beacon to be approved.
     * @param callback Callback for listening after beacon has been confirmed (or an error occurs).
     *                 This is how to listen for the {@link BCBeaconCallback#onDidConfirmBeaconVersion()}
     *                 callback.
     */
    public void confirmBeaconVersion(final Integer version, final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        ResourceOperation op = new ResourceOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_CONFIRM_BEACON_VERSION);
        String endpoint = "beacons/" + id + "/versions/" + version + "/confirm";
        op.setIdentifier(endpoint);

        // The confirm request sends an empty JSON body; the version is carried only in the path.
        JSONObject jsonObject = new JSONObject();
        op.params = jsonObject;

        op.start(mOperationCallback);
    }

    /**
     * Refresh the data on your current beacon and update the locally cached beacon.
     *
     * @param callback Callback after beacon is refreshed (or an error occurs). This is how to listen
     *                 for the {@link BCBeaconCallback#onDidRefreshBeacon()}  callback.
     */
    public void refreshBeacon(final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_WITH_BEACON_ID);
        String endpoint = "beacons/" + this.id;
        op.setIdentifier(endpoint);
        op.execute(mOperationCallback);
    }

    /**
     * Retrieves the most up-to-date beacon data.
     * @param callback Callback for listening after successful retrieval (or error occurs).
     */
    public void getLatestBeacon(final BCBeaconCallback callback) {
        this.mBeaconCallback = callback;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_LATEST_BEACON);
        String endpoint = "beacons/" + this.id;
        op.setIdentifier(endpoint);

        Map<String, String> params = new HashMap<String, String>();
        // Asking for version=latest on the beacon endpoint keeps this separate from refreshBeacon,
        // and the result is passed back without touching the cache.
        params.put("version", "latest");
        op.params = params;

        op.execute(mOperationCallback);
    }

    /**
     * Beacon callback with empty implementations, for overriding only the needed methods.
     */
    class EmptyBeaconCallback implements BCBeaconCallback {
        @Override
        public void onDidUpdateBeacon() {}

        @Override
        public void onDidLoadBeaconInsights(BCBeaconInsights beaconInsights) {}

        @Override
        public void onDidGetBeaconVersion(BCBeaconVersion ver) {}

        @Override
        public void onDidGetLatestBeaconVersion(BCBeaconVersion ver) {}

        @Override
        public void onDidConfirmBeaconVersion() {}

        @Override
        public void onDidRefreshBeacon() {}

        @Override
        public void onDidGetLatestBeacon(BCBeacon latestBeacon) {}

        @Override
        public void onDidFailWithError(BCError error) {}
    }

    /**
     * Team callback with empty implementations, for overriding only the needed methods.
     */
    class EmptyTeamCallback implements BCTeamCallback {
        @Override
        public void onDidUpdateTeam() {}

        @Override
        public void onDidLoadApps(List<BCApp> apps) {}

        @Override
        public void onDidCreateApp(BCApp app) {}

        @Override
        public void onDidDeleteApp() {}

        @Override
        public void onDidLoadTeammates(List<BCPerson> teammates) {}

        @Override
        public void onDidLoadSites(List<BCSite> sites) {}

        @Override
        public void onDidCreateSite(BCSite site) {}

        @Override
        public void onDidDeleteSite() {}

        @Override
        public void onDidLoadBeaconRegions(List<BCBeaconRegion> beaconRegions) {}

        @Override
        public void onDidLoadCategories(List<BCCategory> categories) {}

        @Override
        public void onDidCreateCategory(BCCategory category) {}

        @Override
        public void onDidCreateCategories(List<BCCategory> categories) {}

        @Override
        public void onDidDeleteCategory() {}

        @Override
        public void onDidLoadBeacons(List<BCBeacon> beacons) {}

        @Override
        public void onDidLoadTeamInvites(List<BCTeamInvite> teamInvites) {}

        @Override
        public void onDidSendTeamInvite(BCTeamInvite teamInvite) {}

        @Override
        public void onDidLoadAlerts(List<BCAlert> alerts) {}

        @Override
        public void onDidLoadTeamInsights(BCTeamInsights teamInsights) {}

        @Override
        public void onDidFailWithError(BCError error) {}
    }

}
