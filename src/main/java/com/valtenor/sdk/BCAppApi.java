/*
 * Starts the network operations for one app (updating it and fetching beacons, sites, a token and
 * insights) and serves cached beacons and sites from the shared managers reached through
 * ServiceLocator. Each request method stores its callback in the single mAppCallback field and
 * hands the shared mOperationCallback to the operation. When an operation finishes, that listener
 * switches on the operation type, updates the caches where needed and forwards the result to
 * whatever callback is stored at that moment. Because there is only one callback slot, starting a
 * second request before the first returns sends both results to the second callback. Insight
 * requests also keep their end date, period and duration so these can be stamped onto the returned
 * insights.
 */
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
 * This class represents an app
 */
public class BCAppApi {

    /*
     * Instance properties
     */
    private static final String TAG = "BCApp";

    // Instance variables
    protected String id;
    protected String teamID;

    // Listener
    protected transient BCAppCallback mAppCallback;

    public String getAppID() {
        return this.id;
    }

    public void setAppID(String appID) {
        this.id = appID;
    }

    public String getTeamID() {
        return this.teamID;
    }

    public void setTeamID(String teamID) {
        this.teamID = teamID;
    }

    // Dispatches the results of the operations started here to the app callback
    private OperationListener mOperationCallback = new OperationListener() {

        @Override
        public void onOperationSuccess(BCOperation operation, Bundle bundle) {

            // An update result carries no payload; only the notification is forwarded.
            if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_APP) {
                if (mAppCallback != null) {
                    mAppCallback.onDidUpdateApp();
                }
            } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_TOKEN) {
                String appToken = bundle.getString("ValteNorSDK_APP_TOKEN");
                if (mAppCallback != null) {
                    mAppCallback.onDidGetAppToken(appToken);
                }
            } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS) {
                ArrayList<BCBeacon> beaconList = bundle.getParcelableArrayList("ValteNorSDK_BEACONS");

                // The fetched list is pushed into the shared beacon manager before the callback
                // fires, so getCachedBeacons already reflects it when the caller is notified.
                ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(beaconList, null, true);

                if (mAppCallback != null) {
                    mAppCallback.onDidLoadBeacons(beaconList);
                }

            } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITES) {
                ArrayList<BCSite> siteList = bundle.getParcelableArrayList("ValteNorSDK_SITES");

                // A failure while caching is only logged; the caller still receives the fetched
                // list.
                try {
                    ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().cacheSites(siteList, true);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                if (mAppCallback != null) {
                    mAppCallback.onDidLoadSites(siteList);
                }
            } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_INSIGHTS) {

                BCAppInsights appInsights = bundle.getParcelable("ValteNorSDK_APP_INSIGHTS");

                // Values from the last insights request overwrite those parsed from the response,
                // whenever they are set.
                if (mEndDate != null) {
                    appInsights.setEndDate(mEndDate);
                }
                if (mPeriod != null) {
                    appInsights.setPeriod(mPeriod);
                }
                if (mDuration != null) {
                    appInsights.setDuration(mDuration);
                }

                if (mAppCallback != null) {
                    mAppCallback.onDidLoadAppInsights(appInsights);
                }
            }
        }

        @Override
        public void onSuccess(Bundle bundle) {
        }

        @Override
        public void onOperationError(BCOperation oprtn, BCError error) {
            if (mAppCallback != null) {
                mAppCallback.onDidFailWithError(error);
            }
        }
    };

    // insights data for endDate, period, duration
    private transient Date mEndDate;
    private transient BCInsights.BCInsightsPeriod mPeriod;
    private transient Long mDuration;

    /*
     * Constructors
     */
    public BCAppApi() {
    }

    public Date getCachedBeaconsAt() {
        return ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getLastScanDate();
    }

    public List<BCBeacon> getCachedBeacons() {
        return ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeacons();
    }

    public boolean hasBeaconsCacheExpired() {
        return ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().isScanExpired();
    }

    public Date getCachedSitesAt() {
        return ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().getSyncedAt();
    }

    public List<BCSite> getCachedSites() {
        // The full list from the site manager is passed through AdDataParser.filterByFlag with
        // true before it is returned, so the result can be shorter than everything cached.
        return AdDataParser.filterByFlag(ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().getAllSites(), true);
    }

    public boolean hasSitesCacheExpired() {
        return ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().needsSync();
    }

    public void updateApp(BCApp app, BCAppCallback appCallback) {
        mAppCallback = appCallback;

        try {
            // The app is serialized with Gson and then reparsed into a JSONObject, because the
            // params of the operation take that type. A JSONException is only logged, and no
            // callback fires.
            String appJson = GsonHolder.getGson().toJson(app, BCApp.class);

            JSONObject appJsonObject;
            appJsonObject = new JSONObject(appJson);

            ResourceOperation op = new ResourceOperation();
            op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_APP);
            // The path uses the id of this object, not the id inside the app argument.
            op.setIdentifier("apps/" + this.id);
            op.params = appJsonObject;
            op.start(mOperationCallback);

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void getBeacons(boolean useCache, BCAppCallback appCallback) {
        mAppCallback = appCallback;

        // The cache is used only when asked for and not expired. In that case the callback fires
        // directly, before this method returns.
        if (useCache && !hasBeaconsCacheExpired()) {
            if (mAppCallback != null) {
                mAppCallback.onDidLoadBeacons(getCachedBeacons());
            }
        } else {
            LocationOperation op = new LocationOperation();
            op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS);
            op.setIdentifier("beacons");

            // When there is a previous sync date, the request sends it as a UTC modifiedAfter
            // filter. On the first fetch no params are set and no filter is sent.
            Date cachedBeaconsAt = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getLastSyncDate();
            if (cachedBeaconsAt != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("modifiedAfter", AdDataParser.formatUtcDate(cachedBeaconsAt));
                op.params = params;
            }

            op.execute(mOperationCallback, null);
        }
    }

    public void getSites(boolean useCache, BCAppCallback appCallback) {
        mAppCallback = appCallback;

        if (useCache && !hasSitesCacheExpired()) {
            if (mAppCallback != null) {
                mAppCallback.onDidLoadSites(getCachedSites());
            }
        } else {
            LocationOperation op = new LocationOperation();
            op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITES);
            op.setIdentifier("sites");

            // Sites use the modified date of the manager for the filter, while getCachedSitesAt
            // reports the synced date.
            Date cachedSitesAt = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().getModifiedAt();
            if (cachedSitesAt != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("modifiedAfter", AdDataParser.formatUtcDate(cachedSitesAt));
                op.params = params;
            }

            op.execute(mOperationCallback, null);
        }
    }

    public void getAppToken(BCApp app, String platformMac, BCAppCallback appCallback) {
        mAppCallback = appCallback;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_TOKEN);
        // For id a1 the path is apps/a1/requestapptoken. The token comes back under a bundle key
        // and reaches onDidGetAppToken.
        op.setIdentifier("apps/" + this.id + "/requestapptoken");
        op.execute(mOperationCallback);
    }

    public void getAppInsightsForEndDate(Date endDate, BCInsights.BCInsightsPeriod period, long duration,
            BCAppCallback appCallback) {
        mAppCallback = appCallback;
        mEndDate = endDate;
        mPeriod = period;
        mDuration = duration;

        BCGetObjectsRequestOperation op = new BCGetObjectsRequestOperation();
        op.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_INSIGHTS);
        // With teamID t1 and id a1 this becomes teams/t1/apps/a1/insights.
        op.setIdentifier("teams/" + this.teamID + "/apps/" + this.id + "/insights");

        String endDateString = AdDataParser.formatUtcDate(endDate);
        // The period is sent as its integer code from BCInsights and the duration as a decimal
        // string, so 7 becomes "7".
        String periodInt = String.valueOf(BCInsights.getPeriodAsInt(period));
        String durationString = String.valueOf(duration);

        // The device's UTC offset from DateUtils is sent along with the range.
        String offsetString = DateUtils.getUtcOffset();

        Map<String, String> params = new HashMap<String, String>();
        params.put("endDate", endDateString);
        params.put("period", periodInt);
        params.put("duration", durationString);
        params.put("offset", offsetString);

        op.params = params;

        op.execute(mOperationCallback);
    }
}
