package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This holds the table and column names and the CREATE statements for the local "edta" SQLite
 * database, plus some prebuilt WHERE fragments for filtering sessions. Constants are grouped by
 * table under a three-letter prefix, and different prefixes may name the same column (for example
 * "name" or "talk_id") in different tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  // Logcat tag
  private static final String DB_LOG = "Database";

  // Database Version
  private static final int DATABASE_VERSION = 1;

  // Database Name
  private static final String DATABASE_NAME = "edta";

  // Table Names
  private static final String TABLE_ATTENDED_SESSIONS = "attended_sessions";
  private static final String TABLE_CATEGORIES = "categories";
  private static final String TABLE_CURRENT_ORDERS = "current_orders";
  private static final String TABLE_EXHIBITORS = "exhibitors";
  private static final String TABLE_LIBRARY_ORDERS = "library_orders";
  private static final String TABLE_MATERIALS = "materials";
  private static final String TABLE_PRESENTATION_Q_AND_A = "presentation_q_and_a";
  private static final String TABLE_RATE_SESSION = "rate_session";
  private static final String TABLE_SPEAKERS = "speakers";
  private static final String TABLE_TALKS = "talks";
  private static final String TABLE_USER = "user";
  private static final String TABLE_VENUES = "venues";
  private static final String TABLE_FOLLOWED_SPEAKERS = "followed_speakers";
  private static final String TABLE_COUNTRIES = "countries";
  private static final String TABLE_MY_TIMELINE = "timeline";
  private static final String TABLE_LIBRARY = "library";
  private static final String TABLE_BEACON_DATA = "beacon_data";
  private static final String TABLE_EARN_E_POINTS = "earn_e_points";
  private static final String TABLE_ORDERS = "orders";
  private static final String TABLE_BOOTHS = "booths";
  private static final String TABLE_FULLY_RATED_SESSIONS = "fully_rated_sessions";
  private static final String TABLE_MY_QUESTIONS = "my_questions";
  private static final String TABLE_SESSIONS = "sessions";


  // Categories Table - Column names
  private static final String CAT_CATEGORY_ID = "category_id";
  private static final String CAT_COLOR = "color";
  private static final String CAT_NAME = "name";
  /**
   * This has the same column name as CAT_CATEGORY_ID. Sessions and categories can therefore be
   * joined on "category_id", though each table needs a qualifier when both are joined.
   */
  private static final String SES_CATEGORY_ID = "category_id";
  /**
   * The constant is named SES_CHAIR, but the column it names in the sessions table is "keywords".
   * Queries must use that column name.
   */
  private static final String SES_CHAIR = "keywords";

  // Venues Table - Column names
  private static final String VEN_VENUE_ID = "venue_id";
  private static final String VEN_NAME = "name";
  private static final String VEN_CAPACITY = "capacity";
  private static final String VEN_COORD_X = "longitude";
  private static final String VEN_COORD_Y = "latitude";
  private static final String VEN_FLOOR = "floor";

  // Speakers Table - Column names
  private static final String SPE_SPEAKER_ID = "speaker_id";
  private static final String SPE_NAME = "name";
  private static final String SPE_LAST_NAME = "last_name";
  private static final String SPE_PICTURE = "picture";
  private static final String SPE_ALLOW_Q_A = "allow_q_a";
  private static final String FSP_NAME = "name";
  private static final String FSP_SPEAKER_ID = "speaker_id";

  // Exhibitors Table - Column names
  private static final String EXH_EXHIBITOR_ID = "exhibitor_id";
  private static final String EXH_DESCRIPTION = "description";
  private static final String EXH_LOGO = "logo";
  private static final String EXH_NAME = "name";
  private static final String EXH_WEBSITE = "website";

  // Talks Table - Column names
  private static final String TLK_TALK_ID = "talk_id";
  private static final String TLK_START_TIME = "start_time";
  private static final String TLK_END_TIME = "end_time";
  private static final String TLK_SESSION_ID = "session_id";
  private static final String TLK_SPEAKER_ID = "speaker_id";
  private static final String TLK_TITLE = "title";
  private static final String TLK_AVAILABLE_AS_EMAT = "available_as_emat";
  private static final String TLK_AVAILABLE_NDT = "available_ndt";
  private static final String TLK_TYPE = "type";
  private static final String TLK_MATERIAL_URL = "material_url";
  private static final String TLK_SLIDE_CODE = "slide_code";
  private static final String TLK_ALLOW_Q_A = "allow_q_a";

  // Materials Table - Column names
  private static final String MAT_MATERIAL_ID = "material_id";
  private static final String MAT_TYPE = "type";
  private static final String MAT_TITLE = "title";
  private static final String MAT_TALK_ID = "talk_id";

  // Rate Session Table - Column names
  private static final String RAS_TALK_ID = "talk_id";
  private static final String RAS_RATING_SPEAKER = "rating_speaker";
  private static final String RAS_RATING_CONTENT = "rating_content";
  private static final String RAS_COMMENT = "comment";
  private static final String RAS_DID_NOT_ATTEND = "did_not_attend";

  // Attended_sessions Table - Column names
  private static final String ASE_ID = "id";
  private static final String ASE_SESSION_ID = "session_id";

  // Fully_rated_sessions Table - Column names
  private static final String FRS_ID = "id";
  private static final String FRS_SESSION_ID = "session_id";

  // My_timeline Table - Column names
  private static final String MYT_TALK_ID = "talk_id";
  private static final String MYT_MY_TIMELINE_ID_ = "my_timeline_id";
  private static final String MYT_START_TIME = "start_time";

  // User Table - Column names
  private static final String USE_DELEGATE_ID = "delegate_id";
  private static final String USE_NAME = "name";
  private static final String USE_LAST_NAME = "last_name";
  private static final String USE_ID_GROUP = "id_group";
  private static final String USE_ID_TITLE = "id_title";
  private static final String USE_ID_DEGREE = "id_degree";
  private static final String USE_DEPT = "dept";
  private static final String USE_INSTITUTION = "institution";
  private static final String USE_ADDRESS1 = "address1";
  private static final String USE_ADDRESS2 = "address2";
  private static final String USE_ZIP = "zip";
  private static final String USE_CITY = "city";
  private static final String USE_STATE = "state";
  private static final String USE_ID_COUNTRY = "id_country";
  private static final String USE_EMAIL = "email";
  private static final String USE_CERTIFICATE = "certificate";
  private static final String USE_BADGE = "badge";
  private static final String USE_ID_PAYMENT = "id_payment";
  private static final String USE_ID_TRANSACTION = "id_transaction";
  private static final String USE_IS_REGISTERED = "is_registered";
  private static final String USE_DATE = "date";
  private static final String USE_RFID = "rfid";
  private static final String USE_VISIT_SHIRE = "visit_shire";
  private static final String USE_VISIT_DKE = "visit_dke";
  private static final String USE_VISIT_DSA = "visit_dsa";
  private static final String USE_IS_ERA_MEMBER = "is_era_member";
  private static final String USE_VISIT_SHS = "visit_shs";
  private static final String USE_VISIT_APP = "visit_app";
  private static final String USE_REG_EMATS = "reg_emats";

  // Countries Table - Column names
  private static final String COU_COUNTRY_ID = "country_id";
  private static final String COU_NAME = "name";
  private static final String COU_AREA = "area";
  private static final String COU_COUNTRY_CODE = "area_code";

  // Library Table - Column names
  private static final String LIB_LIBRARY_ID = "library_id";
  private static final String LIB_TALK_ID = "talk_id";
  private static final String LIB_ORDER_ID = "order_id";

  // Library_orders Table - Column names
  private static final String LOR_LIBRARY_ORDER_ID = "library_order_id";
  private static final String LOR_TALK_ID = "talk_id";

  // Current_orders Table - Column names
  private static final String CUR_ORDER_ID = "order_id";
  private static final String CUR_TALK_ID = "talk_id";

  // Beacon Table - Column names
  private static final String BED_ID = "id";
  private static final String BED_TYPE = "type";
  private static final String BED_SESSIONNAME = "sessionname";
  private static final String BED_SITEID = "siteid";
  private static final String BED_CATEGORYNAME = "categoryname";
  private static final String BED_BEACONNAME = "beaconname";
  private static final String BED_DISTANCE = "distance";
  private static final String BED_USERPARTYID = "userpartyid";
  private static final String BED_USERFIRSTNAME = "userfirstname";
  private static final String BED_USERLASTNAME = "userlastname";
  private static final String BED_USEREVENTUNIQUEID = "usereventuniqueid";
  private static final String BED_USEREMAIL = "useremail";
  /**
   * This is the only mixed-case column name. SQLite matches column names case-insensitively, but
   * Cursor.getColumnIndex compares strings, so reads should use this exact constant.
   */
  private static final String BED_ROOMNAME = "roomName";
  private static final String BED_SITENAME = "sitename";
  private static final String BED_FIREDATE = "firedate";
  private static final String BED_SESSIONID = "sessionid";
  private static final String BED_SESSIONHASMATERIALS = "sessionhasmaterials";
  private static final String BED_ACTION = "action";
  private static final String BED_ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION = "alert_on_info_point_category_enrty_action";
  private static final String BED_ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY = "alert_on_info_point_category_enrty_body";
  private static final String BED_ATTENDANCE_ALERT_ACTION = "attendance_alert_action";
  private static final String BED_ATTENDANCE_ALERT_BODY = "attendance_alert_body";
  private static final String BED_CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE = "check_attendance_only_on_presentation_active";
  private static final String BED_CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM = "confirm_attendance_only_if_delegate_is_still_in_room";
  private static final String BED_ENABLE_BEACONS_FOR_UNREGISTERED_USER = "enable_beacons_for_unregistered_user";
  private static final String BED_LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE = "log_lectureroom_presence_only_on_presentation_active";
  /**
   * These two constants have no BED_ prefix, but they are columns of the beacon data table, used
   * in CREATE_TABLE_BEACON_DATA.
   */
  private static final String LOW_PASS_ALPHA = "low_pass_alpha";
  private static final String LOW_PASS_MAX_DISTANCE = "low_pass_max_distance";
  private static final String BED_MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN = "minimum_seconds_before_alerting_info_point_again";
  private static final String BED_MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION = "minimum_seconds_for_attendance_confirmation";
  private static final String BED_SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION = "should_schedule_local_push_notification_for_attendance_confirmation";
  private static final String BED_SHOW_INFO_POINT_ALERTS = "show_info_point_alerts";

  // Booths Table - Column names
  private static final String BOO_BOOTH_ID = "booth_id";
  private static final String BOO_COORD_X = "coord_x";
  private static final String BOO_COORD_Y = "coord_y";
  private static final String BOO_NAME = "name";
  private static final String BOO_EXHIBITOR_ID = "exhibitor_id";

  // Earn ePoints Table - Column names
  private static final String EEP_ID = "id";
  private static final String EEP_SLUG = "slug";
  private static final String EEP_POINTS = "points";
  private static final String EEP_TITLE = "title";
  private static final String EEP_DONE = "done";

  // Orders Table - Column names
  private static final String ORD_ORDER_ID = "order_id";
  private static final String ORD_TALK_ID = "talk_id";
  private static final String ORD_ORDER_DATE = "order_date";
  private static final String ORD_CONFIRMED = "confirmed";

  // My_questions Table - Column names
  private static final String MYQ_PRESENTATION_ID = "presentation_id";
  private static final String MYQ_START_TIME = "start_time";
  private static final String MYQ_END_TIME = "end_time";
  private static final String MYQ_TITLE = "title";
  private static final String MYQ_OPT_QA = "opt_q_a";
  private static final String MYQ_AVAILABLE = "available";
  private static final String MYQ_SPEAKER_ID = "speaker_id";
  private static final String MYQ_SPEAKER_NAME = "speaker_name";

  // Presentation Q and A Table - Column names
  private static final String PQA_ID = "id";
  private static final String PQA_USER_ID = "user_id";
  private static final String PQA_PRESENTATION_ID = "presentation_id";
  private static final String PQA_SUBJECT = "subject";
  private static final String PQA_CONTENT = "content";
  private static final String PQA_READ = "read";
  private static final String PQA_SENT = "sent";
  private static final String PQA_TRASHED = "trashed";
  private static final String PQA_USER_FIRST_NAME = "user_first_name";
  private static final String PQA_USER_LAST_NAME = "user_last_name";

  // Sessions Table - Column names
  private static final String SES_SESSION_ID = "session_id";
  private static final String SES_VENUE_ID = "venue_id";
  private static final String SES_START_TIME = "start_time";
  private static final String SES_END_TIME = "end_time";
  private static final String SES_NAME = "name";
  private static final String SES_CATEGORY = "category";
  private static final String SES_LINK = "link";
  private static final String SES_TYPE = "type";
  private static final String SES_DAY = "day";

  // Sessions Table Create Statement
  private static final String CREATE_TABLE_SESSIONS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_SESSIONS + "(" + SES_SESSION_ID + " INTEGER PRIMARY KEY,"
      + SES_VENUE_ID + " INTEGER," + SES_START_TIME + " DATETIME," + SES_END_TIME
      + " DATETIME," + SES_NAME + " TEXT," + SES_CHAIR + " TEXT," + SES_CATEGORY + " TEXT,"
      + SES_CATEGORY_ID + " INTEGER," + SES_LINK + " TEXT," + SES_TYPE + " TEXT,"
      + SES_DAY + " TEXT" + ")";

  // Beacon data Table Create Statement
  private static final String CREATE_TABLE_BEACON_DATA = "CREATE TABLE IF NOT EXISTS "
      + TABLE_BEACON_DATA + "(" + BED_ID + " INTEGER PRIMARY KEY,"
      + BED_ACTION + " TEXT," + BED_ALERT_ON_INFO_POINT_CATEGORY_ENRTY_ACTION + " TEXT," + BED_ALERT_ON_INFO_POINT_CATEGORY_ENRTY_BODY
      + " TEXT," + BED_ATTENDANCE_ALERT_ACTION + " TEXT," + BED_ATTENDANCE_ALERT_BODY + " TEXT,"
      + BED_CHECK_ATTENDANCE_ONLY_ON_PRESENTATION_ACTIVE + " TEXT," + BED_CONFIRM_ATTENDANCE_ONLY_IF_DELEGATE_IS_STILL_IN_ROOM + " TEXT,"
      + BED_ENABLE_BEACONS_FOR_UNREGISTERED_USER + " TEXT," + BED_LOG_LECTUREROOM_PRESENCE_ONLY_ON_PRESENTATION_ACTIVE + " TEXT,"
      + LOW_PASS_ALPHA + " TEXT," + LOW_PASS_MAX_DISTANCE
      + " TEXT," + BED_MINIMUM_SECONDS_BEFORE_ALERTING_INFO_POINT_AGAIN + " TEXT," + BED_MINIMUM_SECONDS_FOR_ATTENDANCE_CONFIRMATION + " TEXT,"
      + BED_SHOULD_SCHEDULE_LOCAL_PUSH_NOTIFICATION_FOR_ATTENDANCE_CONFIRMATION + " TEXT," + BED_SHOW_INFO_POINT_ALERTS + " TEXT," + BED_TYPE
      + " TEXT," + BED_BEACONNAME + " TEXT,"
      + BED_CATEGORYNAME + " TEXT,"
      + BED_DISTANCE + " TEXT," + BED_SITEID + " TEXT,"
      + BED_SITENAME + " TEXT," + BED_FIREDATE + " TEXT,"
      + BED_ROOMNAME + " TEXT,"
      + BED_SESSIONHASMATERIALS + " TEXT,"
      + BED_SESSIONID + " TEXT,"
      + BED_SESSIONNAME + " TEXT,"
      + BED_USEREMAIL + " TEXT,"
      + BED_USERPARTYID + " TEXT,"
      + BED_USERFIRSTNAME + " TEXT,"
      + BED_USERLASTNAME + " TEXT,"
      + BED_USEREVENTUNIQUEID + " TEXT"
      + ")";

  // Talks Table Create Statement
  private static final String CREATE_TABLE_TALKS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_TALKS + "(" + TLK_TALK_ID + " INTEGER PRIMARY KEY,"
      + TLK_START_TIME + " DATETIME," + TLK_END_TIME + " DATETIME," + TLK_SPEAKER_ID + " INTEGER,"
      + TLK_SESSION_ID + " INTEGER," + TLK_TITLE + " TEXT," + TLK_AVAILABLE_AS_EMAT + " INTEGER,"
      + TLK_AVAILABLE_NDT + " INTEGER," + TLK_TYPE + " TEXT,"
      + TLK_MATERIAL_URL + " INTEGER," + TLK_SLIDE_CODE + " TEXT," + TLK_ALLOW_Q_A + " INTEGER" + ")";

  // Venues Table Create Statement
  private static final String CREATE_TABLE_VENUES = "CREATE TABLE IF NOT EXISTS "
      + TABLE_VENUES + "(" + VEN_VENUE_ID + " INTEGER PRIMARY KEY,"
      + VEN_NAME + " TEXT," + VEN_CAPACITY + " TEXT," + VEN_COORD_X + " TEXT,"
      + VEN_COORD_Y + " TEXT," + VEN_FLOOR + " TEXT" + ")";

  // Speakers Table Create Statement
  private static final String CREATE_TABLE_SPEAKERS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_SPEAKERS + "(" + SPE_SPEAKER_ID + " INTEGER PRIMARY KEY,"
      + SPE_NAME + " TEXT," + SPE_LAST_NAME + " TEXT," + SPE_PICTURE + " TEXT,"
      + SPE_ALLOW_Q_A + " INTEGER" + ")";

  // Exhibitors Table Create Statement
  private static final String CREATE_TABLE_EXHIBITORS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_EXHIBITORS + "(" + EXH_EXHIBITOR_ID + " INTEGER PRIMARY KEY,"
      + EXH_DESCRIPTION + " TEXT," + EXH_LOGO + " TEXT," + EXH_NAME + " TEXT,"
      + EXH_WEBSITE + " TEXT" + ")";

  // Material Table Create Statement
  private static final String CREATE_TABLE_MATERIALS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_MATERIALS + "(" + MAT_MATERIAL_ID + " INTEGER PRIMARY KEY,"
      + MAT_TYPE + " INTEGER," + MAT_TITLE + " TEXT," + MAT_TALK_ID + " INTEGER" + ")";

  // User Table Create Statement
  private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
      + TABLE_USER + "(" + USE_DELEGATE_ID + " INTEGER PRIMARY KEY,"
      + USE_NAME + " TEXT," + USE_LAST_NAME + " TEXT," + USE_ID_GROUP + " INTEGER,"
      + USE_ID_TITLE + " INTEGER," + USE_ID_DEGREE + " INTEGER," + USE_DEPT + " TEXT,"
      + USE_INSTITUTION + " TEXT," + USE_ADDRESS1 + " TEXT,"
      + USE_ADDRESS2 + " TEXT," + USE_ZIP + " TEXT," + USE_CITY + " TEXT," + USE_STATE + " TEXT,"
      + USE_ID_COUNTRY + " INTEGER," + USE_EMAIL + " TEXT," + USE_CERTIFICATE + " TEXT,"
      + USE_BADGE + " INTEGER," + USE_ID_PAYMENT + " INTEGER," + USE_ID_TRANSACTION + " TEXT,"
      + USE_IS_REGISTERED + " INTEGER," + USE_DATE + " TEXT," + USE_RFID + " TEXT,"
      + USE_VISIT_SHIRE + " INTEGER," + USE_VISIT_DKE + " INTEGER," + USE_VISIT_DSA + " INTEGER,"
      + USE_IS_ERA_MEMBER + " INTEGER," + USE_VISIT_SHS + " INTEGER," + USE_VISIT_APP + " INTEGER,"
      + USE_REG_EMATS + " INTEGER" + ")";

  // My Q and A Table Create Statement
  private static final String CREATE_TABLE_MY_QUESTIONS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_MY_QUESTIONS + "(" + MYQ_PRESENTATION_ID + " INTEGER PRIMARY KEY,"
      + MYQ_START_TIME + " TEXT," + MYQ_END_TIME + " TEXT," + MYQ_TITLE + " TEXT,"
      + MYQ_OPT_QA + " INTEGER," + MYQ_AVAILABLE + " INTEGER,"
      + MYQ_SPEAKER_ID + " INTEGER," + MYQ_SPEAKER_NAME + " TEXT" + ")";

  // Categories Table Create Statement
  private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE IF NOT EXISTS "
      + TABLE_CATEGORIES + "(" + CAT_CATEGORY_ID + " INTEGER PRIMARY KEY,"
      + CAT_COLOR + " TEXT," + CAT_NAME + " TEXT" + ")";

  // Rate Session Table Create Statement
  private static final String CREATE_TABLE_RATE_SESSION = "CREATE TABLE IF NOT EXISTS "
      + TABLE_RATE_SESSION + "(" + RAS_TALK_ID + " INTEGER PRIMARY KEY,"
      + RAS_RATING_SPEAKER + " TEXT," + RAS_RATING_CONTENT + " TEXT," + RAS_COMMENT
      + " TEXT," + RAS_DID_NOT_ATTEND + " TEXT" + ")";

  // Attended_sessions Table Create Statement
  private static final String CREATE_TABLE_ATTENDED_SESSIONS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_ATTENDED_SESSIONS + "(" + ASE_ID + " INTEGER PRIMARY KEY,"
      + ASE_SESSION_ID + " INTEGER" + ")";

  // Fully_rated_sessions Table Create Statement
  private static final String CREATE_TABLE_FULLY_RATED_SESSIONS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_FULLY_RATED_SESSIONS + "(" + FRS_ID + " INTEGER PRIMARY KEY,"
      + FRS_SESSION_ID + " INTEGER" + ")";

  // Presentation Q and A Table Create Statement
  private static String CREATE_TABLE_PRESENTATION_Q_AND_A = "CREATE TABLE IF NOT EXISTS "
      + TABLE_PRESENTATION_Q_AND_A + "(" + PQA_ID + " INTEGER PRIMARY KEY,"
      + PQA_USER_ID + " INTEGER," + PQA_PRESENTATION_ID + " INTEGER," + PQA_SUBJECT
      + " TEXT," + PQA_CONTENT + " TEXT," + PQA_READ + " INTEGER," + PQA_SENT
      + " INTEGER," + PQA_TRASHED + " INTEGER," + PQA_USER_FIRST_NAME + " TEXT,"
      + PQA_USER_LAST_NAME + " TEXT" + ")";

  // Followed_speakers Table Create Statement
  private static final String CREATE_TABLE_FOLLOWED_SPEAKERS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_FOLLOWED_SPEAKERS + "(" + FSP_SPEAKER_ID + " INTEGER PRIMARY KEY,"
      + FSP_NAME + " TEXT" + ")";

  // Countries Table Create Statement
  private static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE IF NOT EXISTS "
      + TABLE_COUNTRIES + "(" + COU_COUNTRY_ID + " INTEGER PRIMARY KEY,"
      + COU_NAME + " TEXT," + COU_AREA + " TEXT," + COU_COUNTRY_CODE + " TEXT" + ")";

  // My_timeline Table Create Statement
  private static final String CREATE_TABLE_MY_TIMELINE = "CREATE TABLE IF NOT EXISTS "
      + TABLE_MY_TIMELINE + "(" + MYT_MY_TIMELINE_ID_ + " INTEGER PRIMARY KEY,"
      + MYT_TALK_ID + " INTEGER," + MYT_START_TIME + " DATETIME"
      + ")";

  // Library Table Create Statement
  private static final String CREATE_TABLE_LIBRARY = "CREATE TABLE IF NOT EXISTS "
      + TABLE_LIBRARY + "(" + LIB_LIBRARY_ID + " INTEGER PRIMARY KEY,"
      + LIB_ORDER_ID + " INTEGER," + LIB_TALK_ID + " INTEGER" + ")";

  // Library_orders Table Create Statement
  private static final String CREATE_TABLE_LIBRARY_ORDERS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_LIBRARY_ORDERS + "(" + LOR_LIBRARY_ORDER_ID + " INTEGER PRIMARY KEY,"
      + LOR_TALK_ID + " INTEGER" + ")";

  // Current_orders Table Create Statement
  private static final String CREATE_TABLE_CURRENT_ORDERS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_CURRENT_ORDERS + "(" + CUR_ORDER_ID + " INTEGER PRIMARY KEY,"
      + CUR_TALK_ID + " INTEGER" + ")";

  // Earn ePoints Table Create Statement
  private static final String CREATE_TABLE_EARN_E_POINTS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_EARN_E_POINTS + "(" + EEP_ID + " INTEGER PRIMARY KEY,"
      + EEP_SLUG + " TEXT," + EEP_TITLE + " TEXT," + EEP_POINTS + " TEXT," + EEP_DONE + " TEXT"
      + ")";

  // Booths Table Create Statement
  private static final String CREATE_TABLE_BOOTHS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_BOOTHS + "(" + BOO_BOOTH_ID + " INTEGER PRIMARY KEY,"
      + BOO_COORD_X + " TEXT," + BOO_COORD_Y + " TEXT," + BOO_EXHIBITOR_ID + " TEXT,"
      + BOO_NAME + " TEXT" + ")";

  // Orders Table Create Statement
  private static final String CREATE_TABLE_ORDERS = "CREATE TABLE IF NOT EXISTS "
      + TABLE_ORDERS + "(" + ORD_ORDER_ID + " INTEGER PRIMARY KEY, " + ORD_TALK_ID + " INTEGER"
      + ", " + ORD_ORDER_DATE + " TEXT, " + ORD_CONFIRMED + " INTEGER" + ")";

  /**
   * This field is not used in the shown code.
   */
  private int sess_id;

  // Day filters on the start time, one per conference day
  private String filterD1 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = '" + AppPreferences.getDay1() + "'";
  private String filterD2 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = '" + AppPreferences.getDay2() + "'";
  private String filterD3 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = '" + AppPreferences.getDay3() + "'";
  private String filterD4 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = '" + AppPreferences.getDay4() + "'";

  // Session type filters
  private String itemLecture  = " " + SES_TYPE +" = 'oral'  AND (" + SES_LINK + " != '' OR " + SES_LINK + " != 'null')";
  /**
   * This matches on the numeric category id, not on session type or name. It depends on the id
   * that the categories data assigns.
   */
  private String itemSymposium = " " + SES_CATEGORY_ID + " = 9";
  private String itemPoster = " " + SES_TYPE + " = 'poster'";

  /**
   * This runs as a field initializer, so it executes after the SQLiteOpenHelper constructor
   * returns but before the rest of the constructor body. Creating a helper therefore opens or
   * creates the "edta" file at once, and calls onCreate or onUpgrade at that point if they are
   * due. Any field this call relies on must be declared above it, because initializers run in
   * source order.
   */
  public SQLiteDatabase db = getWritableDatabase();

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * This executes no statement. A brand-new database file therefore starts with no tables, even
   * though every CREATE string below is defined.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {}

  /**
   * This is called only when DATABASE_VERSION is higher than the version stored in the file. It
   * does nothing, so raising the version changes no existing tables.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
