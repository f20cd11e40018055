/*
 * Plain data holder for one record keyed by beacon, with an int id and thirty-one text fields. The
 * text fields hold alert texts, attendance and info-point settings, low_pass and minimum-seconds
 * settings, the site, room and session involved, and the user's identity. The class has no
 * behaviour beyond two constructors and one getter and setter per field. One constructor leaves
 * every field unset and the other assigns all of them at once. Every value except id is kept as a
 * String, so flags and numbers must be parsed by whoever reads them, and a field that was never
 * set comes back as null.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class BeaconData
{

    /**
     * This is the only numeric field, and the no-argument constructor leaves it at 0, which cannot
     * be told apart from a real id of 0.
     */
    private int id;
    private String usereventuniqueid;
    private String action;
    /**
     * The spelling enrty is used the same way in this field, its getter, its setter and the
     * constructor parameter, so all four must change together if any one is renamed.
     */
    private String alert_on_info_point_category_enrty_action;
    private String alert_on_info_point_category_enrty_body;
    private String attendance_alert_action;
    private String attendance_alert_body;
    /**
     * These switch-like settings are stored as text rather than boolean, so any true or false
     * meaning depends on how the reader interprets the string; an unset one stays null.
     */
    private String check_attendance_only_on_presentation_active;
    private String confirm_attendance_only_if_delegate_is_still_in_room;
    private String enable_beacons_for_unregistered_user;
    private String log_lectureroom_presence_only_on_presentation_active;
    /**
     * Held as text; converting it to a number is left to the reader, which also has to deal with a
     * null or non-numeric value.
     */
    private String low_pass_alpha;
    private String low_pass_max_distance;
    /**
     * Second counts are likewise kept as text, not int or long, so a value such as "30" must be
     * parsed before it can be compared with a measured duration.
     */
    private String minimum_seconds_before_alerting_info_point_again;
    private String minimum_seconds_for_attendance_confirmation;
    private String should_schedule_local_push_notification_for_attendance_confirmation;
    private String show_info_point_alerts;
    /**
     * From here on the fields describe the record itself; type, names, distance and fire date are
     * plain strings with no format enforced.
     */
    private String type;
    private String beaconname;
    private String categoryname;
    /**
     * Distance is a String, and no unit or number format is fixed by this class.
     */
    private String distance;
    private String siteid;
    private String sitename;
    /**
     * Fire date is stored as given; no date parsing or validation happens here.
     */
    private String firedate;
    private String roomName;
    /**
     * Stored as a string, not a boolean, like the setting values above.
     */
    private String sessionhasmaterials;
    private String sessionid;
    private String sessionname;
    /**
     * These user identity fields are free text and are never checked against each other.
     */
    private String useremail;
    private String userpartyid;
    private String userfirstname;
    private String userlastname;

    /**
     * Leaves id at 0 and every String field null until setters run.
     */
    public BeaconData() {}

    /**
     * The parameter order does not follow the field order.
     * log_lectureroom_presence_only_on_presentation_active comes first and id second. The
     * remaining thirty parameters then follow field order from usereventuniqueid, skipping
     * log_lectureroom_presence_only_on_presentation_active. Because all but one of the parameters
     * are Strings, passing two of them in the wrong order still compiles and quietly stores values
     * in the wrong fields.
     */
    public BeaconData(String _log_lectureroom_presence_only_on_presentation_active, int _id, String _usereventuniqueid, String _action, String _alert_on_info_point_category_enrty_action, String _alert_on_info_point_category_enrty_body, String _attendance_alert_action, String _attendance_alert_body, String _check_attendance_only_on_presentation_active,
                      String _confirm_attendance_only_if_delegate_is_still_in_room, String _enable_beacons_for_unregistered_user, String _low_pass_alpha, String _low_pass_max_distance, String _minimum_seconds_before_alerting_info_point_again,
                      String _minimum_seconds_for_attendance_confirmation, String _should_schedule_local_push_notification_for_attendance_confirmation, String _show_info_point_alerts, String _type, String _beaconname, String _categoryname, String _distance, String _siteid, String _sitename, String _firedate, String _roomName,
                      String _sessionhasmaterials, String _sessionid, String _sessionname, String _useremail, String _userpartyid, String _userfirstname, String _userlastname)
    {
        // References are assigned as given, with no trimming or null checks, so null arguments
        // produce null fields.
        this.log_lectureroom_presence_only_on_presentation_active = _log_lectureroom_presence_only_on_presentation_active;
        this.id = _id;
        this.usereventuniqueid = _usereventuniqueid;
        this.action = _action;
        this.alert_on_info_point_category_enrty_action = _alert_on_info_point_category_enrty_action;
        this.alert_on_info_point_category_enrty_body = _alert_on_info_point_category_enrty_body;
        this.attendance_alert_action = _attendance_alert_action;
        this.attendance_alert_body = _attendance_alert_body;
        this.check_attendance_only_on_presentation_active = _check_attendance_only_on_presentation_active;
        this.confirm_attendance_only_if_delegate_is_still_in_room = _confirm_attendance_only_if_delegate_is_still_in_room;
        this.enable_beacons_for_unregistered_user = _enable_beacons_for_unregistered_user;
        this.low_pass_alpha = _low_pass_alpha;
        this.low_pass_max_distance = _low_pass_max_distance;
        this.minimum_seconds_before_alerting_info_point_again = _minimum_seconds_before_alerting_info_point_again;
        this.minimum_seconds_for_attendance_confirmation = _minimum_seconds_for_attendance_confirmation;
        this.should_schedule_local_push_notification_for_attendance_confirmation = _should_schedule_local_push_notification_for_attendance_confirmation;
        this.show_info_point_alerts = _show_info_point_alerts;
        this.type = _type;
        this.beaconname = _beaconname;
        this.categoryname = _categoryname;
        this.distance = _distance;
        this.siteid = _siteid;
        this.sitename = _sitename;
        this.firedate = _firedate;
        this.roomName = _roomName;
        this.sessionhasmaterials = _sessionhasmaterials;
        this.sessionid = _sessionid;
        this.sessionname = _sessionname;
        this.useremail = _useremail;
        this.userpartyid = _userpartyid;
        this.userfirstname = _userfirstname;
        this.userlastname = _userlastname;
    }

    /**
     * This pair sits out of field order but works like every other pair: the getter returns the
     * stored reference and the setter replaces it.
     */
    public String getCheck_attendance_only_on_presentation_active() {
        return check_attendance_only_on_presentation_active;
    }

    /**
     * Setters do no validation; null or empty text is stored as it is and the getter returns it
     * unchanged.
     */
    public void setCheck_attendance_only_on_presentation_active(String check_attendance_only_on_presentation_active) {
        this.check_attendance_only_on_presentation_active = check_attendance_only_on_presentation_active;
    }

    /**
     * The id accessors are the only ones that use int, and setting the id touches no other field.
     */
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getAlert_on_info_point_category_enrty_action()
    {
        return alert_on_info_point_category_enrty_action;
    }

    public void setAlert_on_info_point_category_enrty_action(String alert_on_info_point_category_enrty_action)
    {
        this.alert_on_info_point_category_enrty_action = alert_on_info_point_category_enrty_action;
    }

    public String getAlert_on_info_point_category_enrty_body()
    {
        return alert_on_info_point_category_enrty_body;
    }

    public void setAlert_on_info_point_category_enrty_body(String alert_on_info_point_category_enrty_body)
    {
        this.alert_on_info_point_category_enrty_body = alert_on_info_point_category_enrty_body;
    }

    public String getAttendance_alert_action()
    {
        return attendance_alert_action;
    }

    public void setAttendance_alert_action(String attendance_alert_action)
    {
        this.attendance_alert_action = attendance_alert_action;
    }

    public String getAttendance_alert_body()
    {
        return attendance_alert_body;
    }

    public void setAttendance_alert_body(String attendance_alert_body)
    {
        this.attendance_alert_body = attendance_alert_body;
    }

    public String getConfirm_attendance_only_if_delegate_is_still_in_room()
    {
        return confirm_attendance_only_if_delegate_is_still_in_room;
    }

    public void setConfirm_attendance_only_if_delegate_is_still_in_room(String confirm_attendance_only_if_delegate_is_still_in_room)
    {
        this.confirm_attendance_only_if_delegate_is_still_in_room = confirm_attendance_only_if_delegate_is_still_in_room;
    }

    public String getEnable_beacons_for_unregistered_user()
    {
        return enable_beacons_for_unregistered_user;
    }

    public void setEnable_beacons_for_unregistered_user(String enable_beacons_for_unregistered_user)
    {
        this.enable_beacons_for_unregistered_user = enable_beacons_for_unregistered_user;
    }

    public String getLog_lectureroom_presence_only_on_presentation_active()
    {
        return log_lectureroom_presence_only_on_presentation_active;
    }

    public void setLog_lectureroom_presence_only_on_presentation_active(String log_lectureroom_presence_only_on_presentation_active)
    {
        this.log_lectureroom_presence_only_on_presentation_active = log_lectureroom_presence_only_on_presentation_active;
    }

    /**
     * Returns the raw text, so a stored "0.5" stays a String and must be turned into a number, for
     * example with Float.parseFloat, by the caller.
     */
    public String getLow_pass_alpha()
    {
        return low_pass_alpha;
    }

    public void setLow_pass_alpha(String low_pass_alpha)
    {
        this.low_pass_alpha = low_pass_alpha;
    }

    public String getLow_pass_max_distance()
    {
        return low_pass_max_distance;
    }

    public void setLow_pass_max_distance(String low_pass_max_distance)
    {
        this.low_pass_max_distance = low_pass_max_distance;
    }

    public String getMinimum_seconds_before_alerting_info_point_again()
    {
        return minimum_seconds_before_alerting_info_point_again;
    }

    public void setMinimum_seconds_before_alerting_info_point_again(String minimum_seconds_before_alerting_info_point_again)
    {
        this.minimum_seconds_before_alerting_info_point_again = minimum_seconds_before_alerting_info_point_again;
    }

    /**
     * Returns text, so a value such as "30" needs Integer.parseInt before it can be compared with
     * an elapsed number of seconds.
     */
    public String getMinimum_seconds_for_attendance_confirmation()
    {
        return minimum_seconds_for_attendance_confirmation;
    }

    public void setMinimum_seconds_for_attendance_confirmation(String minimum_seconds_for_attendance_confirmation)
    {
        this.minimum_seconds_for_attendance_confirmation = minimum_seconds_for_attendance_confirmation;
    }

    public String getShould_schedule_local_push_notification_for_attendance_confirmation()
    {
        return should_schedule_local_push_notification_for_attendance_confirmation;
    }

    public void setShould_schedule_local_push_notification_for_attendance_confirmation(String should_schedule_local_push_notification_for_attendance_confirmation)
    {
        this.should_schedule_local_push_notification_for_attendance_confirmation = should_schedule_local_push_notification_for_attendance_confirmation;
    }

    public String getShow_info_point_alerts()
    {
        return show_info_point_alerts;
    }

    public void setShow_info_point_alerts(String show_info_point_alerts)
    {
        this.show_info_point_alerts = show_info_point_alerts;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBeaconname() {
        return beaconname;
    }

    public void setBeaconname(String beaconname) {
        this.beaconname = beaconname;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    /**
     * Returns the distance exactly as it was stored; no conversion or rounding is applied.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    /**
     * Returns the fire date text exactly as it was stored.
     */
    public String getFiredate() {
        return firedate;
    }

    public void setFiredate(String firedate) {
        this.firedate = firedate;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSessionhasmaterials() {
        return sessionhasmaterials;
    }

    public void setSessionhasmaterials(String sessionhasmaterials) {
        this.sessionhasmaterials = sessionhasmaterials;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionname() {
        return sessionname;
    }

    public void setSessionname(String sessionname) {
        this.sessionname = sessionname;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getUserpartyid() {
        return userpartyid;
    }

    public void setUserpartyid(String userpartyid) {
        this.userpartyid = userpartyid;
    }

    public String getUserfirstname() {
        return userfirstname;
    }

    public void setUserfirstname(String userfirstname) {
        this.userfirstname = userfirstname;
    }

    public String getUserlastname() {
        return userlastname;
    }

    public void setUserlastname(String userlastname) {
        this.userlastname = userlastname;
    }

    /**
     * The usereventuniqueid accessors come last, out of field order, and like the others they copy
     * the reference straight through.
     */
    public String getUsereventuniqueid() {
        return usereventuniqueid;
    }

    public void setUsereventuniqueid(String usereventuniqueid) {
        this.usereventuniqueid = usereventuniqueid;
    }
}
