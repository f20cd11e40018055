/*
 * Holds the string constants of the beacon code: app token and beacon UUID, action and
 * notification names, and the default settings that BCSiteCustomValues copies into every site map.
 * Every setting is text: flags are "YES" or "NO" and compared with equals, and numbers are parsed
 * by whoever reads them.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

public class BeaconConstantsAndDefine {
    public static final String BEACON_APP_TOKEN = "YOUR_VALTENOR_APP_TOKEN";
    public static final String BEACON_UUID_OBDEREX = "889EBE21-F3BC-432F-8CB8-A42E7F97DFFF";

    public static final String kActionLectureRoomEnter = "kActionLectureRoomEnter";
    public static final String kActionLectureRoomExit = "kActionLectureRoomExit";
    public static final String kActionInfoPointEnter = "kActionInfoPointEnter";
    public static final String kActionInfoPointExit = "kActionInfoPointExit";
    /**
     * AttendanceMonitor writes matching literals under the "action" key of the data it hands to
     * the handler.
     */
    public static final String kActionAttendanceConfirmed = "kActionAttendanceConfirmed";
    public static final String kActionAttendanceDenied = "kActionAttendanceDenied";
    
    public static final String kNotificationActionConfirmAttendance = "confirmAttendance";
    public static final String kNotificationActionRefreshAttendance = "refreshAttendance";
    
    public static final String kAttendanceChooseSession = "kAttendanceChooseSession";
    public static final String kAttendanceConfirmed = "kSiteMonitorDidConfirmAttendance";
    public static final String kAttendanceDenied = "kSiteMonitorDidDenyAttendance";
    
    public static final String kNotificationActionInfoPointRoomEntrance = "kNotificationActionInfoPointRoomEntrance";
    
    //***************************************************************
    //
    //  Parameters that can be manipulated through the ValteNor cloud UI
    //
    //***************************************************************
	
    public static final String ENABLE_BEACONS_FOR_UNREGISTERED_USER = "NO";
    
    //if delegate does not remain in a room for at least this period we do not ask for attendance confirmation at all
    public static final String MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION = "30";
    
    public static final String ATTENDANCE_ALERT_ACTION                     = "OK";
    /**
     * Body text of the notification posted after a confirmation.
     */
    public static final String ATTENDANCE_ALERT_BODY                       = "order materials...";
    /**
     * "YES" stops a room from being tracked while no session is running in it.
     */
    public static final String CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE = "YES";
    public static final String CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM = "NO";
    /**
     * "YES" makes a confirmation post a local notification.
     */
    public static final String SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION = "YES";
    
    public static final String SHOW_INFO_POINT_ALERTS                      = "YES";
    public static final String ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION   = "OK";
    public static final String ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY     = "Welcome to our site!";
    public static final String LOG_SILENTLY_INFO_POINT_CATEGORY_ENRTY_AND_EXIT = "YES";
    
    /**
     * 43200 seconds is 12 hours.
     */
    public static final String MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN = "43200";
    
    public static final String LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE = "NO";
    
    //this parameter alpha is the constant alpha in the low-pass filter
    public static final String LOW_PASS_ALPHA = "0.90";
    
    public static final String LOW_PASS_MAX_DISTANCE = "30.0";
}
