/*
 * Builds the settings map for one beacon site in a fixed order. First come the defaults from
 * BeaconConstantsAndDefine, each under a key equal to its constant name, then siteID. Next each of
 * the site's custom values goes under its own key, then siteName. Because custom values are copied
 * after the defaults, a site value for, say, MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION replaces
 * the default "30". AttendanceMonitor reads these keys, comparing flags with "YES" and parsing
 * numbers from text.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

import com.valtenor.sdk.BCCustomValue;
import com.valtenor.sdk.BCSite;

import java.util.HashMap;

public class BCSiteCustomValues {
    public static HashMap<String, Object> customValuesDictionary(BCSite site) {
        HashMap<String, Object> res = new HashMap<String, Object>();
    
        res.put("ENABLE_BEACONS_FOR_UNREGISTERED_USER", BeaconConstantsAndDefine.ENABLE_BEACONS_FOR_UNREGISTERED_USER);
        
        res.put("MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION", BeaconConstantsAndDefine.MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION);
        res.put("ATTENDANCE_ALERT_ACTION", BeaconConstantsAndDefine.ATTENDANCE_ALERT_ACTION);
        res.put("ATTENDANCE_ALERT_BODY", BeaconConstantsAndDefine.ATTENDANCE_ALERT_BODY);
        res.put("CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE", BeaconConstantsAndDefine.CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE);
        
        res.put("CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM", BeaconConstantsAndDefine.CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM);
        res.put("SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION", BeaconConstantsAndDefine.SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION);
        
        res.put("SHOW_INFO_POINT_ALERTS", BeaconConstantsAndDefine.SHOW_INFO_POINT_ALERTS);
        res.put("ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION", BeaconConstantsAndDefine.ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION);
        res.put("ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY", BeaconConstantsAndDefine.ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY);
        res.put("LOG_SILENTLY_INFO_POINT_CATEGORY_ENRTY_AND_EXIT", BeaconConstantsAndDefine.LOG_SILENTLY_INFO_POINT_CATEGORY_ENRTY_AND_EXIT);
        res.put("MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN", BeaconConstantsAndDefine.MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN);
        
        res.put("LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE", BeaconConstantsAndDefine.LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE);

        String siteId = site.getSiteID();
        // Put before the custom values, so a custom value keyed siteID would replace it.
        res.put("siteID", siteId);
        
        res.put("LOW_PASS_ALPHA", BeaconConstantsAndDefine.LOW_PASS_ALPHA);
        res.put("LOW_PASS_MAX_DISTANCE", BeaconConstantsAndDefine.LOW_PASS_MAX_DISTANCE);

        BCCustomValue[] bcnCustVal = site.getCustomValues();
        // A site with no custom values keeps every default.
        if (bcnCustVal != null) {
	        for(BCCustomValue cv : site.getCustomValues()) {
	        	res.put(cv.getKey(), cv.getValue());
	        }
        }
        // Put after the custom values, so a custom value cannot replace the site's own name.
        res.put("siteName", site.getName());
        return res;
    }
}
