/*
 * Callback interface that beacon code uses to hand out events, each with a map of alert data; in
 * the shown code AttendanceMonitor calls only OnAttendanceConfirmed and OnAttendanceDenied.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

import java.util.HashMap;

public interface AttendanceHandler {
    public void OnAttendanceConfirmed(HashMap<String,Object> alertData);
    public void OnAttendanceDenied(HashMap<String,Object>  alertData);
    public void OnInfoPointEnter(HashMap<String,Object>  alertData); 
    public void OnInfoPointExit(HashMap<String,Object>  alertData); 
    public void OnLectureRoomEnter(HashMap<String,Object>  alertData); 
    public void OnLectureRoomExit(HashMap<String,Object>  alertData);
}
