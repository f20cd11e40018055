/*
 * Runs a team's server requests for apps, teammates, sites, categories, beacons, invites, alerts
 * and insights, and caches the results with a fetch time for each kind. Each public request stores
 * the caller's callback in one shared field. It then builds an operation aimed at a path built
 * from the team id and hands it the single listener mOperationCallback. That listener branches on
 * the operation type, refreshes or invalidates the matching cache, and forwards the result to
 * whichever callback was stored last. Get methods with preferCached answer from cache while the
 * matching expiry check passes. Sites and beacons themselves live in the site and beacon managers;
 * only their counts and fetch times are kept here.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.BCOperation.BCOperationType.*;

import android.os.Bundle;
import android.util.Log;

import com.valtenor.sdk.BCInsights.BCInsightsPeriod;
import com.valtenor.sdk.BCOperation.BCOperationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BCTeamApi {
  protected static final String TAG = "BCTeamApi";

  protected String id;
  protected Integer siteCount;
  /**
   * Cached lists are kept as arrays, each with a fetch time beside it. The fields are transient,
   * so Java serialization and Gson's default settings skip them.
   */
  protected transient BCApp [] mCachedApps;
  protected transient Date mCachedAppsAt;
  protected transient BCPerson [] mCachedTeammates;
  protected transient Date mCachedTeammatesAt;
  /**
   * Sites are not stored here. This records how many sites the last fetch returned, and the expiry
   * check compares it with what the site manager holds for this team.
   */
  protected transient Integer mNumberOfSitesCached;
  protected transient Date mCachedSitesAt;
  protected transient BCBeaconRegion [] mCachedBeaconRegions;
  protected transient Date mCachedBeaconRegionsAt;
  protected transient BCCategory [] mCachedCategories;
  protected transient Date mCachedCategoriesAt;
  protected transient Integer mNumberOfBeaconsCached;
  protected transient Date mCachedBeaconsAt;
  protected transient BCTeamInvite [] mCachedTeamInvites;
  protected transient Date mCachedTeamInvitesAt;
  /**
   * Insight request arguments are kept until the response arrives, then copied onto the returned
   * insights object. A later insight request overwrites them before an earlier one has answered.
   */
  private transient BCInsightsPeriod mPeriod;
  private transient Date mEndDate;
  private transient Long mDuration;

  public String getTeamID() {
    return id;
  }

  public void setTeamID(String teamID) {
    this.id = teamID;
  }

  public Integer getSiteCount() {
    return siteCount;
  }

  public void setSiteCount(Integer siteCount) {
    this.siteCount = siteCount;
  }

  /**
   * Single listener shared by every request from this object. Create, get, update and insight
   * results arrive through onOperationSuccess, keyed by the operation's type. The three delete
   * requests report through onSuccess instead.
   */
  private OperationListener mOperationCallback = new OperationListener() {
    @Override
    public final void onOperationSuccess(final BCOperation operation, final Bundle bundle) {
      if (operation.getOperationType() == BC_OPERATION_TYPE_UPDATE_TEAM) {
        if (mTeamCallback != null) mTeamCallback.onDidUpdateTeam();
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_CREATE_APP) {
        BCApp newApp = (BCApp) bundle.getParcelable("ValteNorSDK_APP");
        mCachedAppsAt = null; // dirty the cache
        if (mTeamCallback != null) mTeamCallback.onDidCreateApp(newApp);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_APPS) {
        java.util.List<BCApp> newApps = bundle.getParcelableArrayList("ValteNorSDK_APPS");
        // Replaces the cached array wholesale and stamps the fetch time. It then reports through
        // getCachedApps, so the callback sees the same list that later cache hits return.
        mCachedApps = newApps.toArray(new BCApp[newApps.size()]);
        mCachedAppsAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadApps(getCachedApps());
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_TEAMMATES) {
        java.util.List<BCPerson> newTeammates = bundle.getParcelableArrayList("ValteNorSDK_TEAMMATES");
        mCachedTeammates = newTeammates.toArray(new BCPerson[newTeammates.size()]);
        mCachedTeammatesAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadTeammates(getCachedTeammates());
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_CREATE_SITE) {
        BCSite createdSite = (BCSite) bundle.getParcelable("ValteNorSDK_SITE");
        try {
          // A failure to cache the new site is only logged; it does not stop the count update or
          // the callback.
          ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().cacheSite(createdSite);
        } catch (Exception ex) {
          Log.e(TAG, ex.toString());
        }
        // siteCount is bumped locally rather than refetched. mNumberOfSitesCached is left alone,
        // so after one creation the manager holds one more site than recorded, say 5 against 4,
        // and hasSitesCacheExpired then reports expired.
        siteCount++;
        if (mTeamCallback != null) mTeamCallback.onDidCreateSite(createdSite);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_SITES) {
        java.util.List<BCSite> sites = bundle.getParcelableArrayList("ValteNorSDK_SITES");
        BCSiteManager siteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
        try {
          siteManager.cacheSites(sites,false);
        } catch (Exception ex) {
          Log.e(TAG, ex.toString());
        }
        // A null list is recorded as zero sites, and the fetch time is stamped even if cacheSites
        // threw above.
        mNumberOfSitesCached = sites != null ? sites.size() : 0;
        mCachedSitesAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadSites(sites);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_CREATE_CATEGORY) {
        BCCategory category = (BCCategory) bundle.getParcelable("ValteNorSDK_CATEGORY");
        mCachedCategoriesAt = null;
        if (mTeamCallback != null) mTeamCallback.onDidCreateCategory(category);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_CREATE_CATEGORIES) {
        List<BCCategory> categories = bundle.getParcelableArrayList("ValteNorSDK_CATEGORIES");
        // Each batch request also returns its own newly created category under the single-item
        // key, while the list key still carries the whole batch sent.
        BCCategory category = (BCCategory) bundle.getParcelable("ValteNorSDK_CATEGORY");
        // Any create, single or batch, clears the categories timestamp, so the cached array stays
        // readable while the expiry check is given a null time.
        mCachedCategoriesAt = null;

        // report only once every category of the batch has been created
        mCreatedCategories.add(category);
        // Compares the number created so far with the batch size carried in the bundle. For a
        // batch of 3, only the third success reports, and it passes the list of created
        // categories. Failures never add to the list, so a batch with a failure never reports
        // success.
        if (mCreatedCategories.size() == categories.size()) {
          if (mTeamCallback != null) mTeamCallback.onDidCreateCategories(mCreatedCategories);
        }
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_CATEGORIES) {
        java.util.List<BCCategory> newCategories = bundle.getParcelableArrayList("ValteNorSDK_CATEGORIES");
        mCachedCategories = newCategories.toArray(new BCCategory[newCategories.size()]);
        mCachedCategoriesAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadCategories(getCachedCategories());
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_BEACONS) {
        java.util.List<BCBeacon> beacons = bundle.getParcelableArrayList("ValteNorSDK_BEACONS");
        // Beacons are handed to the beacon manager. The count and time recorded here feed
        // hasBeaconsCacheExpired the same way they do for sites.
        ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(beacons, null, false);
        mNumberOfBeaconsCached = beacons != null ? beacons.size() : 0;
        mCachedBeaconsAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadBeacons(getCachedBeacons());
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_TEAM_INVITES) {
        java.util.List<BCTeamInvite> teamInvites = bundle.getParcelableArrayList("ValteNorSDK_TEAM_INVITES");
        mCachedTeamInvites = teamInvites.toArray(new BCTeamInvite[teamInvites.size()]);
        mCachedTeamInvitesAt = new Date();
        if (mTeamCallback != null) mTeamCallback.onDidLoadTeamInvites(getCachedTeamInvites());
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_SEND_TEAM_INVITE) {
        BCTeamInvite invite = (BCTeamInvite) bundle.getParcelable("ValteNorSDK_TEAM_INVITE");
        // Sending an invite clears both the invite and teammate timestamps, so both caches are
        // invalidated together after a send.
        mCachedTeamInvitesAt = null;
        mCachedTeammatesAt = null;
        if (mTeamCallback != null) mTeamCallback.onDidSendTeamInvite(invite);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_ALERTS) {
        ArrayList<BCAlert> alerts = bundle.getParcelableArrayList("ValteNorSDK_ALERTS");
        // Alerts are passed straight through and are never cached.
        if (mTeamCallback != null) mTeamCallback.onDidLoadAlerts(alerts);
      } else if (operation.getOperationType() == BC_OPERATION_TYPE_GET_TEAM_INSIGHTS) {
        BCTeamInsights teamInsights = bundle.getParcelable("ValteNorSDK_TEAM_INSIGHTS");
        // The end date, period and duration from the request are each applied only when the field
        // is set. Otherwise the value that came in the response is kept.
        if (mEndDate != null){
          teamInsights.setEndDate(mEndDate);
        }
        if (mPeriod != null){
          teamInsights.setPeriod(mPeriod);
        }
        if (mDuration != null){
          teamInsights.setDuration(mDuration);
        }
        if (mTeamCallback != null) mTeamCallback.onDidLoadTeamInsights(teamInsights);
      }
    }

    @Override
    public final void onSuccess(final Bundle bundle) {
      // Delete results carry no operation object, so the type is read back from the bundle
      // instead.
      BCOperationType type = (BCOperationType) bundle.getSerializable("ValteNorSDK_OPERATION_TYPE");
      if (type == BCOperationType.BC_OPERATION_TYPE_DELETE_APP) {
        mCachedAppsAt = null;
        if (mTeamCallback != null) mTeamCallback.onDidDeleteApp();
      } else if (type == BCOperationType.BC_OPERATION_TYPE_DELETE_SITE) {
       BCSite deletedSite = (BCSite) bundle.getParcelable("ValteNorSDK_SITE");
        // Removes the deleted site from the site manager and lowers siteCount.
        // mNumberOfSitesCached stays put, so the next expiry check sees a mismatch, for example 4
        // recorded against 3 held, and refetches.
        ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().removeSite(deletedSite);
        siteCount--;
        if (mTeamCallback != null) mTeamCallback.onDidDeleteSite();
      } else if (type == BCOperationType.BC_OPERATION_TYPE_DELETE_CATEGORY) {
        mCachedCategoriesAt = null;
        if (mTeamCallback != null) mTeamCallback.onDidDeleteCategory();
      }
    }

    @Override
    public final void onOperationError(final BCOperation operation, final BCError error) {
      // Every failure, whatever its type, goes to the one stored callback. No cache state or batch
      // progress is changed.
      if (mTeamCallback != null) mTeamCallback.onDidFailWithError(error);
    }
  };

  public List<BCApp> getCachedApps() {
    // Arrays.asList gives a fixed-size view backed by the cached array. Callers cannot add or
    // remove items, but element writes reach the cache. A null result means nothing has been
    // loaded yet.
    return mCachedApps == null ? null : Arrays.asList(mCachedApps);
  }

  public Date getCachedAppsAt() {
    return mCachedAppsAt;
  }

  public boolean hasAppsCacheExpired() {
    // Expiry here depends only on the timestamp. A timestamp cleared after a create or delete, or
    // never set, is passed on as null.
    return AdDataParser.isTimestampStale(mCachedAppsAt);
  }

  public List<BCPerson> getCachedTeammates() {
    return mCachedTeammates == null ? null : Arrays.asList(mCachedTeammates);
  }

  public Date getCachedTeammatesAt() {
    return mCachedTeammatesAt;
  }

  public boolean hasTeammatesCacheExpired() {
    return AdDataParser.isTimestampStale(mCachedTeammatesAt);
  }

  public Integer getNumberOfSitesCached() {
    return mNumberOfSitesCached;
  }

  public Date getCachedSitesAt() {
    return mCachedSitesAt;
  }

  public boolean hasSitesCacheExpired() {
    // The cache counts as expired if the time is stale or the count disagrees. The Integer
    // unboxes, so the comparison is numeric: 3 recorded against 3 held is fresh if the time is,
    // while 3 against 4 is expired.
    return AdDataParser.isTimestampStale(mCachedSitesAt) || mNumberOfSitesCached != getCachedSites().size();
  }

  public List<BCBeaconRegion> getCachedBeaconRegions() {
    return mCachedBeaconRegions == null ? null : Arrays.asList(mCachedBeaconRegions);
  }

  public Date getCachedBeaconRegionsAt() {
    return mCachedBeaconRegionsAt;
  }

  public boolean hasCachedBeaconRegionsCacheExpired() {
    return AdDataParser.isTimestampStale(mCachedBeaconRegionsAt);
  }

  public List<BCCategory> getCachedCategories() {
    return mCachedCategories == null ? null : Arrays.asList(mCachedCategories);
  }

  public Date getCachedCategoriesAt() {
    return mCachedCategoriesAt;
  }

  public boolean hasCategoriesCacheExpired() {
    return AdDataParser.isTimestampStale(mCachedCategoriesAt);
  }

  public Integer getNumberOfBeaconsCached() {
    return mNumberOfBeaconsCached;
  }

  public Date getCachedBeaconsAt() {
    return mCachedBeaconsAt;
  }

  public boolean hasBeaconsCacheExpired() {
    // Same rule as for sites, compared against the beacon manager's beacons for this team.
    return AdDataParser.isTimestampStale(mCachedBeaconsAt) || mNumberOfBeaconsCached != getCachedBeacons().size();
  }

  public List<BCTeamInvite> getCachedTeamInvites() {
    return mCachedTeamInvites == null ? null : Arrays.asList(mCachedTeamInvites);
  }

  public Date getCachedTeamInvitesAt() {
    return mCachedTeamInvitesAt;
  }

  public boolean hasTeamInvitesCacheExpired() {
    return AdDataParser.isTimestampStale(mCachedTeamInvitesAt);
  }

  /**
   * One callback serves all pending work, and each public method replaces it. Results of an
   * earlier request still in flight therefore go to the callback passed most recently.
   */
  private transient BCTeamCallback mTeamCallback;
  /**
   * Categories created so far in the current batch. createCategories replaces it at the start of
   * each batch.
   */
  private transient List<BCCategory> mCreatedCategories;

  public BCTeamApi() {
    // Starts at zero so the count comparison in hasSitesCacheExpired has a value before any fetch.
    mNumberOfSitesCached = 0;
  }

  public void createApp(BCApp app, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    try {
      // The app is stamped with this team's id before serializing, which changes the caller's
      // object too.
      app.setTeamID(id);
      // Gson turns the app into a string, which is reparsed as a JSONObject for the payload. On a
      // JSONException the request is never sent and the callback is not told; only a log line is
      // written.
      JSONObject json = new JSONObject(GsonHolder.getGson().toJson(app, BCApp.class));
      PostObjectsOperation postObjectsOperation = new PostObjectsOperation();
      postObjectsOperation.setOperationType(BC_OPERATION_TYPE_CREATE_APP);
      postObjectsOperation.setIdentifier("apps");
      postObjectsOperation.payload = json;
      postObjectsOperation.execute(mOperationCallback, null);
    } catch (org.json.JSONException ex) {
      Log.e(TAG, ex.toString());
    }
  }

  public void deleteApp(BCApp app, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    BCBasicRequestOperation basicRequestOperation = new BCBasicRequestOperation();
    basicRequestOperation.setOperationType(BC_OPERATION_TYPE_DELETE_APP);
    // The delete path is the app's id under apps. Success clears the apps timestamp in onSuccess.
    basicRequestOperation.setIdentifier("apps/" + app.getAppID());
    basicRequestOperation.execute(mOperationCallback);
  }

  public void getApps(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    // On a cache hit the callback runs before this method returns and no request is made. With
    // preferCached false the server is always asked.
    if (preferCached && !hasAppsCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadApps(getCachedApps());
    }
    else {
      LocationOperation getAppsOperation = new LocationOperation();
      getAppsOperation.setOperationType(BC_OPERATION_TYPE_GET_APPS);
      getAppsOperation.setIdentifier("teams/" + id + "/apps");
      getAppsOperation.execute(mOperationCallback,null);
    }
  }

  public void updateTeam(BCTeam team, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    try {
      JSONObject json = new JSONObject(GsonHolder.getGson().toJson(team, BCTeam.class));
      ResourceOperation updateTeamOperation = new ResourceOperation();
      updateTeamOperation.setOperationType(BC_OPERATION_TYPE_UPDATE_TEAM);
      updateTeamOperation.setIdentifier("teams/" + id);
      updateTeamOperation.params = json;
      // Unlike the other requests, this one runs with start rather than execute, and the JSON goes
      // in params rather than payload. Success carries no team object back, only onDidUpdateTeam.
      updateTeamOperation.start(mOperationCallback);
    } catch (org.json.JSONException ex) {
      Log.e(TAG, ex.toString());
    }
  }

  public void getTeammates(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    if (preferCached && !hasTeammatesCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadTeammates(getCachedTeammates());
    }
    else {
      LocationOperation getTeammatesOperation = new LocationOperation();
      getTeammatesOperation.setOperationType(BC_OPERATION_TYPE_GET_TEAMMATES);
      getTeammatesOperation.setIdentifier("teams/" + id + "/teammates");
      getTeammatesOperation.execute(mOperationCallback,null);
    }
  }

  public List<BCSite> getCachedSites() {
    List<BCSite> allSites = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().getAllSites();
    // The site manager holds sites for all teams; AdDataParser.filterByString narrows them using
    // this team's id.
    return AdDataParser.filterByString(allSites, id);
  }

  public void createSite(BCSite site, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    try {
      // As with apps, the caller's site is given this team's id before it is serialized.
      site.setTeamID(id);
      JSONObject json = new JSONObject(GsonHolder.getGson().toJson(site, BCSite.class));
      PostObjectsOperation postObjectsOperation = new PostObjectsOperation();
      postObjectsOperation.setOperationType(BC_OPERATION_TYPE_CREATE_SITE);
      postObjectsOperation.setIdentifier("sites");
      postObjectsOperation.payload = json;
      postObjectsOperation.execute(mOperationCallback, null);
    } catch (org.json.JSONException ex) {
      Log.e(TAG, ex.toString());
    }
  }

  public void deleteSite(BCSite site, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    Bundle bundle = new Bundle();
    // The site travels in the operation's bundle so onSuccess can read it back under the same key
    // and remove it from the site manager.
    bundle.putParcelable("ValteNorSDK_SITE", site);
    BCBasicRequestOperation basicRequestOperation = new BCBasicRequestOperation();
    basicRequestOperation.setOperationType(BC_OPERATION_TYPE_DELETE_SITE);
    basicRequestOperation.setIdentifier("sites/" + site.getSiteID());
    basicRequestOperation.bundle = bundle;
    basicRequestOperation.execute(mOperationCallback);
  }

  public void getSites(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    // A cache hit needs both a fresh time and a matching count, so a create or delete made since
    // the last fetch forces a request.
    if (preferCached && !hasSitesCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadSites(getCachedSites());
    }
    else {
      LocationOperation getSitesOperation = new LocationOperation();
      getSitesOperation.setOperationType(BC_OPERATION_TYPE_GET_SITES);
      getSitesOperation.setIdentifier("teams/" + id + "/sites");
      getSitesOperation.execute(mOperationCallback,null);
    }
  }

  public BCSite getCachedSiteWithSiteID(final String siteID) {
    // A blank id returns null without scanning. Otherwise the first cached site whose id matches
    // is returned, and null means none matched.
    if (!AdDataParser.isBlank(siteID)) {
      for (BCSite site : getCachedSites()) {
        if (site.getSiteID().equals(siteID)) {
          return site;
        }
      }
    }
    return null;
  }

  public void createCategory(BCCategory category, BCTeamCallback teamCallback) {
    createCategory(category, teamCallback, null);
  }

  public void createCategories(List<BCCategory> categories, BCTeamCallback teamCallback) {
    // Resets batch progress before any request is sent. A second batch started before the first
    // finishes therefore discards the first batch's progress.
    mCreatedCategories = new ArrayList<>();
    Bundle bundle = new Bundle();
    // The list must be an ArrayList for this cast to succeed. The same bundle goes with every
    // request, so each success knows the batch size. An empty list sends nothing and never
    // reports.
    bundle.putParcelableArrayList("ValteNorSDK_CATEGORIES", (ArrayList<BCCategory>) categories);
    for (BCCategory category : categories) {
      createCategory(category, teamCallback, bundle);
    }
  }

  public void deleteCategory(BCCategory category, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    BCBasicRequestOperation basicRequestOperation = new BCBasicRequestOperation();
    basicRequestOperation.setOperationType(BC_OPERATION_TYPE_DELETE_CATEGORY);
    basicRequestOperation.setIdentifier("categories/" + category.getCategoryID());
    basicRequestOperation.execute(mOperationCallback);
  }

  public void getCategories(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    if (preferCached && !hasCategoriesCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadCategories(getCachedCategories());
    }
    else {
      LocationOperation getCategoriesOperation = new LocationOperation();
      getCategoriesOperation.setOperationType(BC_OPERATION_TYPE_GET_CATEGORIES);
      getCategoriesOperation.setIdentifier("categories");
      Map<String, String> params = new HashMap<String, String>();
      // Categories are queried with a teamID parameter rather than a team path.
      params.put("teamID", id);
      getCategoriesOperation.params = params;
      getCategoriesOperation.execute(mOperationCallback,null);
    }
  }

  public List<BCBeacon> getCachedBeacons() {
    List<BCBeacon> allSites = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeacons();
    // Same filtering as getCachedSites, applied to the beacon manager's list.
    return AdDataParser.filterByString(allSites, id);
  }

  public void getBeacons(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    if (preferCached && !hasBeaconsCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadBeacons(getCachedBeacons());
    }
    else {
      LocationOperation getBeaconOperation = new LocationOperation();
      getBeaconOperation.setOperationType(BC_OPERATION_TYPE_GET_BEACONS);
      getBeaconOperation.setIdentifier("teams/" + id + "/beacons");
      getBeaconOperation.execute(mOperationCallback,null);
    }
  }

  public void getTeamInvites(boolean preferCached, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    if (preferCached && !hasTeamInvitesCacheExpired()) {
      if (mTeamCallback != null) mTeamCallback.onDidLoadTeamInvites(getCachedTeamInvites());
    }
    else {
      // Invites use a different operation class, run without the second execute argument, with the
      // team passed as a query parameter.
      BCGetObjectsRequestOperation getTeamInvitesOperation = new BCGetObjectsRequestOperation();
      getTeamInvitesOperation.setOperationType(BC_OPERATION_TYPE_GET_TEAM_INVITES);
      getTeamInvitesOperation.setIdentifier("teaminvites");
      Map<String, String> params = new HashMap<String, String>();
      params.put("teamID", id);
      getTeamInvitesOperation.params = params;
      getTeamInvitesOperation.execute(mOperationCallback);
    }
  }

  public void sendTeamInvite(BCTeamInvite invite, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    try {
      // The invite carries this team's id so the server files it under this team.
      invite.setTeamID(id);
      JSONObject json = new JSONObject(GsonHolder.getGson().toJson(invite, BCTeamInvite.class));
      PostObjectsOperation post = new PostObjectsOperation();
      post.setOperationType(BC_OPERATION_TYPE_SEND_TEAM_INVITE);
      post.setIdentifier("teaminvites");
      post.payload = json;
      post.execute(mOperationCallback, null);
    } catch (org.json.JSONException ex) {
      Log.e(TAG, ex.toString());
    }
  }

  public void getAlertsFromDate(Date utcStartDate, Date utcEndDate, BCTeamCallback teamCallback) {
    mTeamCallback = teamCallback;
    LocationOperation getTeamAlertsOperation = new LocationOperation();
    getTeamAlertsOperation.setOperationType(BC_OPERATION_TYPE_GET_ALERTS);
    getTeamAlertsOperation.setIdentifier("teams/"+ id + "/alerts");

    // Both ends of the range go through AdDataParser.formatUtcDate and are sent as query
    // parameters.
    String utcFrom = AdDataParser.formatUtcDate(utcStartDate);
    String utcTo = AdDataParser.formatUtcDate(utcEndDate);

    Map<String, String> params = new HashMap<>();
    params.put("fromUtcDate", utcFrom);
    params.put("toUtcDate", utcTo);
    getTeamAlertsOperation.params = params;
    getTeamAlertsOperation.execute(mOperationCallback, null);
  }

  public void getTeamInsightsForEndDate(Date utcEndDate, BCInsightsPeriod period, long duration, BCTeamCallback teamCallback){
    mTeamCallback = teamCallback;
    // These are kept for the response handler, which copies them onto the returned insights. The
    // long duration autoboxes, so mDuration is never null after this call.
    mEndDate = utcEndDate;
    mPeriod = period;
    mDuration = duration;
    BCGetObjectsRequestOperation getTeamInsightsOperation = new BCGetObjectsRequestOperation();
    getTeamInsightsOperation.setOperationType(BC_OPERATION_TYPE_GET_TEAM_INSIGHTS);
    getTeamInsightsOperation.setIdentifier("teams/" + id + "/insights");

    String utcEnd = AdDataParser.formatUtcDate(utcEndDate);

    // The period enum is sent as the integer from BCInsights.getPeriodAsInt. The offset comes from
    // DateUtils.getUtcOffset and goes alongside it.
    String periodInt = String.valueOf(BCInsights.getPeriodAsInt(period));

    String durationLong = String.valueOf(duration);

    String utcOffset = DateUtils.getUtcOffset();

    Map<String, String> params = new HashMap<>();
    params.put("endDate", utcEnd);
    params.put("period", periodInt);
    params.put("duration", durationLong);
    params.put("offset", utcOffset);
    getTeamInsightsOperation.params = params;
    getTeamInsightsOperation.execute(mOperationCallback);
  }

  private void createCategory(BCCategory category, BCTeamCallback teamCallback, Bundle bundle) {
    mTeamCallback = teamCallback;
    BCOperationType operationType;
    // A null bundle means a single create. Any bundle marks the request as part of a batch, which
    // changes how the success handler reports it.
    if (bundle == null) operationType = BC_OPERATION_TYPE_CREATE_CATEGORY;
    else operationType = BC_OPERATION_TYPE_CREATE_CATEGORIES;
    try {
      category.setTeamID(id);
      JSONObject json = new JSONObject(GsonHolder.getGson().toJson(category, BCCategory.class));
      PostObjectsOperation postObjectsOperation = new PostObjectsOperation();
      postObjectsOperation.setOperationType(operationType);
      postObjectsOperation.setIdentifier("categories");
      if (bundle != null) {
        // Only batch requests carry the shared bundle holding the full category list.
        postObjectsOperation.data = bundle;
      }
      postObjectsOperation.payload = json;
      postObjectsOperation.execute(mOperationCallback, null);
    } catch (org.json.JSONException ex) {
      Log.e(TAG, ex.toString());
    }
  }
}
