package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Beacons.AttendanceHandler;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's answer to the beacon attendance monitor. A confirmed attendance adds the session
 * running now in that room (the beacon category's name is the room's name) to the local attended
 * sessions, which My attended sessions and the Q&A "Ask a question" list read; the other events
 * are only logged.
 */
public class BeaconsAttendanceHandler implements AttendanceHandler {

	Context context;

	public BeaconsAttendanceHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void OnAttendanceConfirmed(HashMap<String, Object> alertData) {
		String roomName = String.valueOf(alertData.get("categoryName"));

		DatabaseHelper dbCurrent = new DatabaseHelper(context);
		ArrayList<HashMap<String, String>> currentSessions = dbCurrent.getCurrentSessionsBeacons();
		dbCurrent.close();

		for (HashMap<String, String> session : currentSessions) {
			if (roomName.equals(session.get("venue_name"))) {
				if (Utilities.debug) Log.d("EDTA2", "Attendance confirmed: " + session.get("session_name"));

				DatabaseHelper dbAttended = new DatabaseHelper(context);
				ArrayList<AttendedSessions> attendedSessions = dbAttended.getAllAttendedSessions();
				dbAttended.close();

				AttendedSessions attendedSession = new AttendedSessions();
				attendedSession.setSession_id(Integer.parseInt(session.get("session_id")));
				attendedSessions.add(attendedSession);

				DatabaseHelper dbReload = new DatabaseHelper(context);
				dbReload.reloadAttendedSessions(attendedSessions);
				dbReload.close();
				break;
			}
		}
	}

	@Override
	public void OnAttendanceDenied(HashMap<String, Object> alertData) {
		if (Utilities.debug) Log.d("EDTA2", "Attendance denied: " + alertData.get("sessionName"));
	}

	@Override
	public void OnInfoPointEnter(HashMap<String, Object> alertData) {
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
