/*
 * Turns beacon sightings into room presence and attendance updates. Initialization sets the SDK
 * options, starts the SDK with an app token and registers a micro-location callback. On each
 * update, the callback gathers the current site's visible beacons and smooths a distance per
 * beacon category with a low-pass filter kept in lowPassFilterDict across updates. It then sorts
 * the categories by that distance and passes the nearest category's beacon, by category type, to
 * the attendance monitor. Until currentSite is set by site entry or didUpdateCategories, updates
 * only refresh attendance statuses.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

import android.content.Context;
import android.util.Log;

import com.valtenor.sdk.BCBeacon;
import com.valtenor.sdk.BCBeaconUpdates;
import com.valtenor.sdk.BCBeaconVisit;
import com.valtenor.sdk.BCCategory;
import com.valtenor.sdk.BCMicroLocation;
import com.valtenor.sdk.BCMicroLocationManager;
import com.valtenor.sdk.BCMicroLocationManagerCallback;
import com.valtenor.sdk.BCSite;
import com.valtenor.sdk.ValteNorSDK;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.BeaconsAttendanceHandler;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconsHandler extends ValteNorSDK {
	Context context;
    public boolean DSAMessageShown = false;
    private BCSite currentSite = null;
    private List<BCBeacon> mBeacons;
    /**
     * Maps a category name to a map holding "lowPassValue", the filtered distance as a Double, and
     * "customSettings", the category values of that category's closest beacon; entries are added
     * but never removed here.
     */
    private HashMap<String, Object> lowPassFilterDict;
    private AttendanceMonitor attendanceMonitor = null;


    /**
     * Options are set before the SDK starts. The filter map and monitor are created before the
     * callback is registered, because the callback reads both.
     */
    public void initBeaconHandlerWithAppToken(Context context, String token) {
        setupValteNorSDKOptions();
        ValteNorSDK.startPurringWithAppToken(context, token);

        BCStatus status = ValteNorSDK.getStatus();
        if (status == BCStatus.BC_STATUS_PURRING || status == BCStatus.BC_STATUS_NEVER_PURRED) {

            if (Utilities.debug) Log.d("EDTA2", "Purring started....");

            // Sites are only fetched once the app token has been verified.
            if (ValteNorSDK.getAppTokenVerificationStatus() == BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_VERIFIED) {
                ValteNorSDK.getCurrentApp().getSites(true,null);
            }
        }
        if (lowPassFilterDict == null) lowPassFilterDict = new HashMap<String, Object>();
        if (Utilities.debug) Log.d("EDTA2","startUpdatingMicroLocation...");
        attendanceMonitor = new AttendanceMonitor();
        attendanceMonitor.SetAttedanceHandler(new BeaconsAttendanceHandler(context));

        BCMicroLocationManager.getInstance().startUpdatingMicroLocation(mMicroLocationManagerCallback);
    }
	
	public void didUpdateCategories(BCSite site) {
		this.currentSite = site;
	}
	
    /**
     * Every value is passed as a string; the cache refresh interval of 600000 ms is ten minutes.
     */
    public void setupValteNorSDKOptions() {
        Map<String, String> options = new HashMap<String, String>();
        options.put("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", "true");
        options.put("BC_OPTION_DISCOVER_BEACONS_NEARBY", "false");
        options.put("BC_OPTION_USE_LOCAL_STORAGE", "true");
        options.put("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS", "600000");
        options.put("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY", "false");
        options.put("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP", "false");
        options.put("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", "true");
        ValteNorSDK.setOptions(options);
    }


    private BCMicroLocationManagerCallback mMicroLocationManagerCallback = new BCMicroLocationManagerCallback() {

        @Override
        public void onDidEnterSite(BCSite site) {
            currentSite = site;
        }

        @Override
        public void onDidExitSite(BCSite bcSite) {

        }

        @Override
        public void onDidUpdateNearbySites(List<BCSite> list) {

        }

        @Override
        public void onDidRangeBeaconsForSiteID(BCSite bcSite, List<BCBeacon> list) {

        }

        // Runs the filter, sort and dispatch steps on each location update and always relies on
        // attendanceMonitor, so initialization must have run first.
        @Override
        public void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations) {
            if (currentSite == null) {
                if (Utilities.debug)
                    Log.d("EDTA2", "current site not determined jet => just refresh attendance statuses & do nothing with beacons...");
                attendanceMonitor.refreshAttendanceStatuses();

            } else {
                AppPreferences.isUserReg();
                // Only the last micro-location in the list is used, so the list must not be empty.
                BCMicroLocation microLocation = microLocations.get(microLocations.size() - 1);
                ArrayList<BCBeacon> beacons = new ArrayList<BCBeacon>();
                // Beacons are appended in proximity order immediate, near, far; if a lookup
                // throws, the list keeps whatever was added before the failure.
                try {
                    beacons.addAll(microLocation.getBeaconsForSite(currentSite, BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE));
                    beacons.addAll(microLocation.getBeaconsForSite(currentSite, BCBeacon.BCProximity.BC_PROXIMITY_NEAR));
                    beacons.addAll(microLocation.getBeaconsForSite(currentSite, BCBeacon.BCProximity.BC_PROXIMITY_FAR));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Utilities.debug)
                    Log.d("EDTA2", "---------\n");

                // A copy of the current keys; every category seen in this update is removed from
                // it, leaving only the categories with no visible beacon.
                HashMap<String, Object> lowPassFilterDictYetNotUpdated = new HashMap<String, Object>();
                lowPassFilterDictYetNotUpdated.putAll(lowPassFilterDict);

                // A category shared by several visible beacons is filtered once per such beacon,
                // each time against that category's closest distance.
                for (BCBeacon beacon : beacons) {
                    BCCategory[] categories = beacon.getCategories();
                    for (BCCategory cat : categories) {
                        HashMap<String, Object> bcnCategorySettingsDict = BCCategoryCustomValues.customValuesDictionary(cat, currentSite);
                        BCBeacon closestBeaconInCategory = closestBeaconInCategoryForVisibleBeacons(cat.getName(), beacons);
                        HashMap<String, Object> closestBeaconInCategoryCustomSettings = customValuesForCategoryForBeacon(cat, closestBeaconInCategory);

                        // LOW_PASS_ALPHA comes from the category's custom values as a string and
                        // sets the weight kept from the previous filtered value.
                        Double lpAlpha = Double.valueOf((String) bcnCategorySettingsDict.get("LOW_PASS_ALPHA"));
                        Double closestDstInCategory = closestBeaconInCategory.getAccuracy();
                        // A category seen for the first time starts from 30.
                        Double lpDst = Double.valueOf((lowPassFilterDict.get(cat.getName()) == null) ? "30" : String.valueOf(((HashMap<String, Object>) lowPassFilterDict.get(cat.getName())).get("lowPassValue")));
                        Double lpFilterDistance;
                        if (lpDst != null) {
                            lpFilterDistance = lpDst;
                        } else {
                            lpFilterDistance = beacon.getAccuracy();
                        }
                        // For example, with alpha 0.8, a previous value of 30 and a closest
                        // distance of 5, the result is 0.8*30 + 0.2*5 = 25.
                        lpFilterDistance = (lpAlpha * lpFilterDistance) + (1.0 - lpAlpha) * closestDstInCategory;

                        HashMap<String, Object> lowPassBeaconData = new HashMap<String, Object>();
                        lowPassBeaconData.put("lowPassValue", lpFilterDistance);
                        lowPassBeaconData.put("customSettings", closestBeaconInCategoryCustomSettings);
                        lowPassFilterDict.put(cat.getName(), lowPassBeaconData);

                        // remove categories that are visible to keep only those removed from range (not visible anymore)
                        lowPassFilterDictYetNotUpdated.remove(cat.getName());
                    }
                }

                // categories without any beacons nearby decay towards the maximum distance
                Set<String> set = lowPassFilterDictYetNotUpdated.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Unseen categories use the site-level LOW_PASS_ALPHA and
                    // LOW_PASS_MAX_DISTANCE rather than the category values.
                    HashMap<String, Object> cv = BCSiteCustomValues.customValuesDictionary(currentSite);
                    Double lpAlpha = Double.valueOf((String) cv.get("LOW_PASS_ALPHA"));
                    Double maxDst = Double.valueOf((String) cv.get("LOW_PASS_MAX_DISTANCE"));

                    HashMap<String, Object> lowPassBeaconData = (HashMap<String, Object>) lowPassFilterDict.get(key);
                    Double lpFilterDistance = (Double) lowPassBeaconData.get("lowPassValue");
                    // For example, with alpha 0.8, a previous value of 25 and a maximum of 30, the
                    // result is 20 + 6 = 26, so the value moves toward the maximum on each update
                    // it stays unseen.
                    lpFilterDistance = (lpAlpha * lpFilterDistance) + (1.0 - lpAlpha) * maxDst;
                    lowPassBeaconData.put("lowPassValue", lpFilterDistance);

                    lowPassFilterDict.put(key, lowPassBeaconData);

                }

                // Sort low pass values
                ArrayList<HashMap<String, Object>> sortedLowPassFilterDictValues = new ArrayList<HashMap<String, Object>>();

                Set<String> lpfdSet = lowPassFilterDict.keySet();
                Iterator<String> lpfdIt = lpfdSet.iterator();
                while (lpfdIt.hasNext()) {
                    String key = (String) lpfdIt.next();
                    sortedLowPassFilterDictValues.add((HashMap<String, Object>) (lowPassFilterDict.get(key)));
                }
                // Ascending order puts the category with the smallest filtered distance first.
                Collections.sort(sortedLowPassFilterDictValues, new MapDoubleComparator("lowPassValue"));
                if (Utilities.debug)
                    Log.d("EDTA2", "Low pass data: " + sortedLowPassFilterDictValues);

                ArrayList<String> infoPointsNearby = new ArrayList<String>();
                ArrayList<String> lectureRoomsNearby = new ArrayList<String>();

                if (currentSite != null && beacons.size() > 0 && sortedLowPassFilterDictValues.size() > 0) {
                    // get beacon closest for first category to user
                    String closestBeaconCategoryName = String.valueOf(((HashMap<String, Object>) sortedLowPassFilterDictValues.get(0).get("customSettings")).get("categoryName"));
                    // The category name comes from the stored customSettings of the nearest
                    // filtered category. That category may have no visible beacon now, which makes
                    // the result null.
                    BCBeacon closestBeacon = closestBeaconInCategoryForVisibleBeacons(closestBeaconCategoryName, beacons);

                    if (closestBeacon == null) return;// no beacons nearby
                    BCCategory[] closestBeaconCategoriesArray = closestBeacon.getCategories();
                    for (BCCategory cat : closestBeaconCategoriesArray) {
                        HashMap<String, Object> closestBeaconCategorySettingsDict = customValuesForCategoryForBeacon(cat, closestBeacon);
                        // if ENABLE_BEACONS_FOR_UNREGISTERED_USER == NO and user is unregistered => skip this category
                        if ((closestBeaconCategorySettingsDict.get("ENABLE_BEACONS_FOR_UNREGISTERED_USER").equals("NO")) && !AppPreferences.isUserReg()) {
                            if (Utilities.debug)
                                Log.d("EDTA2", "User unknown => do not handle beacon for: something ");
                        } else {

                            // Every category of the closest beacon is handled, not only the
                            // nearest filtered one, so one beacon can count toward several rooms
                            // or info points.
                            String catType = BCCategoryCustomValues.catType(cat);
                            if (Utilities.debug) Log.d("EDTA2", "category TYPE: " + catType);
                            // An exiter category ends monitoring of all lecture rooms, but only
                            // when the monitor currently tracks at least one.
                            if (catType.equals("LectureRoomExiter")) {
                                if (attendanceMonitor.count() > 0) {
                                    attendanceMonitor.stopMonitoringAllLectureRoomsForAttendance();
                                }
                            } else if (catType.equals("LectureRoom")) {
                                // Monitoring starts before the enter call, and both get the same
                                // settings map with beaconName and distance added.
                                HashMap<String, Object> customSettings = customValuesForCategoryForBeacon(cat, closestBeacon);
                                attendanceMonitor.monitorLectureRoomForAttendanceWithCustomSettings(cat.getName(), customSettings);
                                attendanceMonitor.didEnterLectureRoomWithCustomSettings(cat.getName(), customSettings);
                                lectureRoomsNearby.add(cat.getName());
                            } else if (catType.equals("InfoPoint")) {
                                attendanceMonitor.didEnterInfoPointRoomWithCustomSettings(cat.getName(), customValuesForCategoryForBeacon(cat, closestBeacon));
                                infoPointsNearby.add(cat.getName());
                            }
                        }
                    }
                    // Only the names gathered from the closest beacon in this update are passed
                    // on.
                    attendanceMonitor.refreshInfoPointPresenceWithCurrentlyVisibleInfoPointRooms(infoPointsNearby);
                    attendanceMonitor.refreshLectureRoomPresenceWithCurrentlyVisibleLectureRooms(lectureRoomsNearby);
                }
                attendanceMonitor.refreshAttendanceStatuses();

            }
        }

        @Override
        public void onDidBeginVisitForBeacon(BCBeaconVisit bcBeaconVisit, BCBeacon bcBeacon) {

        }

        @Override
        public void onDidEndVisitForBeacon(BCBeaconVisit bcBeaconVisit, BCBeacon bcBeacon) {

        }
    };


    /**
     * Scans linearly and keeps the beacon with the smallest getAccuracy among those carrying a
     * category named catName. On a tie the earlier beacon stays, and the result is null for an
     * empty list or when no beacon has the category.
     */
    public BCBeacon closestBeaconInCategoryForVisibleBeacons(String catName, ArrayList<BCBeacon> beacons) {
        BCBeacon closestBeacon = null;

        for (int i = 0; i < beacons.size(); i++) {
            BCBeacon b = (BCBeacon) beacons.get(i);

            for (BCCategory c : b.getCategories()) {

                if (c.getName().equals(catName)) {

                    if (closestBeacon == null) {
                        closestBeacon = b;
                    } else {
                        if (b.getAccuracy() < closestBeacon.getAccuracy()) {
                            closestBeacon = b;
                        }
                    }
                }
            }
        }
        return closestBeacon;
    }

    /**
     * Orders filter entries by the Double under key, smallest first. A null map, or an exception
     * such as a missing or non-Double value, yields 0 and leaves that pair's order unchanged.
     */
    class MapDoubleComparator implements Comparator<HashMap<String, Object>> {
        private final String key;

        public MapDoubleComparator(String key) {
            this.key = key;
        }

        public int compare(HashMap<String, Object> first,
                           HashMap<String, Object> second) {
            int compareResult = 0;
            if (first == null || second == null) {
                return compareResult;
            }
            try {
                final Double ONE = (Double) first.get(key);
                final Double TWO = (Double) second.get(key);
                compareResult = ONE.compareTo(TWO);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return compareResult;
        }
    }

    /**
     * Takes the category's custom values for the current site, adds the beacon's name and its
     * getAccuracy as "distance", and returns that same map.
     */
    HashMap<String, Object> customValuesForCategoryForBeacon(BCCategory cat, BCBeacon beacon) {
        HashMap<String, Object> cv = BCCategoryCustomValues.customValuesDictionary(cat, currentSite);
        cv.put("beaconName", beacon.getName());
        Double d = (Double) beacon.getAccuracy();
        cv.put("distance", d);
        return cv;
    }


}
