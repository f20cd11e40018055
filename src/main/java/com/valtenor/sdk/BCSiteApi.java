package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>BCSiteApi</strong> is an API client that communicates with the server to manage sites.
 */
public class BCSiteApi
{
    private static final String TAG = "BCSiteApi";

    /**
     * Each field has its own lock object, so a reader of one property never waits on a writer of
     * another; the fields are also volatile for reads that bypass the getters.
     */
    private static final Object mSiteIDLock = new Object();
    private static final Object mTeamIDLock = new Object();
    private static final Object mCachedBeaconsAtLock = new Object();
    private static final Object mNumberOfBeaconsCachedLock = new Object();
    private static final Object mCachedCategoriesAtLock = new Object();
    private static final Object mCachedCategoriesLock = new Object();
    private static final Object mCustomValuesLock = new Object();

    /**
     * The ValteNor site ID.
     */
    protected volatile String id;

    /**
     * The ValteNor team ID.
     */
    protected volatile String teamID;

    /**
     * The most recent time that the beacon cache associated with the site was updated.
     */
    protected transient volatile Date cachedBeaconsAt;

    /**
     * The number of beacons that are currently in cache.
     */
    protected transient volatile int mNumberOfBeaconsCached;

    /**
     * The most recent time that the category cache associated with the site was updated.
     */
    protected transient volatile Date cachedCategoriesAt;

    /**
     * The categories that have been loaded into cache from the last {@link #getCategories(boolean, BCSiteCallback)} call.
     */
    protected transient volatile BCCategory[] cachedCategories;

    /**
     * The user definable custom values to help manage and organize content.
     */
    protected volatile BCCustomValue[] customValues;

    /**
     * Holds only the callback passed to the most recent request; a later request replaces it, so
     * results of an earlier pending operation are delivered to the newer callback.
     */
    protected transient BCSiteCallback mSiteCallback;
    private transient BCTeam mFromTeam;
    private transient BCTeam mToTeam;
    private transient String mFromTeamID;
    /**
     * These three values are stored by getSiteInsightsForEndDate and stamped onto the insights
     * returned by the server, because the parcel from the operation does not carry the request
     * parameters.
     */
    private transient Date mEndDate;
    private transient BCInsights.BCInsightsPeriod mPeriod;
    /**
     * Boxed so that null means no insights request has been made yet; once set, it is copied onto
     * every later insights result.
     */
    private transient Long mDuration;

    /**
     * The default constructor that sets up the listener for operation results.
     */
    public BCSiteApi()
    {
        // receive callbacks for the operations started by this object
        mOperationCallback = new OperationListener()
        {
            @Override
            public void onSuccess(Bundle data)
            {
            }

            // receive a callback indicating that the operation was successfully completed
            @Override
            public void onOperationSuccess(BCOperation operation, Bundle data)
            {
                // One listener serves every operation started by this object, so each result is
                // routed by its operation type; types not listed here are ignored.
                if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_SITE) {
                    if (mSiteCallback != null) {
                        mSiteCallback.onDidUpdateSite();
                    }
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORIES) {
                    // The list arrives under a fixed bundle key; it is copied into an array so the
                    // cache holds its own reference rather than the bundle's list.
                    List<BCCategory> categories = data.getParcelableArrayList("ValteNorSDK_CATEGORIES");
                    setCachedCategories(categories.toArray(new BCCategory[categories.size()]));
                    // The timestamp is set after the categories, so a reader that sees a fresh
                    // timestamp through hasCategoriesCacheExpired also finds the new array.
                    setCachedCategoriesAt(new Date());
                    if (mSiteCallback != null) {
                        mSiteCallback.onDidLoadCategories(getCachedCategories());
                    }
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS) {
                    List<BCBeacon> beacons = data.getParcelableArrayList("ValteNorSDK_BEACONS");
                    // The shared beacon manager filters the loaded beacons against this site's id;
                    // the count below uses the list as returned, and zero when the bundle had no
                    // list.
                    ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(beacons, id, false);
                    setNumberOfBeaconsCached(beacons != null ? beacons.size() : 0);
                    setCachedBeaconsAt(new Date());
                    if (mSiteCallback != null) {
                        // Listeners receive the site's beacons as read back from the shared
                        // manager cache, not the raw list from the bundle.
                        mSiteCallback.onDidLoadBeacons(getCachedBeacons());
                    }
                } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_SWITCH_TO_TEAM) {
                    BCSite site = data.getParcelable("ValteNorSDK_SITE");
                    // Site counts are adjusted locally on success only, moving one site from the
                    // team captured in switchToTeam to the new team, so cached team objects match
                    // the server without a reload.
                    mFromTeam.setSiteCount(mFromTeam.getSiteCount() - 1);
                    mToTeam.setSiteCount(mToTeam.getSiteCount() + 1);

                    if (mSiteCallback != null) {
                        mSiteCallback.onDidSwitchToTeam(site);
                    }
                }else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITE_INSIGHTS) {
                    // The insights request parameters are reapplied here; any that are null are
                    // left as the server returned them.
                    BCSiteInsights siteInsights = data.getParcelable("ValteNorSDK_SITE_INSIGHTS");

                    if (mEndDate != null) {
                        siteInsights.setEndDate(mEndDate);
                    }

                    if(mPeriod != null) {
                        siteInsights.setPeriod(mPeriod);
                    }

                    if(mDuration != null) {
                        siteInsights.setDuration(mDuration);
                    }

                    if (mSiteCallback != null) {
                        mSiteCallback.onDidLoadSiteInsights(siteInsights);
                    }
                }
            }

            // receive a callback indicating that the operation did not complete successfully
            @Override
            public void onOperationError(BCOperation operation, BCError error)
            {
                // A failed switch restores the team id set before the request.
                if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_SWITCH_TO_TEAM) {
                    teamID = mFromTeamID;
                }
                // Every failure, whatever the operation type, goes to the same onDidFailWithError
                // callback.
                if (mSiteCallback != null)
                    mSiteCallback.onDidFailWithError(error);
            }
        };
    }

    /**
     * The listener for the results of the operations started by this object.
     */
    private OperationListener mOperationCallback;

    // Public Interface

    /**
     * Gets a site's ID.
     *
     * @return The ValteNor site ID.
     */
    public String getSiteID()
    {
        synchronized (mSiteIDLock){
            return id;
        }
    }

    /**
     * Sets a site's ID.
     *
     * @param value The ValteNor site ID.
     */
    public void setSiteID(String value)
    {
        synchronized (mSiteIDLock){
            id = value;
        }
    }

    /**
     * Gets a site's team ID.
     *
     * @return The ValteNor team ID.
     */
    public String getTeamID()
    {
        synchronized (mTeamIDLock){
            return teamID;
        }
    }

    /**
     * Sets a site's team ID.
     *
     * @param value The ValteNor team ID.
     */
    public void setTeamID(String value)
    {
        synchronized (mTeamIDLock){
            teamID = value;
        }
    }

    /**
     * Gets the time when the beacon cache was last updated.
     *
     * @return The most recent time that the beacon cache associated with the site was updated.
     */
    public Date getCachedBeaconsAt()
    {
        synchronized (mCachedBeaconsAtLock){
            return cachedBeaconsAt;
        }
    }

    public void setCachedBeaconsAt(Date value)
    {
        synchronized (mCachedBeaconsAtLock){
            cachedBeaconsAt = value;
        }
    }

    /**
     * Gets the number of beacons that are currently in cache.
     *
     * @return The number of beacons that are currently in cache.
     */
    public int getNumberOfBeaconsCached()
    {
        synchronized (mNumberOfBeaconsCachedLock){
            return mNumberOfBeaconsCached;
        }
    }

    /**
     * Sets the number of beacons that are currently in cache.
     *
     * @param value The number of beacons that are currently in cache.
     */
    public void setNumberOfBeaconsCached(int value)
    {
        synchronized (mNumberOfBeaconsCachedLock){
            mNumberOfBeaconsCached = value;
        }
    }

    /**
     * Gets the time when the category cache was last updated.
     *
     * @return The most recent time that the category cache associated with the site was updated.
     */
    public Date getCachedCategoriesAt()
    {
        synchronized (mCachedCategoriesAtLock){
            return cachedCategoriesAt;
        }
    }

    /**
     * Sets the time when the category cache was last updated.
     *
     * @param value The most recent time that the category cache associated with the site was updated.
     */
    public void setCachedCategoriesAt(Date value)
    {
        synchronized (mCachedCategoriesAtLock){
            cachedCategoriesAt = value;
        }
    }

    /**
     * Gets the categories that are currently in cache.
     *
     * @return The categories that are currently in cache.
     */
    public List<BCCategory> getCachedCategories()
    {
        // Returns a fixed-size list view over the cached array, so elements can be replaced but
        // not added or removed; null is passed through when nothing has been loaded.
        synchronized (mCachedCategoriesLock){
            if (cachedCategories == null)
                return null;
            return Arrays.asList(cachedCategories);
        }
    }

    /**
     * Sets the categories that are currently in cache.
     *
     * @param value The categories that are currently in cache.
     */
    public void setCachedCategories(BCCategory[] value)
    {
        synchronized (mCachedCategoriesLock){
            cachedCategories = value;
        }
    }

    /**
     * Gets the custom definable values that help manage and organize data.
     *
     * @return The custom defined values to help manage and organize data.
     */
    public BCCustomValue[] getCustomValues()
    {
        synchronized (mCustomValuesLock){
            return customValues;
        }
    }

    /**
     * Sets the custom definable values that help manage and organize data.
     *
     * @param value The custom defined values to help manage and organize data.
     */
    public void setCustomValues(BCCustomValue[] value)
    {
        synchronized (mCustomValuesLock){
            customValues = value;
        }
    }

    /**
     * Gets the beacons that are currently in cache that belong to the site.
     *
     * @return The beacons that are currently in cache that belong to the site.
     */
    public List<BCBeacon> getCachedBeacons()
    {
        // Built on each call from the shared beacon manager cache, narrowed to beacons matching
        // this site's id.
        return AdDataParser.filterBeaconsById(ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeacons(), id);
    }

    /**
     * Gets a BOOL indicating whether or not the categories cache for the object needs to be updated.
     *
     * @return A BOOL indicating whether or not the categories cache for the object needs to be updated.
     */
    public boolean hasCategoriesCacheExpired()
    {
        // Staleness is judged only from the time of the last category load; a null timestamp is
        // passed straight to the parser.
        return AdDataParser.isTimestampStale(cachedCategoriesAt);

    }

    /**
     * Get the list of categories that are attached to beacons that belong to this site. If there are no categories in the category cache, or if the cache has expired, performing this operation will cause the system to retrieve the list of categories that belong to the sites from the ValteNor server.
     *
     * @param cachedOK If the value of cachedOK is true, the caller is okay with using the cached version of the information, if it exists. Otherwise, the caller is not okay with the cached version of the information and the system will attempt to retrieve the data from the ValteNor server.
     * @param callback The location callback called by the SDK on completion of loading categories.
     */
    public void getCategories(boolean cachedOK, BCSiteCallback callback)
    {
        // The callback is stored before any branch so that both the server path and the cached
        // path report to it.
        mSiteCallback = callback;

        // the cache may not be used, load from the server.
        if (!cachedOK || hasCategoriesCacheExpired()) {
            LocationOperation operation = new LocationOperation();
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORIES);
            // Categories are addressed by site id alone, while beacons and insights also need the
            // team id.
            operation.setIdentifier("sites/" + this.id + "/categories");
            operation.execute(mOperationCallback, null);
        } else if (mSiteCallback != null) {
            mSiteCallback.onDidLoadCategories(getCachedCategories());
        }
    }

    /**
     * Gets a BOOL indicating whether or not the beacon cache for the object needs to be updated.
     *
     * @return A BOOL indicating whether or not the beacon cache for the object needs to be updated.
     */
    public boolean hasBeaconsCacheExpired()
    {
        return AdDataParser.isTimestampStale(cachedBeaconsAt);
    }

    /**
     * Get the list of beacons that belong to this site. If there are no beacons in the beacon cache, or if the cache has expired, performing this operation will cause the system to retrieve the list of beacons that belong to the sites from the ValteNor server.
     *
     * @param cachedOK If the value of cachedOK is true, the caller is okay with using the cached version of the information, if it exists. Otherwise, the caller is not okay with the cached version of the information and the system will attempt to retrieve the data from the ValteNor server.
     * @param callback The location callback called by the SDK on completion of loading beacons.
     */
    public void getBeacons(boolean cachedOK, BCSiteCallback callback)
    {
        mSiteCallback = callback;
        // A load from the server happens when the caller refuses cached data or the cache is
        // stale; otherwise the cached beacons are returned synchronously through the callback.
        if (!cachedOK || hasBeaconsCacheExpired()) {
            LocationOperation operation = new LocationOperation();
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS);
            // The team id is part of the path, so it must be set before this call or the request
            // is built with "null" in it.
            operation.setIdentifier("teams/" + this.teamID + "/sites/" + this.id + "/beacons");
            operation.execute(mOperationCallback, null);
        } else {
            if (mSiteCallback != null) {
                mSiteCallback.onDidLoadBeacons(getCachedBeacons());
            }
        }
    }

    /**
     * Updates the site's information on the ValteNor server.
     *
     * @param site     The <code>BCSite</code> object to update.
     * @param callback The location callback called by the SDK on completion of updating site info.
     */
    public void updateSite(BCSite site, BCSiteCallback callback)
    {
        updateSite(site, callback, null);
    }

    /**
     * Switch site from one team to another.
     *
     * @param site     The <code>BCSite</code> object to update that belongs to another team.
     * @param newTeam  The new <code>BCTeam</code> object.
     * @param callback The location callback called by the SDK on completion of updating site info.
     */
    public void switchToTeam(BCSite site, BCTeam newTeam, BCSiteCallback callback)
    {
        // The current team is looked up before teamID is overwritten; reversing these steps would
        // resolve the destination team as the source.
        mFromTeam = ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().getLoggedInPerson().getCachedTeamWithTeamID(teamID);
        mToTeam = newTeam;
        mFromTeamID = teamID;
        // The team id changes locally before the request, because the update sends this site's
        // JSON and the server moves the site by its teamID; a failed update restores it.
        teamID = newTeam.getTeamID();

        Bundle data = new Bundle();
        // The site is carried in the operation bundle so the success handler can read it back
        // under the same key and pass it to onDidSwitchToTeam.
        data.putParcelable("ValteNorSDK_SITE", site);

        updateSite(site, callback, data);
    }

    public void getSiteInsightsForEndDate(Date endDate, BCInsights.BCInsightsPeriod period, long duration, BCSiteCallback callback)
    {
        mSiteCallback = callback;
        mEndDate = endDate;
        mPeriod = period;
        // The long duration is boxed here, so after any insights call mDuration is never null.
        mDuration = duration;

        BCGetObjectsRequestOperation operation = new BCGetObjectsRequestOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITE_INSIGHTS);
        operation.setIdentifier("teams/" + teamID + "/sites/" +  id + "/insights");

        // The end date is sent in UTC, with the device's UTC offset as a separate parameter so the
        // server can align periods to local time.
        String endDateString = AdDataParser.formatUtcDate(endDate);
        // The period is sent as its integer code, not its enum name.
        String periodString = String.valueOf(BCInsights.getPeriodAsInt(period));
        String durationString = String.valueOf(duration);
        String utcOffset = DateUtils.getUtcOffset();

        Map<String, String> params = new HashMap<String, String>();
        params.put("endDate", endDateString);
        params.put("period", periodString);
        params.put("duration", durationString);
        params.put("offset", utcOffset);
        operation.params = params;

        operation.execute(mOperationCallback);
    }

    /**
     * A null bundle leaves the operation's own bundle in place; switchToTeam passes one so the
     * result can be identified on success.
     */
    private void updateSite(BCSite site, BCSiteCallback callback, Bundle data)
    {
        mSiteCallback = callback;
        try {
            // The site is serialized with Gson and reparsed into a JSONObject because the
            // operation takes its parameters as JSON.
            JSONObject jsonObject = new JSONObject(GsonHolder.getGson().toJson(site, BCSite.class));
            ResourceOperation operation = new ResourceOperation();
            operation.setOperationType(data != null ? BCOperation.BCOperationType.BC_OPERATION_TYPE_SWITCH_TO_TEAM : BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_SITE);
            operation.setIdentifier("sites/" + id);
            if (data != null) {
                operation.bundle = data;
            }
            operation.params = jsonObject;
            // This update uses start rather than execute, unlike the load requests.
            operation.start(mOperationCallback);

        } catch (JSONException e) {
            // A serialization failure is only logged; no operation starts and the callback is
            // never invoked.
            Log.e(TAG, e.toString());
        }
    }
}
