/*
 * Tracks the lecture room a delegate is in and decides when attendance for that room's current
 * session counts as confirmed or denied. monitorLectureRoomForAttendanceWithCustomSettings stores
 * the room in trackedLectureRooms with a fire date some seconds ahead and drops other tracked
 * rooms. refreshAttendanceStatuses, called from outside, passes each room whose fire date has
 * passed to confirmAttendanceForLectureRoomWithCustomConfiguration. That method notifies the
 * handler, archives the session id so the same session is not tracked again, stops tracking and
 * may post a notification. Sessions are looked up in the database by matching venue_name to the
 * room name. SetAttedanceHandler must be called before any confirm or deny, since both call the
 * handler directly.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AttendanceMonitor {
    /**
     * Maps each room name to its tracking data: roomName, fireDate, sessionID, sessionName,
     * siteID, beaconData (the settings map) and sessionHasMaterials.
     */
    private HashMap<String, Object> trackedLectureRooms;
    /**
     * Keyed by session id, with the id also stored as the value; a present key means attendance
     * for that session was already handled, and monitoring skips it.
     */
    private HashMap<String, Object> lectureRoomAttendanceConfirmationArchive;
    private HashMap<String, Object> infoPointAlerts;
    private HashMap<String, Object> lectureRoomPresenceDict;
    /**
     * Set through SetAttedanceHandler; confirm and deny call it without a null check.
     */
    private AttendanceHandler attendanceHandler;
    String TAG = "EDTA2";
    
    AttendanceMonitor() {
        try {
            if(trackedLectureRooms == null) trackedLectureRooms                  = new HashMap<String, Object>();
            if(lectureRoomAttendanceConfirmationArchive == null)  {
            	lectureRoomAttendanceConfirmationArchive       = new HashMap<String, Object>();
            }
            if(infoPointAlerts == null)  {
            	infoPointAlerts = new HashMap<String, Object>();
            }
            if(lectureRoomPresenceDict == null) {
            	lectureRoomPresenceDict = new HashMap<String, Object>();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Number of rooms currently tracked.
     */
    public int count(){
        return trackedLectureRooms.size();
    }
    
    public void SetAttedanceHandler(AttendanceHandler handler) {
        this.attendanceHandler = handler;
    }
    
    /**
     * Linear scan that returns the tracking map whose beaconData carries the given siteID, or null
     * when no tracked room matches.
     */
    HashMap<String, Object> dataForTrackedLectureRoomWithSiteID(String siteID) {
        for(String trackedRoom : trackedLectureRooms.keySet()) {
            HashMap<String, Object> trackedRoomDict = (HashMap<String, Object>)trackedLectureRooms.get(trackedRoom);
            if(((HashMap<String, Object>)trackedRoomDict.get("beaconData")).get("siteID").equals(siteID)) {
                return trackedRoomDict;
            }
        }
        return null;
    }
    
    /**
     * Returns false when the room is already tracked, when roomName is null, or when the settings
     * lack the CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE key. With that key set to "YES", it
     * also returns false when the room has no current session. For example, "NO" returns true even
     * with no session, while "YES" in an empty room returns false.
     */
    boolean shouldMonitorRoomWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
        boolean res = true;
        if(isLectureRoomMonitoredForAttendance(roomName)) {
            res = false;
        }
        else if(roomName != null && customSettings.get("CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE") != null) {
            boolean onlyOnActivePresentation = customSettings.get("CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE").equals("YES");
            if(onlyOnActivePresentation) {
            	if ((currentSession(roomName) == null) && onlyOnActivePresentation) {
            		res = false;
            	}
            }
        }
        else {
            res = false;
        }
        return res;
    }
    
    //returns the currently active session
    public HashMap<String, String> currentSession(String roomName) {
    	HashMap<String, String> res = null;
    	// Queries the database on every call, so the answer follows the current session list. The
    	// list is read fully before the helper is closed.
    	DatabaseHelper db = new DatabaseHelper(BeaconsHandler.getApplicationContext());
    	ArrayList<HashMap<String, String>> currentSessions = db.getCurrentSessionsBeacons();
    	db.close();
    	// The first session whose venue_name equals the room name wins, and null means no session
    	// is running there.
    	for (HashMap<String, String> s : currentSessions) {
    		if(s.get("venue_name").equals(roomName)) {
    			res = s;
    			break;
    		}
    	}
    	return res;
    }
    
    /**
     * Writes action and fireDate into the caller's own map, because no copy is made, then stops
     * tracking; unlike the other confirm method it does not call the handler.
     */
    public void confirmAttendanceWithCustomConfiguration(String roomName, HashMap<String, Object> customConfiguration) {
        HashMap<String, String> currentSessionDict = currentSession(roomName);
        if(currentSessionDict != null) {
	        String sessionID = currentSessionDict.get("session_id");
            lectureRoomAttendanceConfirmationArchive.put(sessionID, sessionID);
        }
        
        HashMap<String, Object> notificationData = customConfiguration;
        notificationData.put("action", "kActionAttendanceConfirmed");
        notificationData.put("fireDate", new Date());
        removeFromTracking(roomName);
    }
    
    public void monitorLectureRoomForAttendanceWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
    	if(shouldMonitorRoomWithCustomSettings(roomName, customSettings) && !isLectureRoomMonitoredForAttendance(roomName)) {
    		// Tracking a new room drops every other room so that a pending evaluation belongs only
    		// to the room just entered.
    		for(String monitoredSessionName : trackedLectureRooms.keySet()) {
    	        if(!monitoredSessionName.equals(roomName)) {
    	            removeFromTracking(monitoredSessionName);
    	        }
    	    }
    		
    		HashMap<String, String> currentSessionDict = currentSession(roomName);
    	    String currentSessionId = (currentSessionDict != null) ? String.valueOf(currentSessionDict.get("session_id")) : null;
    	    String currentSessionName = (currentSessionDict != null) ? String.valueOf(currentSessionDict.get("session_name")) : null;
    	    boolean hasActiveSession = (currentSessionId!=null)?true:false;
    	    
    	    boolean attendanceForActiveSessionWasAlreadyHandled;
    	    if(hasActiveSession) {
    	    	// With a running session, it is skipped only if its id is already archived.
    	    	attendanceForActiveSessionWasAlreadyHandled = (lectureRoomAttendanceConfirmationArchive.get(currentSessionId) != null)?true:false;
    	    }
    	    else {
    	        // With no running session, a "YES" setting means nothing to track; "NO" tracks the
    	        // room with sessionID "NA".
    	        attendanceForActiveSessionWasAlreadyHandled = customSettings.get("CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE").equals("YES");
    	    }
    	    
    	    // The session query has no hasEmats column, so a session without the key counts as having none.
    	    boolean activeSessionHasEmats = (currentSessionDict != null && "1".equals(currentSessionDict.get("hasEmats")))?true:false;
    	    
    	    if(!attendanceForActiveSessionWasAlreadyHandled) {
    	    	HashMap<String, Object> siteData = new HashMap<String,Object>();
    	    	siteData.put("roomName", roomName);
    	        
    	    	//calculate when to fire the attendance evaluation
    	        int secondsDelayBeforeHandlingAttendance = Integer.parseInt((customSettings.get("MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION").toString())) * 1000;
    	        
    	        Calendar cal = new GregorianCalendar();
    	        // The base time is now, when the room is first tracked; e.g. 10:42:15 with a 30000
    	        // delay gives 10:42:45.
    	        Date fireDate = cal.getTime();
    	        
    	        long mlsecs = fireDate.getTime();
    	        mlsecs += secondsDelayBeforeHandlingAttendance;
    	        
    	        fireDate = new Date(mlsecs);
    	        siteData.put("fireDate", fireDate);
    	        
    	        // A null or empty id or name is stored as "NA", so readers of the tracking map
    	        // never see null here.
    	        siteData.put("sessionID", ((currentSessionId!=null && currentSessionId.length() != 0)?currentSessionId:"NA"));
    	        siteData.put("sessionName", ((currentSessionName!=null && currentSessionName.length() != 0)?currentSessionName:"NA"));
    	        siteData.put("siteID", customSettings.get("siteID"));
    	        siteData.put("beaconData", customSettings);
    	        // "NA" when there is no session; otherwise "YES" or "NO" from hasEmats.
    	        siteData.put("sessionHasMaterials", (currentSessionId != null && currentSessionId.length()>0)?((activeSessionHasEmats)?"YES":"NO"):"NA");
    	        
    	        // Keyed by room name, so tracking the same room again replaces its entry, fire
    	        // date included.
    	        trackedLectureRooms.put(roomName, siteData);
    	    }
    	}
    }
    
    public void stopMonitoringAllLectureRoomsForAttendance() {
	    trackedLectureRooms.clear();
    }
    
    public void removeFromTracking(String roomName) {
    	trackedLectureRooms.remove(roomName);
    }
    
    /**
     * The room must be tracked and a handler set: the data is read before removal and then passed,
     * with action and fireDate added, to OnAttendanceDenied.
     */
    public void denyAttendanceForLectureRoom(String roomName) {
        HashMap<String, Object> siteData = (HashMap<String, Object>)trackedLectureRooms.get(roomName);
        removeFromTracking(roomName);
        siteData.put("action", "kActionAttendanceDenied");
	    siteData.put("fireDate", new Date());
	    attendanceHandler.OnAttendanceDenied(siteData);
    }
    
    public void confirmAttendanceForLectureRoomWithCustomConfiguration(String roomName, HashMap<String, Object> customConfiguration) {
	    // The configuration must hold both keys, since equals is called on the values returned by
	    // get.
	    boolean shouldSchedule = customConfiguration.get("SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION").equals("YES");
	    boolean confirmOnlyIfdelegateIsStillInRoom = customConfiguration.get("CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM").equals("YES");
        
		    // The handler gets the tracked room's data, as on a denial, with these values under
		    // beaconData.
		    HashMap<String, Object> siteData = (HashMap<String, Object>)trackedLectureRooms.get(roomName);
		    siteData.put("action", "kActionAttendanceConfirmed");
		    attendanceHandler.OnAttendanceConfirmed(siteData);
	        
            HashMap<String, String> currentSessionDict = currentSession(roomName);	
	        // Stored under the session id, the key monitorLectureRoomForAttendanceWithCustomSettings reads.
	        if(currentSessionDict != null) lectureRoomAttendanceConfirmationArchive.put(String.valueOf(currentSessionDict.get("session_id")), String.valueOf(currentSessionDict.get("session_id")));
	        removeFromTracking(roomName);
	        
	    // "YES" posts a local notification whose text comes from ATTENDANCE_ALERT_BODY.
	    if(shouldSchedule) {
	        //Show notification after successful check in
	        Notification notification = new NotificationCompat.Builder(BeaconsHandler.getApplicationContext())
	        		.setSmallIcon(android.R.drawable.ic_dialog_info)
	        		.setContentTitle("Info")
	        		.setContentText(customConfiguration.get("ATTENDANCE_ALERT_BODY").toString())
	        		.build();

	        NotificationManager notificationManager =
	        		  (NotificationManager) BeaconsHandler.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

	        // A fixed id of 0 means each new confirmation notification replaces one still showing.
	        int notificationId = 0;
	        notificationManager.notify(notificationId, notification);
	    }
    }
    
    public void refreshAttendanceStatuses() {
        // Each call compares against the current time, so a room is passed on at the first refresh
        // after its fire date; a fire date equal to now waits for a later call.
        for(String roomName : trackedLectureRooms.keySet()) {
            HashMap<String, Object> roomData = (HashMap<String, Object>)trackedLectureRooms.get(roomName);
            Date fireDate = (Date) roomData.get("fireDate");
            Date currentDate = new Date();
            
            // Rooms whose fire date has passed are passed on for confirmation.
            if(currentDate.after(fireDate)) {
            	confirmAttendanceForLectureRoomWithCustomConfiguration(roomData.get("roomName").toString(), (HashMap<String, Object>) roomData.get("beaconData"));
            }
        }
    }
    
    /**
     * True only when the room name is a key in trackedLectureRooms.
     */
    public boolean isLectureRoomMonitoredForAttendance(String name) {
        return (trackedLectureRooms.get(name) != null);
    }
    
    public void refreshInfoPointPresenceWithCurrentlyVisibleInfoPointRooms(ArrayList<String> inBeaconRange) {
    }
    
    public void refreshLectureRoomPresenceWithCurrentlyVisibleLectureRooms(ArrayList<String> inBeaconRange) {
    }
    
    public void didEnterInfoPointRoomWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
    }
    
    public void didExitInfoPointRoomWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
    }
    
    public void didEnterLectureRoomWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
    }
    
    public void didExitLectureRoomWithCustomSettings(String roomName, HashMap<String, Object> customSettings) {
    }
}
