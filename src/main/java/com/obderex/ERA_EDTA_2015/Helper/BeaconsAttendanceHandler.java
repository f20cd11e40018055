/*
 * Handles the beacon attendance monitor's callbacks through AttendanceHandler. Confirmed and
 * denied attendance both call insertToBeacons. That method reads the nested map under beaconData
 * and the alert's own keys, adds the user's e-mail, party id and names from AppPreferences and the
 * event slug from Utilities. It then writes one BeaconData row through a new DatabaseHelper, which
 * it closes afterwards. Entering or leaving an info point or a lecture room only writes a debug
 * log, and only when Utilities.debug is set.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Beacons.AttendanceHandler;
import com.obderex.ERA_EDTA_2015.Model.BeaconData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's answer to the beacon attendance monitor. Each confirmed or denied attendance is stored
 * as one beacon_data row, from the monitor's room data (the beacon category's values under
 * beaconData) and the user's stored details; the other events are only logged.
 */
public class BeaconsAttendanceHandler implements AttendanceHandler {

	Context context;

	public BeaconsAttendanceHandler(Context context) {
		// Keeps the application context, so holding this handler does not keep an activity alive;
		// it is also the context each insert opens its preferences and database with.
		this.context = context.getApplicationContext();
	}

	@Override
	public void OnAttendanceConfirmed(HashMap<String, Object> alertData) {
		insertToBeacons(alertData);
	}

	@Override
	public void OnAttendanceDenied(HashMap<String, Object> alertData) {
		insertToBeacons(alertData);
	}

	private void insertToBeacons(HashMap<String, Object> alertData) {
		// The category settings and the beacon and site names come from this nested map, while
		// siteID, roomName, fireDate and the session fields are read from alertData itself.
		HashMap<String, Object> cv = (HashMap<String, Object>) alertData.get("beaconData");
		AppPreferences prefs = new AppPreferences(context);
		DatabaseHelper db = new DatabaseHelper(context);

		BeaconData bdata = new BeaconData();
		// Rows are never deleted, so the next id follows the rows stored (the default row is 1).
		bdata.setId((int) DatabaseUtils.queryNumEntries(db.db, "beacon_data") + 1);
		// String.valueOf turns a missing key into the text "null", so an absent value is stored as
		// that text, not as an empty column.
		bdata.setAction(String.valueOf(alertData.get("action")));
		bdata.setAlert_on_info_point_category_enrty_action(String.valueOf(cv.get("ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION")));
		bdata.setAlert_on_info_point_category_enrty_body(String.valueOf(cv.get("ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY")));
		bdata.setAttendance_alert_action(String.valueOf(cv.get("ATTENDANCE_ALERT_ACTION")));
		bdata.setAttendance_alert_body(String.valueOf(cv.get("ATTENDANCE_ALERT_BODY")));
		bdata.setCheck_attendance_only_on_presentation_active(String.valueOf(cv.get("CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE")));
		bdata.setConfirm_attendance_only_if_delegate_is_still_in_room(String.valueOf(cv.get("CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM")));
		bdata.setEnable_beacons_for_unregistered_user(String.valueOf(cv.get("ENABLE_BEACONS_FOR_UNREGISTERED_USER")));
		bdata.setLog_lectureroom_presence_only_on_presentation_active(String.valueOf(cv.get("LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE")));
		bdata.setLow_pass_alpha(String.valueOf(cv.get("LOW_PASS_ALPHA")));
		bdata.setLow_pass_max_distance(String.valueOf(cv.get("LOW_PASS_MAX_DISTANCE")));
		bdata.setMinimum_seconds_before_alerting_info_point_again(String.valueOf(cv.get("MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN")));
		bdata.setMinimum_seconds_for_attendance_confirmation(String.valueOf(cv.get("MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION")));
		bdata.setShould_schedule_local_push_notification_for_attendance_confirmation(String.valueOf(cv.get("SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION")));
		bdata.setShow_info_point_alerts(String.valueOf(cv.get("SHOW_INFO_POINT_ALERTS")));
		bdata.setType(String.valueOf(cv.get("TYPE")));
		bdata.setBeaconname(String.valueOf(cv.get("beaconName")));
		bdata.setCategoryname(String.valueOf(cv.get("categoryName")));
		bdata.setDistance(String.valueOf(cv.get("distance")));
		// siteID is taken from the outer alert map, while siteName on the next line comes from the
		// beaconData map.
		bdata.setSiteid(String.valueOf(alertData.get("siteID")));
		bdata.setSitename(String.valueOf(cv.get("siteName")));
		// fireDate must hold a Date; it is stored as text in the "yyyy-MM-dd HH:mm:ss" form.
		bdata.setFiredate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) alertData.get("fireDate")));
		bdata.setRoomName(String.valueOf(alertData.get("roomName")));
		bdata.setSessionhasmaterials(String.valueOf(alertData.get("sessionHasMaterials")));
		bdata.setSessionid(String.valueOf(alertData.get("sessionID")));
		bdata.setSessionname(String.valueOf(alertData.get("sessionName")));
		bdata.setUseremail(prefs.getUserEmail());
		bdata.setUserpartyid(prefs.getPartyId());
		bdata.setUserfirstname(prefs.getUserName());
		bdata.setUserlastname(prefs.getUserLastName());
		// Ties the row to the event the app is running for, from the shared Utilities value.
		bdata.setUsereventuniqueid(Utilities.eventSlug);

		// The database method takes a list, so the single row is wrapped. A new helper is opened
		// and closed on every call, and nothing stays open between alerts.
		db.insertToBeacons(new ArrayList<>(Collections.singletonList(bdata)));
		db.close();
	}

	@Override
	public void OnInfoPointEnter(HashMap<String, Object> alertData) {
		// These logs read categoryName from the top level of alertData, not from the beaconData
		// map used for inserts.
		if (Utilities.debug) Log.d("EDTA2", "Info point entered: " + alertData.get("categoryName"));
	}

	@Override
	public void OnInfoPointExit(HashMap<String, Object> alertData) {
		if (Utilities.debug) Log.d("EDTA2", "Info point left: " + alertData.get("categoryName"));
	}

	@Override
	public void OnLectureRoomEnter(HashMap<String, Object> alertData) {
		if (Utilities.debug) Log.d("EDTA2", "Lecture room entered: " + alertData.get("categoryName"));
	}

	@Override
	public void OnLectureRoomExit(HashMap<String, Object> alertData) {
		if (Utilities.debug) Log.d("EDTA2", "Lecture room left: " + alertData.get("categoryName"));
	}
}
