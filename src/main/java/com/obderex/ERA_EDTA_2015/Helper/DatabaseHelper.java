/*
 * Stores a local SQLite copy of a conference programme (sessions, talks, speakers, venues,
 * categories, booths, exhibitors, countries) alongside the delegate's own data (timeline, orders,
 * library, ratings, questions, attended sessions, beacon data), all in one SQLiteOpenHelper
 * subclass. Server lists come in through the reload and insert methods. Most of these drop and
 * recreate a table, then insert every element with one compiled statement from createInsert inside
 * a transaction. Readers turn cursors back into model objects, and the filter methods build WHERE
 * clauses from choices kept in AppPreferences. Every method uses the single public db handle
 * opened when the object is built, and many of them close it when done, so afterwards that
 * instance cannot query again unless isTableExisting(name, true) reopens the handle.
 * reloadSessions and resetAllTimes finish with saveDays, which writes the congress days back to
 * AppPreferences for the day filters to bind.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.BeaconData;
import com.obderex.ERA_EDTA_2015.Model.Booths;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Countries;
import com.obderex.ERA_EDTA_2015.Model.CurrentRating;
import com.obderex.ERA_EDTA_2015.Model.EarnEPoints;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.FollowedSpeakers;
import com.obderex.ERA_EDTA_2015.Model.Library;
import com.obderex.ERA_EDTA_2015.Model.Materials;
import com.obderex.ERA_EDTA_2015.Model.MyQuestions;
import com.obderex.ERA_EDTA_2015.Model.MyTimeline;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.PresentationQandA;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.User;
import com.obderex.ERA_EDTA_2015.Model.Venues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds both the schema (onCreate, the create* helpers and the drop-and-recreate reloads) and
 * every query. A column rename therefore has to be made in the name constant, in the literal
 * CREATE strings of the reload and create* methods, and in the getColumnIndex names the readers
 * use.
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
  /**
   * Table names. Most methods repeat these names as literal strings rather than using the
   * constants, so a table rename has to change both the constant and every literal.
   */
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
  /**
   * The my-timeline table is stored under the plain name "timeline", which is the literal used by
   * the timeline readers, addToTimeline, deleteFromMyTimeline and deleteMyTimeline.
   */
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
   * Sessions columns declared under the categories heading. SES_CATEGORY_ID has the same text as
   * CAT_CATEGORY_ID, so a session's category_id joins by value to a categories row, and the filter
   * methods compare it against the ids stored in the category preference.
   */
  private static final String SES_CATEGORY_ID = "category_id";
  /**
   * SES_CHAIR names the "keywords" column. Readers copy that column into setChair, except
   * getPosterSessions, which copies it into setKeywords; reloadSessions fills it from getChair.
   */
  private static final String SES_CHAIR = "keywords";

  // Venues Table - Column names
  private static final String VEN_VENUE_ID = "venue_id";
  private static final String VEN_NAME = "name";
  private static final String VEN_CAPACITY = "capacity";
  /**
   * Longitude is written from getCoordX and latitude from getCoordY, and the readers map them back
   * the same way. Both are stored as TEXT, so any numeric use needs parsing by the caller.
   */
  private static final String VEN_COORD_X = "longitude";
  private static final String VEN_COORD_Y = "latitude";
  private static final String VEN_FLOOR = "floor";

  // Speakers Table - Column names
  private static final String SPE_SPEAKER_ID = "speaker_id";
  private static final String SPE_NAME = "name";
  private static final String SPE_LAST_NAME = "last_name";
  private static final String SPE_PICTURE = "picture";
  private static final String SPE_ALLOW_Q_A = "allow_q_a";
  /**
   * The followed-speakers table reuses the speakers column names, so a row can be built from a
   * speaker's id and name without renaming anything.
   */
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
  /**
   * These flags are INTEGER columns. getPresentationsCount counts a talk as available only when
   * the value is exactly 1, getFilterMaterials selects available_as_emat = 1, and getTalksForQandA
   * accepts any allow_q_a above 0.
   */
  private static final String TLK_AVAILABLE_AS_EMAT = "available_as_emat";
  private static final String TLK_AVAILABLE_NDT = "available_ndt";
  private static final String TLK_TYPE = "type";
  /**
   * material_url is declared INTEGER but read in two ways: getTalksByCurrentSession,
   * getTalksBySession, getTalksBySpeaker and getThatTalk pass it as a string to setWebcast_code,
   * while getAllTalks passes it as an int to setShire_interest.
   */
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
  /**
   * my_timeline_id is an INTEGER PRIMARY KEY that addToTimeline never sets, so each timeline entry
   * gets the next rowid. One talk can appear more than once if it is added twice.
   */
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
  /**
   * The country code lives in a column called area_code. reloadCountries fills it from getCode and
   * getThatCountryCode reads it by country name; getAllCountries does not read it.
   */
  private static final String COU_COUNTRY_CODE = "area_code";

  // Library Table - Column names
  private static final String LIB_LIBRARY_ID = "library_id";
  /**
   * library_id is left to SQLite by addToLibrary. order_id links an entry to its order, and
   * getTheLibrary sorts on it in descending order.
   */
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
   * The beacon room column is written in mixed case. SQLite matches column names without regard to
   * case, so "roomName" and "roomname" refer to the same column.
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
   * These two low-pass names lack the BED_ prefix but are beacon_data columns. Like every beacon
   * setting they are stored as TEXT, so numeric values come back as strings.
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
  /**
   * day holds "day1", "day2" and so on, ranked by date in reloadSessions. resetAllTimes,
   * getSessionRoomsByDay and getSessionsIdsByRoom select on it.
   */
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

  private int sess_id;

  /**
   * Day filters on the start time, one per conference day. The four day clauses are identical;
   * each one binds its own argument from dayFilterArgs(), so a date like "06.01.2015" must match
   * the '%m.%d.%Y' month-first layout.
   */
  private String filterD1 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = ?";
  private String filterD2 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = ?";
  private String filterD3 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = ?";
  private String filterD4 = "strftime('%m.%d.%Y', " + SES_START_TIME + ") = ?";

  // Session type filters ("0"/"1" scientific sessions, "2" posters, as /sessions sends them)
  private String itemLecture  = " (" + SES_TYPE +" = '0' OR " + SES_TYPE + " = '1') AND (" + SES_LINK + " != '' AND " + SES_LINK + " != 'null')";
  /**
   * Category 9 is what the symposium type matches. getFilterCategories leaves ids 9 and 0 out of
   * the category list it offers.
   */
  private String itemSymposium = " " + SES_CATEGORY_ID + " = 9";
  /**
   * Type '2' is the same poster test used by getPosterSessions and filterPosterSessions.
   */
  private String itemPoster = " " + SES_TYPE + " = '2'";

  /**
   * Opened by the field initializer, which runs right after the superclass constructor, so
   * building a helper opens the database file and, on a new file, runs onCreate. Methods that end
   * in db.close() leave this handle closed for the rest of the instance's life; only
   * isTableExisting(name, true) reassigns it.
   */
  public SQLiteDatabase db = getWritableDatabase();

  /**
   * The null CursorFactory gives the default cursors. Name and version come from the constants, so
   * every helper instance opens the same "edta" file.
   */
  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * A brand-new database file gets every table, so a screen never reads a missing one. The
   * sessions table is left to createTablesOnStartup and reloadSessions: ActivityStart takes its
   * presence for data loaded by an earlier run.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Each statement is CREATE TABLE IF NOT EXISTS, so running the list against a file that
    // already has some of these tables leaves them untouched. No foreign keys are declared, so the
    // order of the list has no effect.
    for (String create : new String[] {CREATE_TABLE_BEACON_DATA, CREATE_TABLE_TALKS,
        CREATE_TABLE_VENUES, CREATE_TABLE_SPEAKERS, CREATE_TABLE_EXHIBITORS, CREATE_TABLE_MATERIALS,
        CREATE_TABLE_USER, CREATE_TABLE_MY_QUESTIONS, CREATE_TABLE_CATEGORIES,
        CREATE_TABLE_RATE_SESSION, CREATE_TABLE_ATTENDED_SESSIONS, CREATE_TABLE_FULLY_RATED_SESSIONS,
        CREATE_TABLE_PRESENTATION_Q_AND_A, CREATE_TABLE_FOLLOWED_SPEAKERS, CREATE_TABLE_COUNTRIES,
        CREATE_TABLE_MY_TIMELINE, CREATE_TABLE_LIBRARY, CREATE_TABLE_LIBRARY_ORDERS,
        CREATE_TABLE_CURRENT_ORDERS, CREATE_TABLE_EARN_E_POINTS, CREATE_TABLE_BOOTHS,
        CREATE_TABLE_ORDERS}) {
      db.execSQL(create);
    }
  }

  /**
   * onUpgrade does nothing, so raising DATABASE_VERSION runs only this empty callback. Schema
   * changes reach existing installs through the IF NOT EXISTS creates and the drop-and-recreate
   * reloads.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}




    /**
     * Makes sure the delegate-owned tables and the sessions table exist on an already-installed
     * database, then closes the handle. A caller needs a new helper for anything after this.
     */
    public void createTablesOnStartup() {

        // These are created only if missing and never dropped here, so timeline, orders, library,
        // materials and the rest keep their rows across app starts. The literal SQL has to match
        // the corresponding CREATE_TABLE_* constants.
        db.execSQL("CREATE TABLE IF NOT EXISTS timeline(my_timeline_id INTEGER PRIMARY KEY,talk_id INTEGER,start_time DATETIME)");
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY, talk_id INTEGER, order_date TEXT, confirmed INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS library(library_id INTEGER PRIMARY KEY,order_id INTEGER,talk_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS library_orders(library_order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS materials(material_id INTEGER PRIMARY KEY,type INTEGER,title TEXT,talk_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS earn_e_points(id INTEGER PRIMARY KEY,slug TEXT,title TEXT,points TEXT,done TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS attended_sessions(id INTEGER PRIMARY KEY,session_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fully_rated_sessions(id INTEGER PRIMARY KEY,session_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS followed_speakers(speaker_id INTEGER PRIMARY KEY,name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS beacon_data(id INTEGER PRIMARY KEY,action TEXT,alert_on_info_point_category_enrty_action TEXT,alert_on_info_point_category_enrty_body TEXT,attendance_alert_action TEXT,attendance_alert_body TEXT,check_attendance_only_on_presentation_active TEXT,confirm_attendance_only_if_delegate_is_still_in_room TEXT,enable_beacons_for_unregistered_user TEXT,log_lectureroom_presence_only_on_presentation_active TEXT,low_pass_alpha TEXT,low_pass_max_distance TEXT,minimum_seconds_before_alerting_info_point_again TEXT,minimum_seconds_for_attendance_confirmation TEXT,should_schedule_local_push_notification_for_attendance_confirmation TEXT,show_info_point_alerts TEXT,type TEXT,beaconname TEXT,categoryname TEXT,distance TEXT,siteid TEXT,sitename TEXT,firedate TEXT,roomName TEXT,sessionhasmaterials TEXT,sessionid TEXT,sessionname TEXT,useremail TEXT,userpartyid TEXT,userfirstname TEXT,userlastname TEXT,usereventuniqueid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_questions(presentation_id INTEGER PRIMARY KEY,start_time TEXT,end_time TEXT,title TEXT,opt_q_a INTEGER,available INTEGER,speaker_id INTEGER,speaker_name TEXT)");
        db.execSQL(CREATE_TABLE_PRESENTATION_Q_AND_A);
        // The downloads queued before this call replace it; if /sessions fails it stays empty.
        db.execSQL(CREATE_TABLE_SESSIONS);

        // Closes the shared handle. This instance cannot run another query unless
        // isTableExisting(name, true) reopens it.
        db.close();
    }

    /**
     * Recreates the timeline table, for example after deleteMyTimeline has dropped it, and closes
     * the handle.
     */
    public void createMyTimeline() {
        db.execSQL("CREATE TABLE IF NOT EXISTS timeline(my_timeline_id INTEGER PRIMARY KEY,talk_id INTEGER,start_time DATETIME)");
        db.close();
    }

    /**
     * Recreates orders after deleteOrders or another drop, and closes the handle.
     */
    public void createOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY, talk_id INTEGER, order_date TEXT, confirmed INTEGER)");
        db.close();
    }

    /**
     * Creates the library table if missing, then closes the handle.
     */
    public void createLibrary() {
        db.execSQL("CREATE TABLE IF NOT EXISTS library(library_id INTEGER PRIMARY KEY,order_id INTEGER,talk_id INTEGER)");
        db.close();
    }

    /**
     * Creates current_orders if missing, then closes the handle.
     */
    public void createCurrentOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.close();
    }

    /**
     * Creates library_orders if missing, then closes the handle.
     */
    public void createLibraryOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS library_orders(library_order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.close();
    }

    /*
     * Check if there are exhibitors in the db
     */
    public boolean doExhibitorsExist() {
        // Counts rows rather than checking for the table, so an exhibitors table that exists but
        // is empty gives false. A missing table makes rawQuery throw. Only the cursor is closed,
        // so the helper can still be used.
        String query = "SELECT * FROM exhibitors";

        Cursor cur = db.rawQuery(query, null);
        // rawQuery returns a cursor or throws, so the null branch is only a guard. getCount runs
        // the query whether or not moveToFirst succeeded.
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /*
     * Check if the sessions table exists in the db
     */
    public boolean doSessionsExist() {
        // Looks in sqlite_master for the table itself, not its rows: a sessions table left empty
        // by a failed download still counts as existing. Only the cursor is closed.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='sessions'";
        Cursor cur = db.rawQuery(query, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /*
     * Create the exhibitors table if missing
     */
    public void createCountries() {
        // Creates the exhibitors table if it is missing and then closes the handle.
        db.execSQL("CREATE TABLE IF NOT EXISTS exhibitors(exhibitor_id INTEGER PRIMARY KEY,description TEXT,logo TEXT,name TEXT,website TEXT)");
        db.close();
    }

    /**
     * Replaces all exhibitors with the given list. An empty list leaves an empty table.
     */
    public void reloadExhibitors(ArrayList<Exhibitors> list) {
        String INSERT_QUERY = createInsert("exhibitors", new String[]{"exhibitor_id", "logo", "description", "name", "website"});
        // Delete Exhibitors
        db.execSQL("DROP TABLE IF EXISTS exhibitors");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS exhibitors(exhibitor_id INTEGER PRIMARY KEY,description TEXT,logo TEXT,name TEXT,website TEXT)");

        // DROP and CREATE above ran before beginTransaction and are already committed. If an
        // insert below throws, the rollback leaves an empty exhibitors table, not the previous
        // rows.
        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Exhibitors c : list) {
                // clearBindings resets the previous element's values, so every position is bound
                // fresh for each row.
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getExhibitor_id()));
                // bindString rejects null with IllegalArgumentException. One null logo,
                // description, name or website in any element ends the loop, the catch logs it,
                // and endTransaction rolls back every row of this call.
                stmt.bindString(2, c.getLogo());
                stmt.bindString(3, c.getDescription());
                stmt.bindString(4, c.getName());
                stmt.bindString(5, c.getWebsite());
                stmt.execute();
            }
            // Marking success is the last step inside try, so endTransaction commits only when
            // every element was inserted.
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Exhibitors Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Exhibitor Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            // endTransaction commits or rolls back. The handle stays open, so another reload can
            // follow on the same instance.
            db.endTransaction();
        }
    }

    /**
     * Only id and the two name columns are bound. picture and allow_q_a stay NULL for every
     * speaker.
     */
    public void reloadSpeakers(ArrayList<Speakers> list) {
        String INSERT_QUERY = createInsert("speakers", new String[]{"speaker_id", "name", "last_name"});
        // Delete Speakers
        db.execSQL("DROP TABLE IF EXISTS speakers");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS speakers(speaker_id INTEGER PRIMARY KEY,name TEXT,last_name TEXT,picture TEXT,allow_q_a INTEGER)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Speakers c : list) {
                stmt.clearBindings();
                // The int id is bound as text. The INTEGER PRIMARY KEY column's affinity stores
                // "42" as the integer 42, and a non-numeric text would fail the insert.
                stmt.bindString(1, String.valueOf(c.getSpeaker_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, c.getLast_name());
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Speakers Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Speakers Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The id is not in the insert list, so after the drop the rows get ids 1..n in the order of
     * the list.
     */
    public void reloadEarnEPoints(ArrayList<EarnEPoints> list) {
        String INSERT_QUERY = createInsert("earn_e_points", new String[]{"slug", "title", "points", "done"});
        // Delete EarnEPoints
        db.execSQL("DROP TABLE IF EXISTS earn_e_points");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS earn_e_points(id INTEGER PRIMARY KEY,slug TEXT,title TEXT,points TEXT,done TEXT)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (EarnEPoints c : list) {
                stmt.clearBindings();
                // All four values are bound with bindString, so a null slug, title, points or done
                // value rolls back the whole list.
                stmt.bindString(1, c.getSlug());
                stmt.bindString(2, c.getTitle());
                stmt.bindString(3, c.getPoints());
                stmt.bindString(4, c.getDone());
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert EarnEPoints Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert EarnEPoints Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public void reloadSessions(ArrayList<Sessions> list) {
        // Position 6 maps to the keywords column. category is not listed, so it stays NULL; day is
        // filled after the inserts.
        String INSERT_QUERY = createInsert("sessions", new String[]{"session_id", "name",
                "link", "start_time", "end_time", "keywords", "type", "category_id",
                "venue_id"});

        // Delete Sessions
        db.execSQL("DROP TABLE IF EXISTS sessions");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS sessions(session_id INTEGER PRIMARY KEY,venue_id INTEGER,start_time DATETIME,end_time DATETIME,name TEXT,keywords TEXT,category TEXT,category_id INTEGER,link TEXT,type TEXT,day TEXT)");

        // Insert sessions
        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        // The row inserts and the day computation share one transaction, so the day values are
        // committed together with the rows or not at all.
        db.beginTransaction();
        try {
            for (Sessions c : list) {
                stmt.clearBindings();
                // Numeric fields go in as text through String.valueOf. The INTEGER columns convert
                // them back on storage, while type and link, being TEXT, keep the exact strings.
                stmt.bindString(1, String.valueOf(c.getSession_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, c.getLink());
                stmt.bindString(4, c.getStart_time());
                stmt.bindString(5, c.getEnd_time());
                stmt.bindString(6, c.getChair());
                stmt.bindString(7, c.getType());
                stmt.bindString(8, String.valueOf(c.getCategory_id()));
                stmt.bindString(9, String.valueOf(c.getVenue_id()));
                stmt.execute();
            }
            // day = "day1".."dayN", the rank of the session's date, as resetAllTimes reads it
            db.execSQL("UPDATE sessions SET day = 'day' || (SELECT COUNT(DISTINCT date(s.start_time)) FROM sessions s WHERE date(s.start_time) <= date(sessions.start_time))");
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Sessions Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Sessions Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            // saveDays runs after this even when the inserts failed. In that case the sessions
            // table is empty, getThemDates returns null, and saveDays writes nothing.
            db.endTransaction();
        }
        // The day lists follow the loaded sessions (this closes the handle).
        saveDays();
    }

    /**
     * Replaces all talks. type, material_url and slide_code are not in the insert list, so they
     * start NULL for every reloaded talk.
     */
    public void reloadTalks(ArrayList<Talks> list) {

        String INSERT_QUERY = createInsert("talks", new String[]{"talk_id", "session_id", "start_time", "end_time", "title",
                "available_as_emat", "available_ndt", "speaker_id", "allow_q_a"});

        // Delete Talks
        db.execSQL("DROP TABLE IF EXISTS talks");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS talks(talk_id INTEGER PRIMARY KEY,start_time DATETIME,end_time DATETIME,speaker_id INTEGER,session_id INTEGER,title TEXT,available_as_emat INTEGER,available_ndt INTEGER,type TEXT,material_url INTEGER,slide_code TEXT,allow_q_a INTEGER)");

        // The statement is compiled after the table is recreated, so it binds against the new
        // table.
        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Talks c : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getTalk_id()));
                stmt.bindString(2, String.valueOf(c.getSession_id()));
                stmt.bindString(3, c.getStart_time());
                stmt.bindString(4, c.getEnd_time());
                stmt.bindString(5, c.getTitle());
                // The three integer flags are bound as text and stored as integers by the INTEGER
                // column affinity, which the readers' getInt calls depend on.
                stmt.bindString(6, String.valueOf(c.getAvailable_as_emat()));
                stmt.bindString(7, String.valueOf(c.getAvailable_ndt()));
                stmt.bindString(8, String.valueOf(c.getSpeaker_id()));
                stmt.bindString(9, String.valueOf(c.getAllow_q_a()));
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Talks Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Talks Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /*
     * Delete all previous records and Venues
     */
    public void reloadVenues(ArrayList<Venues> list) {
        String INSERT_QUERY = createInsert("venues", new String[]{"venue_id", "name", "capacity", "longitude", "latitude", "floor"});
        // Delete Venues
        db.execSQL("DROP TABLE IF EXISTS venues");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS venues(venue_id INTEGER PRIMARY KEY,name TEXT,capacity TEXT,longitude TEXT,latitude TEXT,floor TEXT)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Venues c : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getVenue_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, String.valueOf(c.getCapacity()));
                stmt.bindString(4, String.valueOf(c.getCoordX()));
                stmt.bindString(5, String.valueOf(c.getCoordY()));
                stmt.bindString(6, String.valueOf(c.getFloor()));
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Venues Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Venues Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /*
 * Delete all previous records and Booths
 */
    public void reloadBooths(ArrayList<Booths> list) {
        // Replaces all booths. exhibitor_id is bound as text into a TEXT column, which
        // getAllBoothsByExhibitor later compares against an integer.
        String INSERT_QUERY = createInsert("booths", new String[]{"booth_id", "name",
                "coord_x", "coord_y", "exhibitor_id"});
        // Delete Booths
        db.execSQL("DROP TABLE IF EXISTS booths");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS booths(booth_id INTEGER PRIMARY KEY,coord_x TEXT,coord_y TEXT,exhibitor_id TEXT,name TEXT)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Booths b : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(b.getBooth_id()));
                stmt.bindString(2, b.getName());
                // Coordinates are bound directly with bindString, so a null coordinate rolls back
                // the whole booth list.
                stmt.bindString(3, b.getCoord_x());
                stmt.bindString(4, b.getCoord_y());
                stmt.bindString(5, String.valueOf(b.getExhibitor_id()));
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Booths Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Booths Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /*
    * Reload categories
    */
    public void reloadCategories(ArrayList<Categories> list) {
        // Replaces all categories. Column order in the insert list (id, name, color) differs from
        // the table's (id, color, name); the statement names its columns, so the values still land
        // correctly.
        String INSERT_QUERY = createInsert("categories", new String[]{"category_id", "name", "color"});
        // Delete Categories
        db.execSQL("DROP TABLE IF EXISTS categories");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS categories(category_id INTEGER PRIMARY KEY,color TEXT,name TEXT)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Categories c : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getCategory_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, c.getColor());
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Categories Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Categories Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /*
    * Reload Countries
    */
    public void reloadCountries(ArrayList<Countries> list) {
        String INSERT_QUERY = createInsert("countries", new String[]{"country_id", "name", "area", "area_code"});
        // Create Countries table if missing, and empty it so a second load replaces the rows
        db.execSQL("CREATE TABLE IF NOT EXISTS countries(country_id INTEGER PRIMARY KEY,name TEXT,area TEXT,area_code TEXT)");
        // This delete runs outside the transaction and commits at once. A failed insert later
        // leaves the countries table empty.
        db.delete("countries", null, null);

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Countries c : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getCountry_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, c.getArea());
                stmt.bindString(4, c.getCode());
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Countries Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Countries Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /*
    * Delete all current orders and orders
    */
    public void rebootOrders() {
        /* REBOOT Orders */
        db.execSQL("DROP TABLE IF EXISTS orders");
        // Empties both the confirmed orders and the current-order basket by dropping and
        // recreating each table. The handle stays open.
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY, talk_id INTEGER, order_date TEXT, confirmed INTEGER)");
        /* REBOOT Current Orders */
        db.execSQL("DROP TABLE IF EXISTS current_orders");
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
    }

    /*
    * Delete all previous current orders and keep orders
     */
    public void rebootCurrentOrders() {
        // Clears only the basket. Confirmed orders in the orders table are kept.
        db.execSQL("DROP TABLE IF EXISTS current_orders");
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
    }

    /*
    * Reload Orders
    */
    public void reloadOrders(ArrayList<Order> list) {
        // Adds the list to whatever orders already exist. order_id is the primary key, so an id
        // already present makes execute throw and the whole list rolls back. rebootOrders empties
        // the table first when a full replace is needed.
        String INSERT_QUERY = createInsert("orders", new String[]{"order_id", "talk_id", "order_date", "confirmed"});

        // Insert Orders (Follow only Orders. Do NOT INSERT Current Orders)
        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Order o : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(o.getOrder_id()));
                stmt.bindString(2, String.valueOf(o.getTalk_id()));
                stmt.bindString(3, o.getOrderDate());
                // getStatus is stored in the confirmed column as text and converted to an integer
                // by the column affinity.
                stmt.bindString(4, String.valueOf(o.getStatus()));
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert ORDERS Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert ORDERS Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }





    /**
     * Appends beacon rows without dropping or creating the table, so beacon_data must already
     * exist (from onCreate or createTablesOnStartup), and a repeated id fails the batch.
     */
    public void insertToBeacons(ArrayList<BeaconData> beaconData) {

        String INSERT_QUERY = createInsert("beacon_data",
                                            new String[] {
                                                        "id",
                                                        "action",
                                                        "alert_on_info_point_category_enrty_action",
                                                        "alert_on_info_point_category_enrty_body",
                                                        "attendance_alert_action",
                                                        "attendance_alert_body",
                                                        "check_attendance_only_on_presentation_active",
                                                        "confirm_attendance_only_if_delegate_is_still_in_room",
                                                        "enable_beacons_for_unregistered_user",
                                                        "log_lectureroom_presence_only_on_presentation_active",
                                                        "low_pass_alpha",
                                                        "low_pass_max_distance",
                                                        "minimum_seconds_before_alerting_info_point_again",
                                                        "minimum_seconds_for_attendance_confirmation",
                                                        "should_schedule_local_push_notification_for_attendance_confirmation",
                                                        "show_info_point_alerts",
                                                        "type",
                                                        "beaconname",
                                                        "categoryname",
                                                        "distance",
                                                        "siteid",
                                                        "sitename",
                                                        "firedate",
                                                        "roomName",
                                                        "sessionhasmaterials",
                                                        "sessionid",
                                                        "sessionname",
                                                        "useremail",
                                                        "userpartyid",
                                                        "userfirstname",
                                                        "userlastname",
                                                        "usereventuniqueid"
                                            });
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {
            for( BeaconData thisBeaconData : beaconData ) {

                sqLiteStatement.clearBindings();
                // Only the id passes through String.valueOf. The 31 string fields use bindString
                // directly, so any null among them rolls back every beacon row of this call.
                sqLiteStatement.bindString(1, String.valueOf(thisBeaconData.getId()));
                sqLiteStatement.bindString(2, thisBeaconData.getAction());
                sqLiteStatement.bindString(3, thisBeaconData.getAlert_on_info_point_category_enrty_action());
                sqLiteStatement.bindString(4, thisBeaconData.getAlert_on_info_point_category_enrty_body());
                sqLiteStatement.bindString(5, thisBeaconData.getAttendance_alert_action());
                sqLiteStatement.bindString(6, thisBeaconData.getAttendance_alert_body());
                sqLiteStatement.bindString(7, thisBeaconData.getCheck_attendance_only_on_presentation_active());
                sqLiteStatement.bindString(8, thisBeaconData.getConfirm_attendance_only_if_delegate_is_still_in_room());
                sqLiteStatement.bindString(9, thisBeaconData.getEnable_beacons_for_unregistered_user());
                sqLiteStatement.bindString(10, thisBeaconData.getLog_lectureroom_presence_only_on_presentation_active());
                sqLiteStatement.bindString(11, thisBeaconData.getLow_pass_alpha());
                sqLiteStatement.bindString(12, thisBeaconData.getLow_pass_max_distance());
                sqLiteStatement.bindString(13, thisBeaconData.getMinimum_seconds_before_alerting_info_point_again());
                sqLiteStatement.bindString(14, thisBeaconData.getMinimum_seconds_for_attendance_confirmation());
                sqLiteStatement.bindString(15, thisBeaconData.getShould_schedule_local_push_notification_for_attendance_confirmation());
                sqLiteStatement.bindString(16, thisBeaconData.getShow_info_point_alerts());
                sqLiteStatement.bindString(17, thisBeaconData.getType());
                sqLiteStatement.bindString(18, thisBeaconData.getBeaconname());
                sqLiteStatement.bindString(19, thisBeaconData.getCategoryname());
                sqLiteStatement.bindString(20, thisBeaconData.getDistance());
                sqLiteStatement.bindString(21, thisBeaconData.getSiteid());
                sqLiteStatement.bindString(22, thisBeaconData.getSitename());
                sqLiteStatement.bindString(23, thisBeaconData.getFiredate());
                sqLiteStatement.bindString(24, thisBeaconData.getRoomName());
                sqLiteStatement.bindString(25, thisBeaconData.getSessionhasmaterials());
                sqLiteStatement.bindString(26, thisBeaconData.getSessionid());
                sqLiteStatement.bindString(27, thisBeaconData.getSessionname());
                sqLiteStatement.bindString(28, thisBeaconData.getUseremail());
                sqLiteStatement.bindString(29, thisBeaconData.getUserpartyid());
                sqLiteStatement.bindString(30, thisBeaconData.getUserfirstname());
                sqLiteStatement.bindString(31, thisBeaconData.getUserlastname());
                sqLiteStatement.bindString(32, thisBeaconData.getUsereventuniqueid());

                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert BEACON DATA Successful.");

        } catch(Exception ex){
            Log.d("EDTA", "DB: Insert BEACON DATA Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the attended-session list. The table feeds getTalksForQandA's join and
     * getThemAttendedSessionsDates, so their results change with it.
     */
    public void reloadAttendedSessions(ArrayList<AttendedSessions> attendedSessions) {

        db.execSQL("DROP TABLE IF EXISTS attended_sessions");
        db.execSQL("CREATE TABLE IF NOT EXISTS attended_sessions(id INTEGER PRIMARY KEY,session_id INTEGER)");

        // Only session_id is inserted. The id key is assigned by SQLite, and a session listed
        // twice gets two rows.
        String INSERT_QUERY = createInsert("attended_sessions", new String[] {"session_id"});
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for(AttendedSessions attSessions : attendedSessions) {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, String.valueOf(attSessions.getSession_id()));
                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert ATTENDED_SESSIONS Successful.");

        } catch(Exception ex){
            Log.d("EDTA", "DB: Insert ATTENDED_SESSIONS Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Takes the same AttendedSessions model as the attended list but writes fully_rated_sessions,
     * which isItFullyRated checks by session_id.
     */
    public void reloadFullyRatedSessions(ArrayList<AttendedSessions> attendedSessions) {

        db.execSQL("DROP TABLE IF EXISTS fully_rated_sessions");
        db.execSQL("CREATE TABLE IF NOT EXISTS fully_rated_sessions(id INTEGER PRIMARY KEY,session_id INTEGER)");

        String INSERT_QUERY = createInsert("fully_rated_sessions", new String[] {"session_id"});
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for(AttendedSessions attSessions : attendedSessions) {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, String.valueOf(attSessions.getSession_id()));
                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert TABLE_FULLY_RATED_SESSIONS Successful.");

        } catch(Exception ex){
            Log.d("EDTA", "DB: Insert TABLE_FULLY_RATED_SESSIONS Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Appends without clearing. deleteMyQuestions has to run first, because a presentation_id
     * already present fails the insert and rolls back the whole list.
     */
    public void reloadMyQuestions(ArrayList<MyQuestions> my_questions) {

        String INSERT_QUERY = createInsert("my_questions", new String[] {    "presentation_id",
                                                                                                "start_time",
                                                                                                "end_time",
                                                                                                "title",
                                                                                                "opt_q_a",
                                                                                                "available",
                                                                                                "speaker_id",
                                                                                                "speaker_name"
                                                                                            });
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for(MyQuestions qa : my_questions) {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, String.valueOf(qa.getPresentation_id()));
                // String.valueOf turns a null field into the text "null" instead of throwing, so a
                // missing time or title is stored as that word.
                sqLiteStatement.bindString(2, String.valueOf(qa.getStart_time()));
                sqLiteStatement.bindString(3, String.valueOf(qa.getEnd_time()));
                sqLiteStatement.bindString(4, String.valueOf(qa.getTitle()));
                sqLiteStatement.bindString(5, String.valueOf(qa.getOpt_q_a()));
                sqLiteStatement.bindString(6, String.valueOf(qa.getAvailable()));
                sqLiteStatement.bindString(7, String.valueOf(qa.getSpeaker_id()));
                sqLiteStatement.bindString(8, String.valueOf(qa.getSpeaker_name()));
                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert MY_QUESTIONS Successful.");

        } catch(Exception ex){
            Log.d("EDTA", "DB: Insert MY_QUESTIONS Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes every row but keeps the table and leaves the handle open, so reloadMyQuestions can
     * follow on the same instance.
     */
    public void deleteMyQuestions() {
        deleteAll("my_questions");
    }
    /**
     * Same pattern for the Q and A messages: rows removed, table and handle kept.
     */
    public void deletePresentationQandA() {
        deleteAll("presentation_q_and_a");
    }

    /**
     * Returns talks that allow Q and A, limited to sessions in attended_sessions and to talks
     * whose speaker_id has a speakers row. Talks with no matching speaker are dropped by the inner
     * join.
     */
    public ArrayList<Talks> getTalksForQandA() {
        ArrayList<Talks> talks        = new ArrayList<>();
        String            QUERY       = "SELECT DISTINCT talks.talk_id, talks.speaker_id, talks.session_id, talks.title, speakers.name, speakers.last_name " +
                                        "FROM talks " +
                                        "INNER JOIN attended_sessions ON talks.session_id=attended_sessions.session_id " +
                                        "INNER JOIN speakers ON talks.speaker_id=speakers.speaker_id " +
                                        "WHERE talks.allow_q_a>0";

        // Neither the cursor nor the handle is closed here, so the helper stays usable after this
        // call.
        Cursor cursor = db.rawQuery(QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(        cursor.getInt(      cursor.getColumnIndex(  "talk_id"     )));
                talk.setSpeaker_id(     cursor.getInt(      cursor.getColumnIndex(  "speaker_id"  )));
                talk.setSession_id(     cursor.getInt(      cursor.getColumnIndex(  "session_id"  )));
                talk.setTitle(          cursor.getString(   cursor.getColumnIndex(  "title"       )));
                // Joins first and last name with one space. A NULL last_name comes back as null
                // and is appended as the word "null".
                talk.setSpeakerName(    cursor.getString(   cursor.getColumnIndex(  "name"        )) + " " +
                                        cursor.getString(   cursor.getColumnIndex(  "last_name"   )));
                talks.add(talk);
            } while (cursor.moveToNext());
        }

        return talks;
    }

    /**
     * Appends Q and A rows. Ids come from the list and form the primary key, so
     * deletePresentationQandA should run before a full reload or a repeated id rolls the list
     * back.
     */
    public void reloadPresentationQandA(ArrayList<PresentationQandA> qas) {

        String INSERT_QUERY = createInsert("presentation_q_and_a", new String[] {   "id",
                                                                                                        "user_id",
                                                                                                        "presentation_id",
                                                                                                        "subject",
                                                                                                        "content",
                                                                                                        "read",
                                                                                                        "sent",
                                                                                                        "trashed",
                                                                                                        "user_first_name",
                                                                                                        "user_last_name"
                                                                                                    });
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for(PresentationQandA qa : qas) {
                sqLiteStatement.clearBindings();
                // Every value passes through String.valueOf, so nulls become the text "null". The
                // integer columns store numeric text as integers.
                sqLiteStatement.bindString(1, String.valueOf(qa.getId()));
                sqLiteStatement.bindString(2, String.valueOf(qa.getUser_id()));
                sqLiteStatement.bindString(3, String.valueOf(qa.getPresentation_id()));
                sqLiteStatement.bindString(4, String.valueOf(qa.getSubject()));
                sqLiteStatement.bindString(5, String.valueOf(qa.getContent()));
                sqLiteStatement.bindString(6, String.valueOf(qa.getRead()));
                sqLiteStatement.bindString(7, String.valueOf(qa.getSent()));
                sqLiteStatement.bindString(8, String.valueOf(qa.getTrashed()));
                sqLiteStatement.bindString(9, String.valueOf(qa.getUser_first_name()));
                sqLiteStatement.bindString(10, String.valueOf(qa.getUser_last_name()));
                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA3", "DB: Insert MY_QUESTIONS Successful.");

        } catch(Exception ex){
            Log.d("EDTA3", "DB: Insert MY_QUESTIONS Failed.");
            Log.d("EDTA3", ex.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * The presentation id is pasted into the SQL as an int. The handle is closed at the end.
     */
    public ArrayList<PresentationQandA> getPresentationsQandA(int presendationId) {
        ArrayList<PresentationQandA> presQandA        = new ArrayList<>();
        String                            QUERY       = "SELECT * FROM presentation_q_and_a WHERE presentation_id=" + presendationId;
        PresentationQandA p;

        Cursor cursor = db.rawQuery(QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                p = new PresentationQandA();
                p.setId(             cursor.getInt(         cursor.getColumnIndex(  "id"               )));
                p.setUser_id(        cursor.getInt(         cursor.getColumnIndex(  "user_id"          )));
                p.setUser_first_name(cursor.getString(      cursor.getColumnIndex(  "user_first_name"  )));
                p.setUser_last_name( cursor.getString(      cursor.getColumnIndex(  "user_last_name"   )));
                p.setPresentation_id(cursor.getInt(         cursor.getColumnIndex(  "presentation_id"  )));
                p.setSubject(        cursor.getString(      cursor.getColumnIndex(  "subject"          )));
                p.setContent(        cursor.getString(      cursor.getColumnIndex(  "content"          )));
                p.setRead(           cursor.getInt(         cursor.getColumnIndex(  "read"             )));
                p.setSent(           cursor.getInt(         cursor.getColumnIndex(  "sent"             )));
                p.setTrashed(        cursor.getInt(         cursor.getColumnIndex(  "trashed"          )));
                presQandA.add(p);
            } while (cursor.moveToNext());
        }
        db.close();
        return presQandA;
    }

    /**
     * Reads every stored question row and closes the handle. An empty table gives an empty list,
     * not null.
     */
    public ArrayList<MyQuestions> getMyQuestions() {
        ArrayList<MyQuestions> my_questions        = new ArrayList<>();
        String                 QUERY               = "SELECT * FROM my_questions";
        MyQuestions            q;

        Cursor cursor = db.rawQuery(QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                q = new MyQuestions();
                q.setPresentation_id( cursor.getInt(        cursor.getColumnIndex(  "presentation_id"   )));
                q.setStart_time(      cursor.getString(     cursor.getColumnIndex(  "start_time"        )));
                q.setEnd_time(        cursor.getString(     cursor.getColumnIndex(  "end_time"          )));
                q.setTitle(           cursor.getString(     cursor.getColumnIndex(  "title"             )));
                q.setOpt_q_a(         cursor.getInt(        cursor.getColumnIndex(  "opt_q_a"           )));
                q.setAvailable(       cursor.getInt(        cursor.getColumnIndex(  "available"         )));
                q.setSpeaker_id(      cursor.getInt(        cursor.getColumnIndex(  "speaker_id"        )));
                q.setSpeaker_name(    cursor.getString(     cursor.getColumnIndex(  "speaker_name"      )));
                my_questions.add(q);
            } while (cursor.moveToNext());
        }
        db.close();
        return my_questions;
    }

    /**
     * Returns the distinct session dates as "mm.dd.yyyy" strings, or null when the sessions table
     * has no rows. saveDays relies on that null to write nothing.
     */
    public String[] getThemDates() {
        String[] result = null;
        // ORDER BY start_time resolves to the formatted alias, so dates sort as "mm.dd.yyyy" text.
        // That order matches the calendar only while all sessions fall in one year.
        Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%m.%d.%Y', start_time) " +
                "AS start_time " +
                "FROM sessions " +
                "ORDER BY start_time ASC", null);
        if (cursor.moveToFirst()) {
            // The array is sized from getCount, and the loop advances the cursor once per slot, so
            // every row fills exactly one entry.
            result = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                String row = cursor.getString(cursor.getColumnIndex("start_time"));
                result[i] = row;
                cursor.moveToNext();
            }
        }
        db.close();
        return result;
    }

    /**
     * Runs the query of getThemDates over the attended sessions. Returns null when there are no
     * rows.
     */
    public String[] getThemAttendedSessionsDates() {
        // The subquery limits dates to sessions listed in attended_sessions. The handle is closed
        // before returning.
        String[] result = null;
        Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%m.%d.%Y', start_time) " +
                "AS start_time " +
                "FROM sessions WHERE session_id IN (SELECT session_id FROM attended_sessions) " +
                "ORDER BY start_time ASC", null);
        if (cursor.moveToFirst()) {
            result = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                String row = cursor.getString(cursor.getColumnIndex("start_time"));
                result[i] = row;
                cursor.moveToNext();
            }
        }
        db.close();
        return result;
    }

    /**
     * Writes the congress days of the loaded sessions where the screens read them: "days" as
     * space-separated "dd.MM.yyyy" (programme, at-a-glance and filter screens) and day_1..day_4
     * month-first as getThemDates gives them, the form the day filters bind. Nothing is written
     * when there are no sessions.
     */
    public void saveDays() {
        // getThemDates closes the handle, so saveDays is the last use of this instance, as
        // reloadSessions and resetAllTimes both arrange.
        String[] dates = getThemDates();
        if (dates == null) {
            return;
        }
        AppPreferences.saveDays(dayFirst(dates));
        // With fewer than four dates the missing day slots are set to "". A day filter bound to ""
        // never matches, because strftime does not return an empty string. Dates past the fourth
        // are not kept in any slot.
        AppPreferences.setDay1(dates.length > 0 ? dates[0] : "");
        AppPreferences.setDay2(dates.length > 1 ? dates[1] : "");
        AppPreferences.setDay3(dates.length > 2 ? dates[2] : "");
        AppPreferences.setDay4(dates.length > 3 ? dates[3] : "");
    }

    /**
     * Writes the days of the timeline items as space-separated "dd.MM.yyyy" to "timeline_days",
     * or the text "No items in the timeline." that getThemTimelineDates gives for an empty one.
     */
    public void saveTimelineDays() {
        // getThemTimelineDates closes the handle and never returns null: an empty timeline gives a
        // one-element array holding the placeholder text.
        String[] dates = getThemTimelineDates();
        // The placeholder is stored as-is, because dayFirst would split it on dots and fail on the
        // missing parts.
        AppPreferences.saveTimelineDays(dates[0].equals("No items in the timeline.") ? dates[0] : dayFirst(dates));
    }

    // {"05.28.2015", "05.29.2015"} becomes "28.05.2015 29.05.2015"
    private static String dayFirst(String[] monthFirst) {
        // Each input must have exactly the month.day.year shape that strftime('%m.%d.%Y') gives;
        // fewer than two dots makes mdy[1] or mdy[2] throw ArrayIndexOutOfBoundsException.
        StringBuilder days = new StringBuilder();
        for (String date : monthFirst) {
            String[] mdy = date.split("\\.");
            days.append(days.length() > 0 ? " " : "").append(mdy[1]).append('.').append(mdy[0]).append('.').append(mdy[2]);
        }
        return days.toString();
    }

    /**
     * Returns null for an empty list, but an empty ArrayList when ids were given and none match,
     * so callers have to handle both.
     */
    public ArrayList<Sessions> getSessionsAttended(ArrayList<AttendedSessions> as) {

        ArrayList<Sessions> sessions = null;
        Sessions session;
        String moar = " WHERE (";

        if( as.size() == 0 ) {
            return null;
        } else {
            sessions = new ArrayList<>();

            // Build a WHERE clause matching any of the attended session ids
            for( AttendedSessions ses : as ) {

                // Example: ids 4, 7, 9 build " WHERE (session_id = 4 OR session_id = 7 OR
                // session_id = 9)". The first element opens the clause without OR, and only the
                // element whose id equals the last one closes the parenthesis.
                if( as.size() > 1 ) {
                    if( as.get(as.size()-1).getSession_id() == ses.getSession_id() ) {
                        moar += " OR session_id = " + ses.getSession_id() + ")";
                    } else if( as.get(0).getSession_id() == ses.getSession_id() ) {
                        moar += "session_id = " + ses.getSession_id();
                    } else {
                        moar += " OR session_id = " + ses.getSession_id();
                    }
                } else {
                    // A single id needs no parentheses: " WHERE session_id = 4".
                    moar = " WHERE session_id = " + ses.getSession_id();
                }

            }
            // The WHERE clause is joined to the base query and sorted by start time. The handle is
            // closed after reading.
            String QUERY = "SELECT * FROM sessions" + moar + " ORDER BY start_time";
            Cursor cursor = db.rawQuery(QUERY, null);
            if (cursor.moveToFirst()) {
                do {
                    session = new Sessions();
                    session.setSession_id(  cursor.getInt(      cursor.getColumnIndex(  "session_id"   )));
                    session.setName(        cursor.getString(   cursor.getColumnIndex(  "name"         )));
                    session.setLink(        cursor.getString(   cursor.getColumnIndex(  "link"         )));
                    session.setStart_time(  cursor.getString(   cursor.getColumnIndex(  "start_time"   )));
                    session.setEnd_time(    cursor.getString(   cursor.getColumnIndex(  "end_time"     )));
                    session.setChair(       cursor.getString(   cursor.getColumnIndex(  "keywords"     )));
                    session.setType(        cursor.getString(   cursor.getColumnIndex(  "type"         )));
                    session.setCategory_id( cursor.getInt(      cursor.getColumnIndex(  "category_id"  )));
                    session.setVenue_id(    cursor.getInt(      cursor.getColumnIndex(  "venue_id"     )));
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
            db.close();
        }

        return sessions;
    }

    /**
     * Unlike getThemDates, an empty timeline does not return null. It returns the placeholder that
     * saveTimelineDays checks for.
     */
    public String[] getThemTimelineDates() {
        String[] result;
        Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%m.%d.%Y', start_time) " +
                                                    "AS start_time " +
                                    "FROM timeline " +
                                    "ORDER BY start_time ASC", null);
        if (cursor.moveToFirst()) {
            result = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                String row = cursor.getString(cursor.getColumnIndex("start_time"));
                result[i] = row;
                cursor.moveToNext();
            }
        } else {
            // The placeholder has to stay in step with the string compared in saveTimelineDays.
            result = new String[1];
            result[0] = "No items in the timeline.";
        }
        db.close();
        return result;
    }

    /**
     * Replaces the user table with the given list (usually one delegate). delegate_id is the key,
     * so two elements with the same id fail and leave the table empty.
     */
    public void createUser(ArrayList<User> user_data) {

        String INSERT_QUERY = createInsert("user", new String[] {
                                                                    "delegate_id",
                                                                    "name",
                                                                    "last_name",
                                                                    "id_group",
                                                                    "id_title",
                                                                    "id_degree",
                                                                    "dept",
                                                                    "institution",
                                                                    "address1",
                                                                    "address2",
                                                                    "zip",
                                                                    "city",
                                                                    "state",
                                                                    "id_country",
                                                                    "email",
                                                                    "certificate",
                                                                    "badge",
                                                                    "id_payment",
                                                                    "id_transaction",
                                                                    "is_registered",
                                                                    "date",
                                                                    "rfid",
                                                                    "visit_shire",
                                                                    "visit_dke",
                                                                    "visit_dsa",
                                                                    "is_era_member",
                                                                    "visit_shs",
                                                                    "visit_app",
                                                                    "reg_emats"
                                                                });
        // Dropped before the transaction, so a failed insert leaves no user row at all.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(delegate_id INTEGER PRIMARY KEY,name TEXT,last_name TEXT,id_group INTEGER,id_title INTEGER,id_degree INTEGER,dept TEXT,institution TEXT,address1 TEXT,address2 TEXT,zip TEXT,city TEXT,state TEXT,id_country INTEGER,email TEXT,certificate TEXT,badge INTEGER,id_payment INTEGER,id_transaction TEXT,is_registered INTEGER,date TEXT,rfid TEXT,visit_shire INTEGER,visit_dke INTEGER,visit_dsa INTEGER,is_era_member INTEGER,visit_shs INTEGER,visit_app INTEGER,reg_emats INTEGER)");

        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for( User user : user_data ) {

                sqLiteStatement.clearBindings();

                sqLiteStatement.bindString(1, String.valueOf( user.getDelegate_id() ) );
                // Name, address, email and the other string fields use bindString directly, so a
                // null in any of them rolls back the insert. Numeric fields go through
                // String.valueOf.
                sqLiteStatement.bindString(2, user.getName() );
                sqLiteStatement.bindString(3, user.getLast_name() );
                sqLiteStatement.bindString(4, String.valueOf( user.getId_group() ) );
                sqLiteStatement.bindString(5, String.valueOf( user.getId_title() ) );
                sqLiteStatement.bindString(6, String.valueOf( user.getId_degree() ) );
                sqLiteStatement.bindString(7, user.getDept() );
                sqLiteStatement.bindString(8, user.getInstitution() );
                sqLiteStatement.bindString(9, user.getAddress1() );
                sqLiteStatement.bindString(10, user.getAddress2() );
                sqLiteStatement.bindString(11, String.valueOf( user.getZip() ) );
                sqLiteStatement.bindString(12, user.getCity() );
                sqLiteStatement.bindString(13, user.getState() );
                sqLiteStatement.bindString(14, String.valueOf( user.getId_country() ) );
                sqLiteStatement.bindString(15, user.getEmail() );
                sqLiteStatement.bindString(16, user.getCertificate() );
                sqLiteStatement.bindString(17, String.valueOf( user.getBadge() ) );
                sqLiteStatement.bindString(18, String.valueOf( user.getId_payment() ) );
                sqLiteStatement.bindString(19, user.getId_transaction() );
                sqLiteStatement.bindString(20, String.valueOf( user.getIs_registered() ) );
                sqLiteStatement.bindString(21, user.getDate() );
                sqLiteStatement.bindString(22, user.getRfid() );
                sqLiteStatement.bindString(23, String.valueOf( user.getVisit_shire() ) );
                sqLiteStatement.bindString(24, String.valueOf( user.getVisit_dke() ) );
                sqLiteStatement.bindString(25, String.valueOf( user.getVisit_dsa() ) );
                sqLiteStatement.bindString(26, String.valueOf( user.getIs_era_member() ) );
                sqLiteStatement.bindString(27, String.valueOf( user.getVisit_shs() ) );
                sqLiteStatement.bindString(28, String.valueOf( user.getVisit_app() ) );
                sqLiteStatement.bindString(29, String.valueOf( user.getReg_emats() ) );

                sqLiteStatement.execute();
            }

            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: User Table created Successfully.");

        } catch(Exception ex){
            Log.d("EDTA", "DB: User Table creation Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates four profile fields of the row with this delegate_id and closes the handle. The
     * result is true whenever no exception was thrown, including when no row matched.
     */
    public boolean updateUser(String name, String lastName, String institution, String city, int id) {

        boolean success = false;

        try {

			ContentValues updateRecord = new ContentValues();
			updateRecord.put("name", name);
			updateRecord.put("last_name", lastName);
			updateRecord.put("institution", institution);
			updateRecord.put("city", city);
			// update returns the number of changed rows, but that count is ignored, so a wrong id
			// still reports success.
			db.update("user", updateRecord, "delegate_id = " + id, null);
			db.close();

			success = true;

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns the email of the first user row and closes the handle. The table must hold a row: on
     * an empty table moveToNext fails and getString throws.
     */
    public String getUserEmail() {

        String  email = "";

        Cursor cursor = db.rawQuery("SELECT email FROM user", null);
        cursor.moveToNext();
        email = cursor.getString(0);
        db.close();

        return email;
    }

    /**
     * Same pattern as updateUser for the email column: the handle is closed, and the result is
     * true unless an exception occurred.
     */
    public boolean changeUserEmail( String email, int id ) {
        boolean success = false;

        try {

            ContentValues updateRecord = new ContentValues();
            updateRecord.put("email", email);
            db.update("user", updateRecord, "delegate_id = " + id, null);
            db.close();

            success = true;

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return success;
    }



    /**
     * Maps every user row into a User, reading each column by name, then closes the handle. An
     * empty table gives an empty list.
     */
    public ArrayList<User> getUserData(){
        ArrayList<User> user_data = new ArrayList<User>();
        String query = "SELECT * FROM user";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setDelegate_id(cursor.getInt(cursor.getColumnIndex("delegate_id")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                user.setId_group(cursor.getInt(cursor.getColumnIndex("id_group")));
                user.setId_title(cursor.getInt(cursor.getColumnIndex("id_title")));
                user.setId_degree(cursor.getInt(cursor.getColumnIndex("id_degree")));
                user.setDept(cursor.getString(cursor.getColumnIndex("dept")));
                user.setInstitution(cursor.getString(cursor.getColumnIndex("institution")));
                user.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                user.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                user.setZip(cursor.getString(cursor.getColumnIndex("zip")));
                user.setCity(cursor.getString(cursor.getColumnIndex("city")));
                user.setState(cursor.getString(cursor.getColumnIndex("state")));
                user.setId_country(cursor.getInt(cursor.getColumnIndex("id_country")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setCertificate(cursor.getString(cursor.getColumnIndex("certificate")));
                user.setBadge(cursor.getInt(cursor.getColumnIndex("badge")));
                user.setId_payment(cursor.getInt(cursor.getColumnIndex("id_payment")));
                user.setId_transaction(cursor.getString(cursor.getColumnIndex("id_transaction")));
                user.setIs_registered(cursor.getInt(cursor.getColumnIndex("is_registered")));
                user.setDate(cursor.getString(cursor.getColumnIndex("date")));
                user.setRfid(cursor.getString(cursor.getColumnIndex("rfid")));
                user.setVisit_shire(cursor.getInt(cursor.getColumnIndex("visit_shire")));
                user.setVisit_dke(cursor.getInt(cursor.getColumnIndex("visit_dke")));
                user.setVisit_dsa(cursor.getInt(cursor.getColumnIndex("visit_dsa")));
                user.setIs_era_member(cursor.getInt(cursor.getColumnIndex("is_era_member")));
                user.setVisit_shs(cursor.getInt(cursor.getColumnIndex("visit_shs")));
                user.setVisit_app(cursor.getInt(cursor.getColumnIndex("visit_app")));
                user.setReg_emats(cursor.getInt(cursor.getColumnIndex("reg_emats")));
                user_data.add(user);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return user_data;
    }

    /**
     * The distinct query is grouped by name, so exhibitors sharing a name come back as a single
     * entry.
     */
    public ArrayList<Exhibitors> getAllExhibitors(){
        ArrayList<Exhibitors> exhibitors = new ArrayList<Exhibitors>();
        Cursor cursor = db.query(true, "exhibitors", new String[] { "exhibitor_id", "logo", "description", "name", "website" }, null,
                null, "name", null, null, null);
        if (cursor.moveToFirst()) {
            do{
                Exhibitors exhibitor = new Exhibitors();
                exhibitor.setExhibitor_id(cursor.getInt(cursor.getColumnIndex("exhibitor_id")));
                exhibitor.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                exhibitor.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                exhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                exhibitor.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                exhibitors.add(exhibitor);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return exhibitors;
    }

    /**
     * Grouping by session_id returns each attended session once, even if reloadAttendedSessions
     * stored it twice.
     */
    public ArrayList<AttendedSessions> getAllAttendedSessions(){
        ArrayList<AttendedSessions> attendedSessions = new ArrayList<AttendedSessions>();
        Cursor cursor = db.query(true, "attended_sessions", new String[] { "session_id" }, null,
                null, "session_id", null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AttendedSessions attendedSession = new AttendedSessions();
                attendedSession.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                attendedSessions.add(attendedSession);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return attendedSessions;
    }

    /**
     * Returns at most one exhibitor, because exhibitor_id is the primary key. An unknown id gives
     * an empty list.
     */
    public ArrayList<Exhibitors> getThatExhibitor(int exhibitor_id){
        ArrayList<Exhibitors> exhibitors = new ArrayList<Exhibitors>();
        String query = "SELECT * FROM exhibitors WHERE exhibitor_id = "+exhibitor_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Exhibitors exhibitor = new Exhibitors();
                exhibitor.setExhibitor_id(cursor.getInt(cursor.getColumnIndex("exhibitor_id")));
                exhibitor.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                exhibitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                exhibitor.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                exhibitor.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                exhibitors.add(exhibitor);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return exhibitors;
    }

    public ArrayList<Booths> getAllBoothsByExhibitor(int exhibitor_id){
        ArrayList<Booths> booths = new ArrayList<Booths>();
        // The booths exhibitor_id column is TEXT. SQLite applies that affinity to the integer
        // literal, so 5 is compared as "5" and matches the text stored by reloadBooths.
        String query = "SELECT * FROM booths WHERE exhibitor_id = " + exhibitor_id+" ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Booths booth = new Booths();
                // Columns are read by position, so this depends on the booths table column order:
                // 0 to 4 are booth id, x, y, exhibitor id and name. The booth id is read as text
                // and parsed, so a non-numeric value throws NumberFormatException.
                booth.setBooth_id(Integer.parseInt(cursor.getString(0)));
                booth.setCoord_x(cursor.getString(1));
                booth.setCoord_y(cursor.getString(2));
                booth.setExhibitor_id(cursor.getInt(3));
                booth.setName(cursor.getString(4));
                booths.add(booth);
            }
            while (cursor.moveToNext());
        }
        // Logs the list and closes the handle. An exhibitor with no booths returns an empty list.
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }

    /**
     * Returns every speaker sorted by last name with only id and names filled, matching what
     * reloadSpeakers stores.
     */
    public ArrayList<Speakers> getAllSpeakers(){
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String query = "SELECT * FROM speakers ORDER BY last_name";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Speakers speaker = new Speakers();
                speaker.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                speaker.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                speakers.add(speaker);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return speakers;
    }

    /**
     * Returns {number of talks, e-material flag, NDT flag, Q and A flag} for one speaker. Example:
     * two talks with available_as_emat 0 and 1 and all other flags 0 give {2, 1, 0, 0}.
     */
    public int[] getPresentationsCount(int speaker_id){
        int[] response = new int[4];
        int presentations_no = 0;
        int emat_avail = 0;
        int ndt_avail = 0;
        int qa_avail = 0;
        String query = "SELECT * FROM talks WHERE speaker_id = "+speaker_id;
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst())
        {
            do{
                int emat = cursor.getInt(cursor.getColumnIndex("available_as_emat"));
                int ndt = cursor.getInt(cursor.getColumnIndex("available_ndt"));
                int qa = cursor.getInt(cursor.getColumnIndex("allow_q_a"));
                // A flag becomes 1 only when some talk has exactly 1. Values such as 2 are not
                // counted, and once set a flag stays 1.
                if(emat_avail == 0 && emat == 1){
                    emat_avail = 1;
                }
                if(ndt_avail == 0 && ndt == 1){
                    ndt_avail = 1;
                }
                if(qa_avail == 0 && qa == 1){
                    qa_avail = 1;
                }
            }
            while(cursor.moveToNext());
        }
        // getCount is independent of cursor position, so reading it after the loop still gives the
        // row count. Only the cursor is closed, so the helper stays open.
        presentations_no = cursor.getCount();
        cursor.close();
        response[0] = presentations_no;
        response[1] = emat_avail;
        response[2] = ndt_avail;
        response[3] = qa_avail;
        return response;
    }

    /**
     * Returns at most one speaker, because speaker_id is the key. The handle is closed at the end.
     */
    public ArrayList<Speakers> getThatSpeaker(int speaker_id){
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String query = "SELECT * FROM speakers WHERE speaker_id = "+speaker_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Speakers speaker = new Speakers();
                speaker.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                speaker.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                speakers.add(speaker);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return speakers;
    }

    /**
     * Example: "ann lee" becomes "name LIKE ? OR last_name LIKE ? OR name LIKE ? OR last_name LIKE
     * ?" with arguments %ann%, %ann%, %lee%, %lee%. A speaker matching any word in either name
     * column is returned.
     */
    public ArrayList<Speakers> filterSpeakers(String search) {
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String query = "SELECT * FROM speakers ORDER BY last_name";
        String searchThis = "";
        // Search terms are bound as arguments instead of being pasted into the SQL
        ArrayList<String> searchArgs = new ArrayList<String>();
        String[] queryArgs = null;
        // An empty search keeps the unfiltered query, and queryArgs stays null, which rawQuery
        // accepts when the SQL has no placeholders.
        if(!search.equals("")) {
            try {
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        searchThis += "name LIKE ? OR last_name LIKE ?";
                    }
                    else{
                        searchThis += " OR name LIKE ? OR last_name LIKE ?";
                    }
                    searchArgs.add("%"+searchArray[i]+"%");
                    searchArgs.add("%"+searchArray[i]+"%");
                }
                query = "SELECT * FROM speakers WHERE "+searchThis+" ORDER BY last_name";
                queryArgs = searchArgs.toArray(new String[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        Cursor cursor = db.rawQuery(query, queryArgs);
        if (cursor.moveToFirst()) {
            do{
                Speakers speaker = new Speakers();
                speaker.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                speaker.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                speakers.add(speaker);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return speakers;
    }

    /**
     * Replaces the followed list. Drop and create run first, so if an insert fails the list is
     * left empty.
     */
    public void reloadFollowedSpeakers(ArrayList<FollowedSpeakers> followedSpeakers){
        db.execSQL("DROP TABLE IF EXISTS followed_speakers");

        db.execSQL("CREATE TABLE IF NOT EXISTS followed_speakers("
                + "speaker_id INTEGER PRIMARY KEY,"
                + "name TEXT"
                + ")");

        String INSERT_QUERY = createInsert("followed_speakers", new String[] { "speaker_id", "name" });
        SQLiteStatement statement = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (FollowedSpeakers followedSpeaker : followedSpeakers) {
                statement.clearBindings();
                statement.bindString(1, String.valueOf(followedSpeaker.getSpeaker_id()));
                statement.bindString(2, String.valueOf(followedSpeaker.getName()));
                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert FOLLOWED SPEAKERS Successful.");
        }
        catch (Exception e) {
            Log.d("EDTA", "DB: Insert FOLLOWED SPEAKERS Failed.");
            Log.d("EDTA", e.getMessage());
            // The return inside catch still runs the finally block, so the transaction is always
            // ended, here without being marked successful.
            return;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Only the cursor is closed, so this check can run once per list row on the same helper.
     */
    public boolean isThatSpeakerFollowed(int speakerId){
        String query = "SELECT * FROM followed_speakers WHERE speaker_id = "+speakerId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if(cursor.getCount() > 0){
                cursor.close();
                return true;
            }
            else {
                cursor.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Tests membership in fully_rated_sessions. Only the cursor is closed, so the helper stays
     * usable.
     */
    public boolean isItFullyRated(int sess_id){
        String query = "SELECT * FROM fully_rated_sessions WHERE session_id = "+sess_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if(cursor.getCount() > 0){
                cursor.close();
                return true;
            }
            else {
                cursor.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns every followed speaker and closes the handle.
     */
    public ArrayList<FollowedSpeakers> getAllFollowedSpeakers(){
        ArrayList<FollowedSpeakers> followedSpeakers = new ArrayList<FollowedSpeakers>();
        String query = "SELECT * FROM followed_speakers";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                FollowedSpeakers speaker = new FollowedSpeakers();
                speaker.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                followedSpeakers.add(speaker);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return followedSpeakers;
    }

    /**
     * Returns the speakers whose talk in this session has type 'chair'. Because the WHERE tests
     * columns of talks, the LEFT JOIN keeps only speakers with such a talk, as an inner join
     * would.
     */
    public ArrayList<Speakers> getThatChair(int session_id){
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String chair = "chair";
        String query = "SELECT * FROM speakers a LEFT JOIN talks b ON a.speaker_id = b.speaker_id WHERE b.session_id = "+session_id+" AND b.type = '"+chair+"' ";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Speakers speaker = new Speakers();
                // SELECT * yields speaker_id from both tables. The join condition makes them
                // equal, so whichever column getColumnIndex picks gives the same id.
                speaker.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                speaker.setName(cursor.getString(cursor.getColumnIndex("name")));
                speaker.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
                speakers.add(speaker);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return speakers;
    }

    /**
     * Returns the venue row for this id with name, coordinates and floor. Capacity is not read.
     */
    public ArrayList<Venues> getARoom(int venue_id){
        ArrayList<Venues> venues = new ArrayList<Venues>();
        String query = "SELECT * FROM venues WHERE venue_id = "+venue_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Venues venue = new Venues();
                venue.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                venue.setName(cursor.getString(cursor.getColumnIndex("name")));
                venue.setCoordX(cursor.getString(cursor.getColumnIndex("longitude")));
                venue.setCoordY(cursor.getString(cursor.getColumnIndex("latitude")));
                venue.setFloor(cursor.getString(cursor.getColumnIndex("floor")));
                venues.add(venue);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return venues;
    }

    /**
     * Despite the name, no type filter is applied: every session of every type is returned in
     * start-time order.
     */
    public ArrayList<Sessions> getScientificSessions(){
        ArrayList<Sessions> sessions = new ArrayList<Sessions>();
        String query = "SELECT * FROM sessions ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                session.setName(cursor.getString(cursor.getColumnIndex("name")));
                session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
                session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                sessions.add(session);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return sessions;
    }

    /**
     * day is matched in "dd.MM.yyyy" form, the same form the "days" preference holds. With id null
     * or "0", or with what set to something other than "room" or "cat", only the day is filtered.
     */
    public ArrayList<Sessions> getScientificSessionsByDay(String day, String id, String what){
        ArrayList<Sessions> sessions = new ArrayList<Sessions>();
        // Day and filter id are bound as arguments instead of being pasted into the SQL
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(day);
        String byDayCat = "";
        if(id != null && !id.equals("0")){
            if(what.equals("room")){
                byDayCat = " AND venue_id = ?";
                queryArgs.add(id);
            }
            else if(what.equals("cat")){
                byDayCat = " AND category_id = ?";
                queryArgs.add(id);
            }
        }
        else {
            byDayCat = "";
        }
        // Only type 0 or 1 is kept. type has TEXT affinity, so the integer literals are compared
        // as "0" and "1", which matches the stored strings.
        String query = "SELECT * FROM sessions WHERE strftime('%d.%m.%Y', start_time) = ? AND (type = 0 OR type = 1) " +byDayCat+" ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do{
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                session.setName(cursor.getString(cursor.getColumnIndex("name")));
                session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
                session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                session.setDay(cursor.getString(cursor.getColumnIndex("day")));
                sessions.add(session);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return sessions;
    }




    /**
     * Rewrites start and end times of every session and talk on the four days, relative to the
     * current clock. Sessions are visited per day, then per venue, then in session order; the
     * sessions of a room follow one another, each one ten-minute slot per talk plus one long.
     */
    public void resetAllTimes(){

        // day of sessions
        String[] days = {"day1", "day2", "day3", "day4"};
        String[] ss = new String[days.length];

        // date formatting
        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Example with the clock at 10:00: day1 sessions start from 09:00 two days ago (−49 h),
        // day2 from 09:00 yesterday (−25 h), day3 from 09:00 today (−1 h) and day4 from 09:00
        // tomorrow (+23 h). Day3's first session in each room is therefore already running.
        Date now = new Date();

        // time - 49 hours
        long twoDaysAgoTimeInMs = now.getTime() - (49 * 3600000L);
        // time - 25 hours
        long yesterdayTimeInMs = now.getTime() - (25 * 3600000L);
        // time - 1 hour
        long currentTimeInMs = now.getTime() - (1 * 3600000L);
        // time + 23 hours
        long tomorrowTimeInMs = now.getTime() + (23 * 3600000L);


        // iterate through all days of event
        for (String day : days) {

            // extract session rooms for each day
            ArrayList<Sessions> rooms = new ArrayList<>(getSessionRoomsByDay(day));
            // Rooms come from the day column computed in reloadSessions, so sessions tagged day5
            // or higher are never moved.
            int roomsNo = rooms.size();

            // Each room is laid out on its own, so sessions in different rooms on the same day all
            // start from the same base time.
            for (int i = 0; i < roomsNo; i++) {

                // id of session room of interest
                int currentRoom = rooms.get(i).getVenue_id();
                // extract session belonging to this room
                ArrayList<Sessions> sessions = new ArrayList<>(getSessionsIdsByRoom(currentRoom, day));
                int sesNo = sessions.size();

                // initialize for keeping track of updated session times
                int previousSessionEndTime = 0;

                // previousSessionEndTime counts minutes after the day's base at which this room's
                // last placed session ended. It is reset at j == 0 for each room.
                for (int j = 0; j < sesNo; j++) {

                    // get the id of the session of interest
                    int currentSession = sessions.get(j).getSession_id();
                    // extract talks belonging to this session
                    ArrayList<Talks> talks = new ArrayList<>(getTalksIdsBySession(currentSession));
                    // Sessions are visited in session_id order (getSessionsIdsByRoom) and talks in
                    // talk_id order, so those ids decide the sequence, not the old start times.
                    int talksNo = talks.size();

                    //FIRST DAY
                    if (day.equals(days[0])) {

                        Date sessionStarting;
                        Date sessionEnding;

                        // Example: a room's first session with 3 talks is given (3 + 1) * 10 = 40
                        // minutes, running from base to base+40.
                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(twoDaysAgoTimeInMs);
                            sessionEnding = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            // The start offset is read before previousSessionEndTime is
                            // advanced past this session on the next line.
                            sessionStarting = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                            // Continuing the example, a second session with 2 talks starts at
                            // base+40, the offset becomes 40 + 30 = 70, and it ends at base+70.
                            previousSessionEndTime += (talksNo + 1) * 10;
                            sessionEnding = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                        }


                        // update session times
                        String sesStartTime = sdfDate.format(sessionStarting);
                        String sesEndTime = sdfDate.format(sessionEnding);
                        // Each update commits on its own, since no transaction is open, so an
                        // exception partway through leaves the earlier sessions already moved.
                        ContentValues con = new ContentValues();
                        con.put("start_time", sesStartTime);
                        con.put("end_time", sesEndTime);
                        this.db.update("sessions", con, "session_id=" + currentSession, null);

                        // initialize for keeping track of updated talk times
                        int previousTalkEndTime = 0;


                        // Talk offsets restart at 0 for every session and are measured from the
                        // day base, not from the session's new start. Talks of every session on
                        // this day therefore occupy base, base+10, base+20 and so on.
                        for (int k = 0; k < talksNo; k++) {

                            int currentTalk = talks.get(k).getTalk_id();

                            Date talkStarting;
                            Date talkEnding;

                            // Example: with 3 talks, k=0 runs base to base+10, k=1 base+10 to
                            // base+20, and k=2 base+20 to base+30.
                            if (k == 0) {
                                previousTalkEndTime = 0;
                                talkStarting = new Date(twoDaysAgoTimeInMs);
                                talkEnding = new Date(twoDaysAgoTimeInMs + (10 * 60000L));
                            }
                            else {
                                previousTalkEndTime = previousTalkEndTime + 10;
                                talkStarting = new Date(twoDaysAgoTimeInMs + (previousTalkEndTime * 60000L));
                                talkEnding = new Date(twoDaysAgoTimeInMs + ((previousTalkEndTime + 10) * 60000L));
                            }

                            String tlkStartTime = sdfDate.format(talkStarting);
                            String tlkEndTime = sdfDate.format(talkEnding);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("start_time", tlkStartTime);
                            contentValues.put("end_time", tlkEndTime);
                            this.db.update("talks", contentValues, "talk_id=" + currentTalk, null);
                        }
                    }

                    //SECOND DAY
                    if (day.equals(days[1])) {

                        // Same layout as the first day, measured from yesterdayTimeInMs.
                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(yesterdayTimeInMs);
                            sessionEnding = new Date(yesterdayTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(yesterdayTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime += (talksNo + 1) * 10;
                            sessionEnding = new Date(yesterdayTimeInMs + (previousSessionEndTime * 60000L));
                        }


                        // update session times
                        String sesStartTime = sdfDate.format(sessionStarting);
                        String sesEndTime = sdfDate.format(sessionEnding);
                        ContentValues con = new ContentValues();
                        con.put("start_time", sesStartTime);
                        con.put("end_time", sesEndTime);
                        this.db.update("sessions", con, "session_id=" + currentSession, null);

                        // initialize for keeping track of updated talk times
                        int previousTalkEndTime = 0;


                        for (int k = 0; k < talksNo; k++) {

                            int currentTalk = talks.get(k).getTalk_id();

                            Date talkStarting;
                            Date talkEnding;

                            if (k == 0) {
                                previousTalkEndTime = 0;
                                talkStarting = new Date(yesterdayTimeInMs);
                                talkEnding = new Date(yesterdayTimeInMs + (10 * 60000L));
                            }
                            else {
                                previousTalkEndTime = previousTalkEndTime + 10;
                                talkStarting = new Date(yesterdayTimeInMs + (previousTalkEndTime * 60000L));
                                talkEnding = new Date(yesterdayTimeInMs + ((previousTalkEndTime + 10) * 60000L));
                            }

                            String tlkStartTime = sdfDate.format(talkStarting);
                            String tlkEndTime = sdfDate.format(talkEnding);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("start_time", tlkStartTime);
                            contentValues.put("end_time", tlkEndTime);
                            this.db.update("talks", contentValues, "talk_id=" + currentTalk, null);
                        }
                    }


                    // THIRD DAY
                    if (day.equals(days[2])) {

                        // Same layout, measured from one hour ago, so the first session and talk
                        // of each room are under way now.
                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(currentTimeInMs);
                            sessionEnding = new Date(currentTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(currentTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime += (talksNo + 1) * 10;
                            sessionEnding = new Date(currentTimeInMs + (previousSessionEndTime * 60000L));
                        }


                        // update session times
                        String sesStartTime = sdfDate.format(sessionStarting);
                        String sesEndTime = sdfDate.format(sessionEnding);
                        ContentValues con = new ContentValues();
                        con.put("start_time", sesStartTime);
                        con.put("end_time", sesEndTime);
                        this.db.update("sessions", con, "session_id=" + currentSession, null);

                        // initialize for keeping track of updated talk times
                        int previousTalkEndTime = 0;


                        for (int k = 0; k < talksNo; k++) {

                            int currentTalk = talks.get(k).getTalk_id();

                            Date talkStarting;
                            Date talkEnding;

                            if (k == 0) {
                                previousTalkEndTime = 0;
                                talkStarting = new Date(currentTimeInMs);
                                talkEnding = new Date(currentTimeInMs + (10 * 60000L));
                            }
                            else {
                                previousTalkEndTime = previousTalkEndTime + 10;
                                talkStarting = new Date(currentTimeInMs + (previousTalkEndTime * 60000L));
                                talkEnding = new Date(currentTimeInMs + ((previousTalkEndTime + 10) * 60000L));
                            }

                            String tlkStartTime = sdfDate.format(talkStarting);
                            String tlkEndTime = sdfDate.format(talkEnding);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("start_time", tlkStartTime);
                            contentValues.put("end_time", tlkEndTime);
                            this.db.update("talks", contentValues, "talk_id=" + currentTalk, null);
                        }
                    }


                    // FOURTH DAY
                    if (day.equals(days[3])) {

                        // Same layout, measured from 23 hours ahead.
                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(tomorrowTimeInMs);
                            sessionEnding = new Date(tomorrowTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(tomorrowTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime += (talksNo + 1) * 10;
                            sessionEnding = new Date(tomorrowTimeInMs + (previousSessionEndTime * 60000L));
                        }


                        // update session times
                        String sesStartTime = sdfDate.format(sessionStarting);
                        String sesEndTime = sdfDate.format(sessionEnding);
                        ContentValues con = new ContentValues();
                        con.put("start_time", sesStartTime);
                        con.put("end_time", sesEndTime);
                        this.db.update("sessions", con, "session_id=" + currentSession, null);

                        // initialize for keeping track of updated talk times
                        int previousTalkEndTime = 0;


                        for (int k = 0; k < talksNo; k++) {

                            int currentTalk = talks.get(k).getTalk_id();

                            Date talkStarting;
                            Date talkEnding;

                            if (k == 0) {
                                previousTalkEndTime = 0;
                                talkStarting = new Date(tomorrowTimeInMs);
                                talkEnding = new Date(tomorrowTimeInMs + (10 * 60000L));
                            }
                            else {
                                previousTalkEndTime = previousTalkEndTime + 10;
                                talkStarting = new Date(tomorrowTimeInMs + (previousTalkEndTime * 60000L));
                                talkEnding = new Date(tomorrowTimeInMs + ((previousTalkEndTime + 10) * 60000L));
                            }

                            String tlkStartTime = sdfDate.format(talkStarting);
                            String tlkEndTime = sdfDate.format(talkEnding);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("start_time", tlkStartTime);
                            contentValues.put("end_time", tlkEndTime);
                            this.db.update("talks", contentValues, "talk_id=" + currentTalk, null);
                        }
                    }



                }


            }
        }
        // The day lists follow the moved sessions (this closes the handle).
        saveDays();
    }


    /**
     * Writes one session's times without closing the handle, so it can be called repeatedly. The
     * strings should use "yyyy-MM-dd HH:mm:ss" to match the text comparisons in
     * getCurrentSessions.
     */
    public void updateSessionTimes(String sesStartTime, String sesEndTime, int currentSession){

        ContentValues con = new ContentValues();
        con.put("start_time", sesStartTime);
        con.put("end_time", sesEndTime);
        this.db.update("sessions", con, "session_id=" + currentSession , null);


    }

    /**
     * Talk counterpart of updateSessionTimes. It leaves the handle open.
     */
    public void updateTalkTimes(String tlkStartTime, String tlkEndTime, int currentTalk){

        ContentValues con = new ContentValues();
        con.put("start_time", tlkStartTime);
        con.put("end_time", tlkEndTime);
        this.db.update("talks", con, "talk_id=" + currentTalk , null);


    }



    /**
     * Returns sessions with only session_id set, ordered by id. The day text is pasted into the
     * SQL, so it must be one of the "dayN" values. Only the cursor is closed, which lets
     * resetAllTimes call this inside its loops.
     */
    public ArrayList<Sessions> getSessionsIdsByRoom(int room, String day){
        ArrayList<Sessions> sessions = new ArrayList<>();
        String query = "SELECT * FROM sessions WHERE venue_id = " + room + " AND day = '" + day + "' ORDER BY session_id";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                sessions.add(session);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return sessions;


    }

    /**
     * Distinct venues used on a given day tag, in ascending venue order. Each result carries only
     * venue_id. Only the cursor is closed, so the handle stays open for resetAllTimes.
     */
    public ArrayList<Sessions> getSessionRoomsByDay(String day){
        ArrayList<Sessions> sessions = new ArrayList<>();

        String query = "SELECT DISTINCT venue_id FROM sessions WHERE day = '" + day + "' ORDER BY venue_id ASC";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Sessions session = new Sessions();
                    session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                    sessions.add(session);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return sessions;
    }

    /**
     * Talk ids of one session in talk_id order, with the other fields unset. It closes only the
     * cursor so that resetAllTimes can keep going.
     */
    public ArrayList<Talks> getTalksIdsBySession(int session_id){
        ArrayList<Talks> talks = new ArrayList<>();
        String query = "SELECT * FROM talks WHERE session_id = " + session_id + " ORDER BY talk_id";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Talks talk = new Talks();
                    talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                    talks.add(talk);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return talks;
    }



    /**
     * Search words are split on whitespace. Each word must appear in the name or category column,
     * and any single match is enough.
     */
    public ArrayList<Sessions> filterScientificSessions(String search){
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Sessions> sessions = new ArrayList<>();

        String searchThis = "";
        // values bound to the LIKE placeholders
        ArrayList<String> searchArgs = new ArrayList<>();
        int i;

        // Without search words only type '1' sessions are listed.
        String query = "SELECT * FROM sessions WHERE type = '1' ORDER BY start_time";

        if (!search.equals("")){
            for (i=0; i<length; i++){
                if (i == 0){
                    searchThis = searchThis + "name LIKE ?" + " OR category LIKE ?";
                }
                else {
                    searchThis = searchThis + " OR name LIKE ?" + " OR category LIKE ?";
                }
                searchArgs.add("%" + searchArray[i] + "%");
                searchArgs.add("%" + searchArray[i] + "%");
            }

            // With search words the type filter is not applied, so matches of any session type are
            // returned.
            query = "SELECT * FROM sessions WHERE (" + searchThis + ") ORDER BY start_time";
        }

        // With no search words the argument array is empty, which fits the placeholder-free query.
        Cursor cursor = db.rawQuery(query, searchArgs.toArray(new String[0]));
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                session.setName(cursor.getString(cursor.getColumnIndex("name")));
                session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
                session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                session.setDay(cursor.getString(cursor.getColumnIndex("day")));
                // Adding to list
                sessions.add(session);
            } while (cursor.moveToNext());
        }
        db.close();
        return sessions;

    }


    public ArrayList<Sessions> filterPosterSessions(String search){
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Sessions> sessions = new ArrayList<>();

        String searchThis = "";
        // values bound to the LIKE placeholders
        ArrayList<String> searchArgs = new ArrayList<>();
        int i;

        // Without search words every poster session is listed in start-time order.
        String query = "SELECT * FROM sessions WHERE type = '2' ORDER BY start_time";

        if (!search.equals("")){
            for (i=0; i<length; i++){
                if (i == 0){
                    searchThis = searchThis + "name LIKE ?" + " OR category LIKE ?";
                }
                else {
                    searchThis = searchThis + " OR name LIKE ?" + " OR category LIKE ?";
                }
                searchArgs.add("%" + searchArray[i] + "%");
                searchArgs.add("%" + searchArray[i] + "%");
            }

            // With search words, only poster sessions (type '2') are matched.
            query = "SELECT * FROM sessions WHERE type = '2' AND (" + searchThis + ") ORDER BY start_time";
        }

        Cursor cursor = db.rawQuery(query, searchArgs.toArray(new String[0]));
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                session.setName(cursor.getString(cursor.getColumnIndex("name")));
                session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
                session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                // Adding to list
                sessions.add(session);
            } while (cursor.moveToNext());
        }
        db.close();
        return sessions;

    }


    /**
     * Builds the Session model (not Sessions) for one id. At most one row is returned, because
     * session_id is the key.
     */
    public ArrayList<Session> getThatSession(int sess_id){

        ArrayList<Session> session = new ArrayList<>();

        String query = "SELECT * FROM sessions WHERE session_id = " + sess_id;
        Cursor cursor = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Session this_session = new Session();

                this_session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                this_session.setName(cursor.getString(cursor.getColumnIndex("name")));
                this_session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                this_session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                this_session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                this_session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                this_session.setType(cursor.getString(cursor.getColumnIndex("type")));
                this_session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                this_session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                this_session.setDay(cursor.getString(cursor.getColumnIndex("day")));

                // Adding to list
                session.add(this_session);
            } while (cursor.moveToNext());
        }
        db.close();
        return session;

    }


    /**
     * Every timeline entry in start-time order. The handle is closed.
     */
    public ArrayList<MyTimeline> getAllMyTimelineItems(){
        ArrayList<MyTimeline> my_timeline_items = new ArrayList<>();

        String query = "SELECT * FROM timeline ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                MyTimeline timeline_item = new MyTimeline();
                timeline_item.setMy_timeline_id(cursor.getInt(cursor.getColumnIndex("my_timeline_id")));
                timeline_item.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                timeline_item.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                // Adding to list
                my_timeline_items.add(timeline_item);
            }
            while (cursor.moveToNext());
        }
        db.close();

        return my_timeline_items;
    }

    /**
     * day must be "dd.MM.yyyy", the form saveTimelineDays writes to the "timeline_days"
     * preference. The value is pasted into the SQL as a quoted literal.
     */
    public ArrayList<MyTimeline> getMyTimelineItemsByDay(String day){
        ArrayList<MyTimeline> my_timeline_items = new ArrayList<>();
        String query= "SELECT * FROM timeline WHERE strftime('%d.%m.%Y', start_time) = '" + day + "' ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                MyTimeline timeline_item = new MyTimeline();
                timeline_item.setMy_timeline_id(cursor.getInt(cursor.getColumnIndex("my_timeline_id")));
                timeline_item.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                timeline_item.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                // Adding to list
                my_timeline_items.add(timeline_item);
            }
            while (cursor.moveToNext());
        }
        db.close();

        return my_timeline_items;
    }


    // adding a talk to My timeline
    public boolean addToTimeline(int talk_id, String start_time){

        // The timeline id is not set, so SQLite assigns the next rowid. Nothing here stops the
        // same talk from being added twice.
        ContentValues values = new ContentValues();
        values.put("talk_id", talk_id);
        values.put("start_time", start_time);

        // insert returns the new rowid, or -1 on failure, so any successful insert yields true.
        // The handle is closed afterwards.
        boolean createSuccessful = this.db.insert("timeline", null, values) > 0;
        db.close();
        return createSuccessful;

    }

    // check to see if talk exists in My timeline
    public boolean isItOnTimeline(int talk_id){

        // true when at least one timeline row holds this talk. Only the cursor is closed.
        String query = "SELECT * FROM timeline WHERE talk_id = " + talk_id;

        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null ) {
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    // remove a talk from My timeline
    public void deleteFromMyTimeline(int talk_id) {

        // Removes every timeline row for the talk, including duplicates, then closes the handle.
        String deleteQuery = "DELETE FROM timeline WHERE talk_id = " + talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }



    // GETTING ALL TALKS THAT HAVE BEEN ORDERED
    public ArrayList<Order> getAllOrders(){

        // Distinct rows grouped by talk_id and sorted newest order_id first, so a talk ordered
        // several times is listed once. The handle is closed.
        ArrayList<Order> orders = new ArrayList<>();

        // get the talk id of all talks that have been ordered
        Cursor cursor = db.query(true, "orders", new String[]{"order_id", "talk_id"}, null, null, "talk_id", null, "order_id DESC", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Order order = new Order();
                order.setOrder_id(cursor.getInt(cursor.getColumnIndex("order_id")));
                order.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                // Adding to list
                orders.add(order);

            } while (cursor.moveToNext());
        }
        db.close();

        return orders;

    }

    // check to see if talk has been ordered
    public boolean isItInOrders(int talk_id){

        // Membership test on orders by talk. The handle stays open.
        String query = "SELECT * FROM orders WHERE talk_id = " + talk_id;

        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null ) {
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }


    public boolean areThereOrders(){

        // true when the orders table has any row. Only the cursor is closed.
        String query = "SELECT * FROM orders";

        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null ) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Add to ORDERS
     */
    public boolean addToOrders(int talk_id){

        // order_date and confirmed are left NULL. Unlike the other add methods this one does not
        // close the handle, so several talks can be added in a row.
        ContentValues rated = new ContentValues();

        rated.put("talk_id",        talk_id);

        long i = db.insert("orders", null, rated);

        return i > 0;
    }
    /**
     * Remove an element from ORDER.
     */
    public void deleteFromOrders(int talk_id) {
        // Deletes every order row for the talk and closes the handle.
        String deleteQuery = "DELETE FROM orders WHERE talk_id = "+talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }
    /**
     * Deletes the rated session
     */
    public void clearRatedSession(){
        // Deleting tables
        db.execSQL("DROP TABLE IF EXISTS rate_session");
        // Empties the ratings by dropping and recreating rate_session. The handle stays open.
        db.execSQL("CREATE TABLE IF NOT EXISTS rate_session(talk_id INTEGER PRIMARY KEY," +
                "rating_speaker TEXT," +
                "rating_content TEXT," +
                "comment TEXT," +
                "did_not_attend TEXT)");
    }
    /**
     * Reloads the entire rated session
     */
    public void reloadRateSession(ArrayList<CurrentRating> saveMyRatings){
        // Deleting tables
        db.execSQL("DROP TABLE IF EXISTS rate_session");
        // Replaces all ratings with the list. Drop and create run before the transaction, so an
        // insert failure leaves no ratings at all.
        db.execSQL("CREATE TABLE IF NOT EXISTS rate_session(talk_id INTEGER PRIMARY KEY," +
                "rating_speaker TEXT," +
                "rating_content TEXT," +
                "comment TEXT," +
                "did_not_attend TEXT)");
        //Created INSERT query into a variable
        final String INSERT_QUERY = DatabaseHelper.createInsert("rate_session",
                new String[] {
                        "talk_id",
                        "rating_speaker",
                        "rating_content",
                        "comment",
                        "did_not_attend"
                }
        );

        // Prepare an SQL statement for execution
        SQLiteStatement statement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {
            for (CurrentRating rating : saveMyRatings) {
                statement.clearBindings();

                statement.bindString(1, String.valueOf(rating.getTalkId()));
                // All four rating strings are bound with bindString, so a null rating, comment or
                // did-not-attend value rolls back the whole list.
                statement.bindString(2, rating.getRatingSpeaker());
                statement.bindString(3, rating.getRatingContent());
                statement.bindString(4, rating.getComment());
                statement.bindString(5, rating.didNotAttend());

                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert RatedSession Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert RatedSession Failed.");
            Log.d("EDTA", e.getMessage());
            // Returning from catch still runs finally, so the transaction ends without being
            // committed.
            return;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInRatedSession(int talk_id){

        // true when the talk already has a rating row. Only the cursor is closed.
        String query = "SELECT * FROM rate_session WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }
    /**
     * Updates the content of an existing rating.
     */
    public boolean updateRatedPresentation(int talkId, String speaker, String content, String comment, String didnt){

        // Overwrites all four rating columns of an existing row. Passing null for one of them
        // stores NULL, since ContentValues accepts null.
        ContentValues con = new ContentValues();
        con.put("rating_speaker",       speaker);
        con.put("rating_content",       content);
        con.put("comment",              comment);
        con.put("did_not_attend",       didnt);

        // update returns the number of changed rows, so this is false when addToRatedPresentation
        // has not yet created the row for this talk.
        long i = db.update("rate_session", con, "talk_id="+talkId, null);

        return i > 0;
    }

    /**
     * Add to rate_session
     */
    public boolean addToRatedPresentation(int talk_id){

        ContentValues rated = new ContentValues();

        rated.put("talk_id",        talk_id);

        // A second call for the same talk hits the primary key, insert returns -1, and the result
        // is false. The handle is closed either way.
        long i = db.insert("rate_session", null, rated);
        db.close();

        return i > 0;
    }
    /**
     * Retrieves the ratings taken by the user
     * */
    public ArrayList<CurrentRating> getAllCurrentRatings(){
        ArrayList<CurrentRating> ratings = new ArrayList<>();
        String columns[] = { "talk_id", "rating_speaker", "rating_content", "comment", "did_not_attend"};

        // Grouped and sorted by talk_id, so each talk appears once in ascending order. The handle
        // is closed at the end.
        Cursor c = db.query(true, "rate_session", columns, null, null, "talk_id", null, "talk_id ASC", null);

        if(c.moveToFirst()){
            do{
                CurrentRating currentRating = new CurrentRating();

                currentRating.setTalkId(c.getInt(c.getColumnIndex("talk_id")));
                currentRating.setRatingSpeaker(c.getString(c.getColumnIndex("rating_speaker")));
                currentRating.setRatingContent(c.getString(c.getColumnIndex("rating_content")));
                currentRating.setComment(c.getString(c.getColumnIndex("comment")));
                currentRating.setDidNotAttend(c.getString(c.getColumnIndex("did_not_attend")));

                ratings.add(currentRating);
            }
            while (c.moveToNext());
        }
        db.close();
        return ratings;
    }
    /**
     * Retrieves the current_ordered talks
     * */
    public ArrayList<Order> getAllCurrentOrders(){
        ArrayList<Order> currentOrders = new ArrayList<>();
        String columns[] = { "order_id", "talk_id"};

        // One row per talk, newest order_id first. The handle is closed.
        Cursor c = db.query(true, "current_orders", columns, null, null, "talk_id", null, "order_id DESC", null);

        if(c.moveToFirst()){
            do{
                Order order = new Order();

                order.setOrder_id(c.getInt(c.getColumnIndex("order_id")));
                order.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));

                currentOrders.add(order);
            }
            while (c.moveToNext());
        }
        db.close();
        return currentOrders;
    }
    /**
     * Returns true if there are current_orders.
     */
    public boolean areThereCurrentOrders(){
        // true when the basket holds any row. Only the cursor is closed.
        String query = "SELECT * FROM current_orders";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Add to current_order db.
     * @param talk_id --> talk_id to add.
     * */
    public boolean addToCurrentOrders(int talk_id){

        // The order id is assigned by SQLite. The same talk can be added twice, since only
        // order_id is unique. The handle is closed.
        ContentValues currentOrder = new ContentValues();

        currentOrder.put("talk_id",        talk_id);

        long i = db.insert("current_orders", null, currentOrder);
        db.close();

        return i > 0;
    }
    /**
     * Remove an element from CURRENT ORDER.
     */
    public void removeFromCurrentOrders(int talk_id) {
        // Deletes every basket row for this talk and closes the handle.
        String deleteQuery = "DELETE FROM current_orders WHERE talk_id = "+talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInCurrentOrders(int talk_id){

        // Membership test on the basket. The handle stays open.
        String query = "SELECT * FROM current_orders WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }
    /**
     * Reset the orders.
     */
    public void resetCurrentOrders(){
        // Deletes the basket rows but keeps the table, unlike rebootCurrentOrders, which drops and
        // recreates it. The handle stays open.
        db.delete("current_orders", null, null);
    }
    /**
     * Selects current sessions
     * */
    public ArrayList<Sessions> getCurrentSessions(){
        ArrayList<Sessions> currentSessions = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // The clock is formatted as "yyyy-MM-dd HH:mm:ss". Fixed-width text in that form sorts in
        // time order, so the string comparisons below work only while stored times use the same
        // format.
        String currentDate = sdf.format(date);

        // Both bounds are strict, so a session starting or ending exactly at this second is not
        // current. Only types 0 and 1 are considered.
        String query = "SELECT * FROM sessions WHERE ((start_time < '" + currentDate + "') AND (end_time > '" + currentDate + "')) AND (type = 1 OR type = 0) ORDER BY start_time";
        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Sessions sessions = new Sessions();

                sessions.setSession_id(c.getInt(c.getColumnIndex("session_id")));
                sessions.setName(c.getString(c.getColumnIndex("name")));
                sessions.setLink(c.getString(c.getColumnIndex("link")));
                sessions.setStart_time(c.getString(c.getColumnIndex("start_time")));
                sessions.setEnd_time(c.getString(c.getColumnIndex("end_time")));
                sessions.setChair(c.getString(c.getColumnIndex("keywords")));
                sessions.setType(c.getString(c.getColumnIndex("type")));

                sessions.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
                sessions.setVenue_id(c.getInt(c.getColumnIndex("venue_id")));

                currentSessions.add(sessions);
            }
            while (c.moveToNext());
        }
        db.close();
        return currentSessions;
    }
    /**
     * Selects current sessions (Used for retrieving beacons)
     * */
    public ArrayList<HashMap<String, String>> getCurrentSessionsBeacons(){
        ArrayList<HashMap<String, String>> currentSessions = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String currentDate = sdf.format(date);

        // The comma join with venues.venue_id = sessions.venue_id drops sessions whose venue is
        // missing. Unlike getCurrentSessions, every session type is included.
        String query = "SELECT session_id, sessions.name AS session_name, venues.name AS venue_name FROM sessions, venues " +
                        "WHERE ((start_time < '" + currentDate + "') AND (end_time > '" + currentDate + "')) AND " +
                        "venues.venue_id = sessions.venue_id ORDER BY start_time";

        Log.d("Database", currentDate+query);
        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                HashMap<String, String> x = new HashMap<String, String>();

                // session_id is read as a string, so the map holds only strings, for example
                // {"session_id":"12","session_name":...,"venue_name":...}.
                x.put("session_id", c.getString(c.getColumnIndex("session_id")));
                x.put("session_name", c.getString(c.getColumnIndex("session_name")));
                x.put("venue_name", c.getString(c.getColumnIndex("venue_name")));

                currentSessions.add(x);
            }
            while (c.moveToNext());
        }
        db.close();
        return currentSessions;
    }
    //LIBRARY ORDER
    /**
     * Retrieves the library_ordered talks
     * */
    public ArrayList<Order> getAllLibraryOrders(){
        ArrayList<Order> libraryOrders = new ArrayList<>();
        String columns[] = { "library_order_id", "talk_id"};

        // One row per talk, newest library order first. library_order_id is returned through
        // setOrder_id.
        Cursor c = db.query(true, "library_orders", columns, null, null, "talk_id", null, "library_order_id DESC", null);

        if(c.moveToFirst()){
            do{
                Order order = new Order();

                order.setOrder_id(c.getInt(c.getColumnIndex("library_order_id")));
                order.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));

                libraryOrders.add(order);
            }
            while (c.moveToNext());
        }
        db.close();
        return libraryOrders;
    }
    /**
     * Returns true if there are library_orders.
     */
    public boolean areThereLibraryOrders(){
        // true when library_orders has any row. Only the cursor is closed.
        String query = "SELECT * FROM library_orders";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Add to library_orders db.
     * @param order_id --> library order id to add.
     * @param talk_id --> talk_id to add.
     * */
    public boolean addToLibraryOrders(int order_id, int talk_id){

        // The caller supplies library_order_id. A repeated id makes insert return -1 and the
        // method return false. The handle is closed.
        ContentValues libraryOrder = new ContentValues();

        libraryOrder.put("library_order_id",    order_id);
        libraryOrder.put("talk_id",             talk_id);

        long i = db.insert("library_orders", null, libraryOrder);
        db.close();

        return i > 0;
    }
    /**
     * Remove an element from LIBRARY ORDER.
     */
    public void removeFromLibraryOrders(int talk_id) {
        // Deletes every library order row for the talk and closes the handle.
        String deleteQuery = "DELETE FROM library_orders WHERE talk_id = "+talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInLibraryOrders(int talk_id){

        // Membership test on library orders by talk. The handle stays open.
        String query = "SELECT * FROM library_orders WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Reset the library orders.
     */
    public void resetLibraryOrders(){
        // Clears the library order rows but keeps the table. The handle stays open.
        db.delete("library_orders", null, null);
    }
    //RESET
    /**
     * RESET THE WHOLE APP
     * */
    public void resetTheApp(){
        // Clears the delegate's own lists: timeline, both order tables, library, library orders,
        // materials, questions and Q and A. Programme data, user, ratings, followed speakers and
        // attended sessions are kept, and the handle stays open.
        db.delete("timeline", null, null);
        db.delete("orders", null, null);
        db.delete("current_orders", null, null);
        db.delete("library", null, null);
        db.delete("library_orders", null, null);
        db.delete("materials", null, null);
        db.delete("my_questions", null, null);
        db.delete("presentation_q_and_a", null, null);
    }
    /**
     * Selects the talks by session_id
     *
     * @param session_id integer to find the talks under that session.
     * */
    public ArrayList<Talks> getTalksByCurrentSession(int session_id){

        // Same field mapping as getTalksBySession, sorted by start time, with both the cursor and
        // the handle closed.
        ArrayList<Talks> talks_by_session = new ArrayList<>();

        String query = "SELECT * FROM talks WHERE session_id = "+session_id+" ORDER BY start_time";

        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Talks talks = new Talks();

                talks.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));
                talks.setStart_time(c.getString(c.getColumnIndex("start_time")));
                talks.setEnd_time(c.getString(c.getColumnIndex("end_time")));
                talks.setSpeaker_id(c.getInt(c.getColumnIndex("speaker_id")));
                talks.setSession_id(c.getInt(c.getColumnIndex("session_id")));
                talks.setTitle(c.getString(c.getColumnIndex("title")));
                talks.setAvailable_as_emat(c.getInt(c.getColumnIndex("available_as_emat")));
                talks.setAvailable_ndt(c.getInt(c.getColumnIndex("available_ndt")));
                talks.setAllow_q_a(c.getInt(c.getColumnIndex("allow_q_a")));
                talks.setSlide_code(c.getString(c.getColumnIndex("slide_code")));

                // material_url is passed to the webcast code as a string. For rows from
                // reloadTalks the column is NULL, so getString gives null.
                talks.setWebcast_code(c.getString(c.getColumnIndex("material_url")));

                talks_by_session.add(talks);
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return talks_by_session;
    }
    //LIBRARY
    /**
     * Returns true if a library exists (has elements)
     * */
    public boolean doesLibraryExist(){
        // true when the library table has any row. Only the cursor is closed.
        String query = "SELECT * FROM library";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInLibrary(int talk_id){

        // Membership test on the library by talk. The handle stays open.
        String query = "SELECT * FROM library WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Add to library
     */
    public boolean addToLibrary(int talk_id, int order_id){

        // library_id is assigned by SQLite, so the same talk and order pair can be stored more
        // than once. The handle is closed.
        ContentValues libraryContent = new ContentValues();

        libraryContent.put("talk_id",        talk_id);
        libraryContent.put("order_id",       order_id);

        long i = db.insert("library",
                null,
                libraryContent);

        db.close();
        return i > 0;
    }
    /**
     * Gets the library items
     * */
    public ArrayList<Library> getTheLibrary(){
        ArrayList<Library> library_items = new ArrayList<>();
        String columns[] = { "library_id", "order_id", "talk_id"};

        // Not distinct and not grouped: every library row is returned, newest order first.
        Cursor c = db.query(false, "library", columns, null, null, null, null, "order_id DESC", null);

        if(c.moveToFirst()){
            do{
                Library library = new Library();

                library.setLibrary_id(c.getInt(c.getColumnIndex("library_id")));
                library.setOrder_id(c.getInt(c.getColumnIndex("order_id")));
                library.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));

                library_items.add(library);
            }
            while (c.moveToNext());
        }
        db.close();
        return library_items;
    }
    /**
     * Reboots the entire table with new set of data
     * */
    public void rebootMaterials(ArrayList<Materials> materials){

        //Created INSERT query into a variable
        final String INSERT_QUERY = DatabaseHelper.createInsert("materials",
                new String[] {
                        "material_id",
                        "type",
                        "title",
                        "talk_id"
                });

        // Deleting tables
        db.execSQL("DROP TABLE IF EXISTS materials");
        //CREATE tables
        db.execSQL("CREATE TABLE IF NOT EXISTS materials(material_id INTEGER PRIMARY KEY," +
                "type INTEGER," +
                "title TEXT," +
                "talk_id INTEGER)");

        // Prepare an SQL statement for execution:
        SQLiteStatement statement = db.compileStatement(INSERT_QUERY);

        // Drop and create above are already committed, so a failed insert leaves the materials
        // table empty.
        db.beginTransaction();
        try {
            for (Materials mat : materials) {
                statement.clearBindings();

                statement.bindString(1, String.valueOf(mat.getMaterial_id()));
                statement.bindString(2, String.valueOf(mat.getType()));
                // The title is bound with bindString, so a null title rolls back every material of
                // this call.
                statement.bindString(3, mat.getTitle());
                statement.bindString(4, String.valueOf(mat.getTalk_id()));

                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Materials Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Materials Failed.");
            Log.d("EDTA", e.getMessage());
            // Returning from catch still runs finally, which ends the transaction without a
            // commit.
            return;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Add materials
     */
    public boolean addToMaterials(int mat_id, int type, String title, int talk_id){

        // The material id is supplied, so an id already present makes insert return -1 and the
        // result false. The handle is closed.
        ContentValues material = new ContentValues();

        material.put("material_id",     mat_id);
        material.put("type",            type);
        material.put("title",           title);
        material.put("talk_id",         talk_id);

        long i = db.insert("materials",
                null,
                material);

        db.close();
        return i > 0;
    }
    /**
     * Gets material by talk_id
     */
    public ArrayList<Materials> getThatMaterial(int talk_id){
        // All materials for one talk, in storage order. The handle is closed.
        ArrayList<Materials> material = new ArrayList<>();

        String query = "SELECT * FROM materials WHERE talk_id = "+talk_id;

        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Materials mat = new Materials();

                mat.setMaterial_id(c.getInt(c.getColumnIndex("material_id")));
                mat.setType(c.getInt(c.getColumnIndex("type")));
                mat.setTitle(c.getString(c.getColumnIndex("title")));
                mat.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));

                material.add(mat);
            }
            while (c.moveToNext());
        }
        db.close();
        return material;
    }
    /**
     * Gets the whole material list
     */
    public ArrayList<Materials> getAllMaterial(){
        // Every material row, and the handle is closed.
        ArrayList<Materials> material = new ArrayList<>();
        String query = "SELECT * FROM materials";

        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Materials mat = new Materials();

                mat.setMaterial_id(c.getInt(c.getColumnIndex("material_id")));
                mat.setType(c.getInt(c.getColumnIndex("type")));
                mat.setTitle(c.getString(c.getColumnIndex("title")));
                mat.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));

                material.add(mat);
            }
            while (c.moveToNext());
        }
        db.close();
        return material;
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInMaterials(int talk_id){

        // true when the talk has at least one material. Only the cursor is closed.
        String query = "SELECT * FROM materials WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Gets the earn e-points entries
     */
    public ArrayList<EarnEPoints> getAllEarnEPoints(){

        // The id column is not read, so the returned entries carry only slug, title, points and
        // done. The handle is closed.
        ArrayList<EarnEPoints> earnEPoints = new ArrayList<>();

        String query = "SELECT * FROM earn_e_points";

        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                EarnEPoints earn = new EarnEPoints();

                earn.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                earn.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                earn.setPoints(cursor.getString(cursor.getColumnIndex("points")));
                earn.setDone(cursor.getString(cursor.getColumnIndex("done")));

                earnEPoints.add(earn);
            }
            while (cursor.moveToNext());
        }
        db.close();
        return earnEPoints;
    }
    /**
     * Selects poster sessions
     * */
    public ArrayList<Sessions> getPosterSessions(){
        // Poster sessions in start-time order. Here the keywords column goes to setKeywords, where
        // the other session readers use setChair.
        ArrayList<Sessions> currentSessions = new ArrayList<>();

        String query = "SELECT * FROM sessions WHERE type = '2' ORDER BY start_time";
        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Sessions sessions = new Sessions();

                sessions.setSession_id(c.getInt(c.getColumnIndex("session_id")));
                sessions.setVenue_id(c.getInt(c.getColumnIndex("venue_id")));
                sessions.setStart_time(c.getString(c.getColumnIndex("start_time")));
                sessions.setEnd_time(c.getString(c.getColumnIndex("end_time")));
                sessions.setName(c.getString(c.getColumnIndex("name")));
                sessions.setKeywords(c.getString(c.getColumnIndex("keywords")));
                sessions.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
                sessions.setLink(c.getString(c.getColumnIndex("link")));
                sessions.setType(c.getString(c.getColumnIndex("type")));
                sessions.setDay(c.getString(c.getColumnIndex("day")));

                currentSessions.add(sessions);
            }
            while (c.moveToNext());
        }
        db.close();
        return currentSessions;
    }
    /**
     * Selects all talks
     * */
    public ArrayList<Talks> getAllTalks(){

        // Every talk in storage order with no sorting. The handle is closed.
        ArrayList<Talks> allTalks = new ArrayList<>();

        String query = "SELECT * FROM talks";

        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Talks talks = new Talks();

                talks.setTalk_id(c.getInt(c.getColumnIndex("talk_id")));
                talks.setStart_time(c.getString(c.getColumnIndex("start_time")));
                talks.setEnd_time(c.getString(c.getColumnIndex("end_time")));
                talks.setSpeaker_id(c.getInt(c.getColumnIndex("speaker_id")));
                talks.setSession_id(c.getInt(c.getColumnIndex("session_id")));
                talks.setTitle(c.getString(c.getColumnIndex("title")));
                talks.setAvailable_as_emat(c.getInt(c.getColumnIndex("available_as_emat")));
                talks.setAvailable_ndt(c.getInt(c.getColumnIndex("available_ndt")));
                talks.setAllow_q_a(c.getInt(c.getColumnIndex("allow_q_a")));
                // getInt on material_url returns 0 for the NULL left by reloadTalks, and
                // non-numeric text also reads as 0.
                talks.setShire_interest(c.getInt(c.getColumnIndex("material_url")));

                allTalks.add(talks);
            }
            while (c.moveToNext());
        }
        db.close();
        return allTalks;
    }



    /**
     * Moves a fixed block of session ids and talk ids onto short slots starting now. Both loops
     * run to the end, so the method returns true whenever it returns at all.
     */
    public boolean resetSessionsAndTalks(){
        int id = 3333;
        boolean done = false;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long curTimeInMs = new Date().getTime();
        // Five consecutive session ids get six-minute slots: i = 2 runs from now+12 to now+18
        // minutes. Ids that do not exist update nothing.
        for (int i=0; i<5; i++){
            int current_id = id+i;
            int start = i*6; //special timer
            int end = i*6+6; //special timer
            Date starting = new Date(curTimeInMs + start*60000L);
            Date ending = new Date(curTimeInMs + end*60000L);
            String startTime =  sdfDate.format(starting);
            String endTime =  sdfDate.format(ending);
            ContentValues con = new ContentValues();
			con.put("start_time", startTime);
			con.put("end_time", endTime);
			db.update("sessions", con , "session_id="+current_id, null);
        }

        id = 1752;
        // Fifteen consecutive talk ids get two-minute slots: j = 14 runs from now+28 to now+30
        // minutes.
        for (int j=0; j<15; j++){

            int current_id = id+j;
            int start = j*2; //special timer
            int end = j*2+2; //special timer
            Date starting = new Date(curTimeInMs + start*60000L);
            Date ending = new Date(curTimeInMs + end*60000L);
            String startTime =  sdfDate.format(starting);
            String endTime =  sdfDate.format(ending);
            ContentValues con = new ContentValues();
            con.put("start_time", startTime);
            con.put("end_time", endTime);
            db.update("talks", con , "talk_id="+current_id, null);
            // done is set on the last of the 15 iterations, so it is true once the talk loop
            // completes.
            if (j == 14){
                done = true;
            }
        }

        return done;

    }

    //SELECT TALKS
	public ArrayList<Talks> getTalksBySession(int session_id){

	    // Full talk rows of one session in start-time order, with both the cursor and the handle
	    // closed.
	    ArrayList<Talks> talks = new ArrayList<Talks>();
	    String query = "SELECT * FROM talks WHERE session_id = " + session_id + " ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                talk.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                talk.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                talk.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                talk.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                talk.setAvailable_as_emat(cursor.getInt(cursor.getColumnIndex("available_as_emat")));
                talk.setAvailable_ndt(cursor.getInt(cursor.getColumnIndex("available_ndt")));
                talk.setAllow_q_a(cursor.getInt(cursor.getColumnIndex("allow_q_a")));
                talk.setSlide_code(cursor.getString(cursor.getColumnIndex("slide_code")));
                talk.setWebcast_code(cursor.getString(cursor.getColumnIndex("material_url")));
                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
		return talks;
	}

    public ArrayList<Talks> getTalksIds4Session(int session_id){

        // Talk ids of a session in id order. This copy closes the handle, unlike
        // getTalksIdsBySession used by resetAllTimes.
        ArrayList<Talks> talks = new ArrayList<Talks>();
        String query = "SELECT talk_id FROM talks WHERE session_id = " + session_id + " ORDER BY talk_id";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return talks;
    }

    public ArrayList<Talks> getTalksBySpeaker(int speaker_id){

        // A speaker's talks in start-time order, with the same field mapping as getTalksBySession.
        // The handle is closed.
        ArrayList<Talks> talks = new ArrayList<Talks>();
        String query = "SELECT * FROM talks WHERE speaker_id = " + speaker_id + " ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                talk.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                talk.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                talk.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
                talk.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                talk.setAvailable_as_emat(cursor.getInt(cursor.getColumnIndex("available_as_emat")));
                talk.setAvailable_ndt(cursor.getInt(cursor.getColumnIndex("available_ndt")));
                talk.setAllow_q_a(cursor.getInt(cursor.getColumnIndex("allow_q_a")));
                talk.setSlide_code(cursor.getString(cursor.getColumnIndex("slide_code")));
                talk.setWebcast_code(cursor.getString(cursor.getColumnIndex("material_url")));
                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return talks;
    }

    //GET THAT TALK
	public ArrayList<Talks> getThatTalk(int talk_id){

	    // One talk by id with most fields filled. available_ndt is not read, so it keeps the
	    // model's default.
	    ArrayList<Talks> talks = new ArrayList<Talks>();
	    String query = "SELECT * FROM talks WHERE talk_id = " + talk_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();

                talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                talk.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                talk.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                talk.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                talk.setAvailable_as_emat(cursor.getInt(cursor.getColumnIndex("available_as_emat")));
                talk.setAllow_q_a(cursor.getInt(cursor.getColumnIndex("allow_q_a")));
                talk.setSlide_code(cursor.getString(cursor.getColumnIndex("slide_code")));
                talk.setWebcast_code(cursor.getString(cursor.getColumnIndex("material_url")));
                talk.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));

                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return talks;
    }

    //GET THAT SLIDE
    public ArrayList<Talks> getTalkBySlideCode(String slideCode){

        // Matches the slide code exactly. String.valueOf on a null code binds the text "null",
        // which matches only a slide_code stored as that word.
        ArrayList<Talks> talks = new ArrayList<Talks>();
        String query = "SELECT talk_id, title FROM talks WHERE slide_code = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(slideCode)});
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
                talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return talks;
    }

    //SELECT ALL VENUES
    public ArrayList<Venues> getAllVenues(){
        // Every venue in storage order. Capacity is not read.
        ArrayList<Venues> venues = new ArrayList<Venues>();
        String query = "SELECT * FROM venues";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Venues venue = new Venues();
                venue.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                venue.setName(cursor.getString(cursor.getColumnIndex("name")));
                venue.setCoordX(cursor.getString(cursor.getColumnIndex("longitude")));
                venue.setCoordY(cursor.getString(cursor.getColumnIndex("latitude")));
                venue.setFloor(cursor.getString(cursor.getColumnIndex("floor")));
                venues.add(venue);
            } while (cursor.moveToNext());
        }
        db.close();
        return venues;
    }

    //SELECT ALL BOOTHS
    public ArrayList<Booths> getAllBooths(){
        // All booths sorted by name, read by position like getAllBoothsByExhibitor, so the booths
        // column order must stay id, x, y, exhibitor id, name.
        ArrayList<Booths> booths = new ArrayList<Booths>();
        String query = "SELECT * FROM booths ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Booths booth = new Booths();
                booth.setBooth_id(Integer.parseInt(cursor.getString(0)));
                booth.setCoord_x(cursor.getString(1));
                booth.setCoord_y(cursor.getString(2));
                booth.setExhibitor_id(cursor.getInt(3));
                booth.setName(cursor.getString(4));
                booths.add(booth);
            } while (cursor.moveToNext());
        }
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }

    public ArrayList<Booths> getThatBoothsNames(int boothId){
        ArrayList<Booths> booths = new ArrayList<Booths>();

        // %d formats the int id straight into the SQL. Columns are then read by position, as in
        // the other booth readers.
        String query = String.format("SELECT * FROM %s WHERE %s = %d", "booths",
                "booth_id", boothId);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Booths booth = new Booths();
                booth.setBooth_id(Integer.parseInt(cursor.getString(0)));
                booth.setCoord_x(cursor.getString(1));
                booth.setCoord_y(cursor.getString(2));
                booth.setExhibitor_id(cursor.getInt(3));
                booth.setName(cursor.getString(4));
                booths.add(booth);
            } while (cursor.moveToNext());
        }
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }


    //SELECT CATEGORIES
    public ArrayList<Categories> getAllCategories(){
        // Every category in storage order with id, color and name. The handle is closed.
        ArrayList<Categories> categories = new ArrayList<Categories>();
        String query = "SELECT * FROM categories";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Categories category = new Categories();
                category.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                category.setColor(cursor.getString(cursor.getColumnIndex("color")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                categories.add(category);

            } while (cursor.moveToNext());
        }
        db.close();
        return categories;
    }
    /**
     * The id is formatted into the SQL. The result has at most one category, since category_id is
     * the key.
     */
    public ArrayList<Categories> getThatCategory(int CatId){
        ArrayList<Categories> categories = new ArrayList<Categories>();

        String query = String.format("SELECT * FROM %s WHERE %s = %d", "categories",
                "category_id", CatId);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Categories category = new Categories();
                category.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                category.setColor(cursor.getString(cursor.getColumnIndex("color")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                categories.add(category);

            } while (cursor.moveToNext());
        }
        db.close();
        return categories;
    }
    /**
     * Exact, case-sensitive name match bound as an argument. The name is logged first.
     */
    public ArrayList<Categories> getThatCategoryByName(String CatName){
        ArrayList<Categories> categories = new ArrayList<Categories>();
        Log.d("Database", CatName);

        String query = "SELECT * FROM categories WHERE name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{CatName});
        if (cursor.moveToFirst()) {
            do {
                Categories category = new Categories();
                category.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                category.setColor(cursor.getString(cursor.getColumnIndex("color")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                categories.add(category);

            } while (cursor.moveToNext());
        }
        db.close();
        return categories;
    }

    public ArrayList<Countries> getAllCountries(){
        // Reads id, name and area only. The area_code column is left out of the model here.
        ArrayList<Countries> countries = new ArrayList<Countries>();
        String query = "SELECT * FROM countries";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Countries country = new Countries();
                country.setCountry_id(cursor.getInt(cursor.getColumnIndex("country_id")));
                country.setName(cursor.getString(cursor.getColumnIndex("name")));
                country.setArea(cursor.getString(cursor.getColumnIndex("area")));
                countries.add(country);
            } while (cursor.moveToNext());
        }
        Log.d("Database", countries.toString());
        db.close();
        return countries;
    }

    /**
     * The name must exist: with no match moveToNext fails, the cursor sits past the end, and
     * getInt throws. The handle is closed after a successful read.
     */
    public int getThatCountryId(String name){
        Cursor cursor = db.rawQuery("SELECT country_id FROM countries"
                + " WHERE name = ?", new String[]{String.valueOf(name)});
        cursor.moveToNext();
        int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
        db.close();
        return country_id;
    }

    /**
     * Same precondition as getThatCountryId: the id has to exist or getString throws. The handle
     * is closed.
     */
    public String getThatCountryName(int id){
        Cursor cursor = db.rawQuery("SELECT name FROM countries"
                + " WHERE country_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToNext();
        String country_name = cursor.getString(cursor.getColumnIndex("name"));
        db.close();
        return country_name;
    }

    /**
     * Returns the area_code for a country name. An unknown name makes getString throw.
     */
    public String getThatCountryCode(String name){
        Cursor cursor = db.rawQuery("SELECT area_code FROM countries"
                + " WHERE name = ?", new String[]{String.valueOf(name)});
        cursor.moveToNext();
        String country_id = cursor.getString(cursor.getColumnIndex("area_code"));
        db.close();
        return country_id;
    }

    /**
     * Every country name in storage order. The handle is closed.
     */
    public List<String> getAllCountriesNames(){
        List<String> countries = new ArrayList<String>();
        String query = "SELECT name FROM countries";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                countries.add(cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }
        db.close();
        return countries;
    }

    /**
     * Returns the name of the last matching venue row, which is the only one since venue_id is the
     * key, or "" when the id is unknown. The handle is closed.
     */
    public String getThatRoomName(int id){
        ArrayList<Venues> venues = new ArrayList<Venues>();
        String roomName = "";
        String query = "SELECT name FROM venues WHERE venue_id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Venues venue = new Venues();
                roomName = cursor.getString(cursor.getColumnIndex("name"));
                venues.add(venue);
            } while (cursor.moveToNext());
        }
        db.close();
        return roomName;
    }
    
    /**
     * Counts distinct venues used on a "dd.MM.yyyy" day. getCount does not need the moveToNext
     * call, and neither the cursor nor the handle is closed.
     */
    public int getThemRoomCountByDay(String day){
        String query = "SELECT DISTINCT venue_id FROM sessions WHERE strftime('%d.%m.%Y', start_time) ="
                + " ?";
        Cursor cursor = db.rawQuery(query, new String[]{day});
        cursor.moveToNext();
        return cursor.getCount();
    }
    
    /**
     * Distinct venues with sessions on a "dd.MM.yyyy" day, ascending. Only the cursor is closed.
     */
    public ArrayList<Sessions> getSessionRoomsIdsByDay(String day){
        ArrayList<Sessions> sessions = new ArrayList<Sessions>();
        String query = "SELECT DISTINCT venue_id FROM sessions WHERE strftime('%d.%m.%Y', start_time) =" 
                + " ? ORDER BY venue_id ASC";
        Cursor cursor = db.rawQuery(query, new String[]{day});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Sessions session = new Sessions();
                    session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sessions;
    }

    /**
     * One room's sessions on a "dd.MM.yyyy" day in start-time order. Both values are bound, and
     * the handle is closed.
     */
    public ArrayList<Sessions> getSessionsByRoomOnDay(int roomId, String day){
        ArrayList<Sessions> sessions = new ArrayList<Sessions>();
        String query = "SELECT * FROM sessions WHERE strftime('%d.%m.%Y', start_time) =" 
                + " ? AND venue_id = ? ORDER BY start_time";
        Cursor cursor = db.rawQuery(query, new String[]{day, String.valueOf(roomId)});
        if (cursor.moveToFirst()) {
            do {
                Sessions session = new Sessions();
                session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
                session.setName(cursor.getString(cursor.getColumnIndex("name")));
                session.setLink(cursor.getString(cursor.getColumnIndex("link")));
                session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
                session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
                session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                session.setDay(cursor.getString(cursor.getColumnIndex("day")));
                sessions.add(session);
            } while (cursor.moveToNext());
        }
        db.close();
        return sessions;
    }

    /**
     * Returns whether any session of the given presentation type falls on a day given as "dd-mm", with no
     * year.
     */
    public boolean getDayByPType(String ses_type, String day){
        String sql = "";

        // Only "lecture", "symposium" and "poster" add a clause. Any other value checks only the
        // day.
        if (ses_type.equals("lecture")){
            sql += itemLecture;
        }else if (ses_type.equals("symposium")){
            sql += itemSymposium;
        }else if (ses_type.equals("poster")){
            sql += itemPoster;
        }

        // the presentation type clause, if any, and the day are matched
        sql    = "SELECT * FROM sessions WHERE " + (sql.isEmpty() ? "" : "(" + sql + ") AND ")
                + " strftime('%d-%m', start_time) = ?";

        // Example: ("poster", "28-05") runs "SELECT * FROM sessions WHERE ( type = '2') AND
        // strftime('%d-%m', start_time) = ?" with "28-05". The handle stays open.
        Cursor cursor = db.rawQuery(sql, new String[]{day});
        cursor.moveToNext();
        return cursor.getCount() > 0;
    }

    //FILTERS
    public ArrayList<FilterItem> getFilterAllTimes(){
        ArrayList<FilterItem> filterTimes = new ArrayList<FilterItem>();

        String fType = "";
        String filterBy = "";
        List<String> filterArgs = dayFilterArgs();
        AppPreferences.getFilterPresentationType();
        // filtering by presentation type is switched off
        String type = "";

        // type was set to "" just above, so this block is skipped and the list is never narrowed
        // by presentation type.
        if (!type.equals("")){
            filterBy = " WHERE (";
            List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
            for(int i =0; i<items.size(); i++){
                String item = items.get(i);
                if (item.equals("Lecture")){
                    item = itemLecture;
                }
                if (item.equals("Industry symposium")){
                    item = itemSymposium;
                }
                if (item.equals("Poster")){
                    item = itemPoster;
                }
                if (i == 0 ){
                    fType += item;
                }else{
                    fType += " OR " + item;
                }
            }
            filterBy += fType + ")";
        }

        // Only days switched on add a clause. The " OR " prefix depends on whether any earlier day
        // is on, so the clause count matches dayFilterArgs() in the same order.
        if (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){
            // With type empty the day clauses open the WHERE themselves.
            if (!type.equals("")){
                filterBy += " AND (";
            }else {
                filterBy = " WHERE (";
            }
            if (AppPreferences.isFilterDay1()){
                filterBy += filterD1;
            }
            if (AppPreferences.isFilterDay2()){
                filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;
            }
            if (AppPreferences.isFilterDay3()){
                filterBy += (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2()  ? " OR " : "") + filterD3;
            }
            if (AppPreferences.isFilterDay4()){
                filterBy += (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3()  ? " OR " : "") + filterD4;
            }
            filterBy += ")";
        }

        // Example with days 1 and 3 switched on: " WHERE (strftime('%m.%d.%Y', start_time) = ? OR
        // strftime('%m.%d.%Y', start_time) = ?)", bound to getDay1() and getDay3() in that order.
        String query = "SELECT DISTINCT strftime('%H-%M', start_time) AS time_from FROM sessions"
                +  filterBy
                + " ORDER BY strftime('%H-%M', start_time)";
        Cursor cursor = db.rawQuery(query, filterArgs.toArray(new String[filterArgs.size()]));
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                // strftime gives "09-30", and replace turns it into "09:30", the form the time
                // filter later matches with strftime('%H:%M').
                String the_time = cursor.getString(cursor.getColumnIndex("time_from")).replace('-', ':');
                filteredItem.setFilterText(the_time);
                filteredItem.setFilterIsApplied(false);
                filterTimes.add(filteredItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return filterTimes;
    }

	


    /**
     * Builds the day arguments in day order 1..4, and only for days switched on. This order has to
     * match the order in which the filter methods append filterD1..filterD4.
     */
    private List<String> dayFilterArgs(){
        List<String> args = new ArrayList<>();
        if(AppPreferences.isFilterDay1()){args.add(String.valueOf(AppPreferences.getDay1()));}
        if(AppPreferences.isFilterDay2()){args.add(String.valueOf(AppPreferences.getDay2()));}
        if(AppPreferences.isFilterDay3()){args.add(String.valueOf(AppPreferences.getDay3()));}
        if(AppPreferences.isFilterDay4()){args.add(String.valueOf(AppPreferences.getDay4()));}
        return args;
    }

    /**
     * Lists the categories left after the day and time filters, as strings. Ids 9 and 0 are held
     * back.
     */
    public ArrayList<FilterItem> getFilterCategories(){

        ArrayList<FilterItem> filterCategories = new ArrayList<>();
        List<String> selectionArgs = dayFilterArgs();
        String fType = "", filterBy = "", item;

        String type = AppPreferences.getFilterPresentationType();
        String times = AppPreferences.getFilterTimes();
        // The stored presentation type is read and then replaced with "", so the type block below
        // never runs.
        type = "";
        if(!type.equals("")){

            filterBy = " WHERE (";
            List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){

                item = items.get(i);
                if(item.equals("Lecture")){ item = itemLecture;}
                if(item.equals("Industry symposium")){item = itemSymposium;}
                if(item.equals("Poster")){item = itemPoster;}
                if(i == 0){
                    fType += item;
                } else {
                    fType += " OR " + (item);
                }
            }
            filterBy +=  fType + ")";
        }
        if(AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){

            if(!type.equals("")){
                filterBy += " AND (";
            }else{
                filterBy = " WHERE (";
            }

            if(AppPreferences.isFilterDay1()){filterBy += filterD1;}
            if(AppPreferences.isFilterDay2()){filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;}
            if(AppPreferences.isFilterDay3()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() ? " OR " : "") +filterD3 )    ;}
            if(AppPreferences.isFilterDay4()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() ?" OR " : "")+filterD4);}
            filterBy += ")";
        }
        // Time clauses come after any day clauses, and their arguments are appended to
        // selectionArgs after the day arguments, keeping the placeholders and values in the same
        // order.
        if(!AppPreferences.getFilterTimes().equals("")){

            // When no day is switched on, this block opens the WHERE; otherwise it appends AND to
            // the day clause.
            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4() ){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            // Example: times "09:00, 14:30" add "strftime('%H:%M', start_time) = ? OR
            // strftime('%H:%M', start_time) = ?" and append "09:00" and "14:30".
            List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = "strftime('%H:%M', start_time) = ?";
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        String query =
                "SELECT DISTINCT category_id" +
                " FROM sessions"+
                filterBy +
                " ORDER BY category_id";

        Cursor cursor = db.rawQuery(query, selectionArgs.toArray(new String[0]));

        if(cursor.moveToFirst()){
            do{
                FilterItem filteredItem = new FilterItem();
                // The id is compared as text, so only exactly "9" and "0" are skipped. Those rows
                // are logged instead of listed.
                if(!cursor.getString(cursor.getColumnIndex("category_id")).equals("9") && !cursor.getString(cursor.getColumnIndex("category_id")).equals("0")) {
                    filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("category_id")));
                    filteredItem.setFilterIsApplied(false);
                    filterCategories.add(filteredItem);
                }else{
                    Log.d("Database", " 9 or 0: "+cursor.getString(cursor.getColumnIndex("category_id")));
                }
            }while (cursor.moveToNext());
        }

        db.close();

        return filterCategories;
    }

    /**
     * Lists distinct session numbers (the link column) left after the day, time and category
     * filters.
     */
    public ArrayList<FilterItem> getFilterCategoryNos(){

        ArrayList<FilterItem> filterSesNos = new ArrayList<>();
        List<String> selectionArgs = dayFilterArgs();
        String fType = "", filterBy = "", item;

        String type = AppPreferences.getFilterPresentationType();
        String times = AppPreferences.getFilterTimes();
        type = "";
        if(!type.equals("")){

            filterBy = " WHERE (";
            List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){

                item = items.get(i);
                if(item.equals("Lecture")){ item = itemLecture;}
                if(item.equals("Industry symposium")){item = itemSymposium;}
                if(item.equals("Poster")){item = itemPoster;}
                if(i == 0){
                    fType += item;
                } else {
                    fType += " OR " + (item);
                }
            }
            filterBy +=  fType + ")";
        }
        if(AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){

            if(!type.equals("")){
                filterBy += " AND (";
            }else{
                filterBy = " WHERE (";
            }

            if(AppPreferences.isFilterDay1()){filterBy += filterD1;}
            if(AppPreferences.isFilterDay2()){filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;}
            if(AppPreferences.isFilterDay3()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() ? " OR " : "") +filterD3 )    ;}
            if(AppPreferences.isFilterDay4()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() ?" OR " : "")+filterD4);}
            filterBy += ")";
        }
        if(!AppPreferences.getFilterTimes().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4() ){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = "strftime('%H:%M', start_time) = ?";
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        // The category block opens the WHERE only when type, every day and the time list are all
        // empty; otherwise it appends AND.
        if(!AppPreferences.getFilterCategory().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            // The category preference is split on single whitespace characters, while times and
            // rooms are split on commas. Example: "3 7" gives "category_id = ? OR category_id = ?"
            // with "3" and "7".
            List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));
            for(String i : catId){
                if(!i.equals(catId.get(catId.size()-1))){
                    filterBy += "category_id = ? OR ";
                }else {
                    filterBy += "category_id = ?";
                }
                selectionArgs.add(i);
            }
            filterBy += ")";
        }

        String query =
                "SELECT DISTINCT link" +
                        " FROM sessions"+
                        filterBy +
                        " ORDER BY start_time";
        Log.d("Database", query);
        Cursor cursor = db.rawQuery(query, selectionArgs.toArray(new String[0]));

        if(cursor.moveToFirst()){
            do{
                FilterItem filteredItem = new FilterItem();
                // The text "null" and empty links are logged and left out, so only real session
                // numbers reach the list.
                if(!cursor.getString(cursor.getColumnIndex("link")).equals("null") && !cursor.getString(cursor.getColumnIndex("link")).equals("")) {
                    filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("link")));
                    filteredItem.setFilterIsApplied(false);
                    filterSesNos.add(filteredItem);
                }else{
                    Log.d("Database","null or equals squat");
                }
            }while (cursor.moveToNext());
        }
        db.close();
        return filterSesNos;
    }

    /**
     * Lists the distinct rooms left after the day, time, category and session-number filters, as
     * venue_id strings.
     */
    public ArrayList<FilterItem> getFilterRooms(){

        ArrayList<FilterItem> filterRooms = new ArrayList<>();
        List<String> selectionArgs = dayFilterArgs();
        String fType = "", filterBy = "", item;

        String type = AppPreferences.getFilterPresentationType();
        String times = AppPreferences.getFilterTimes();
        String sesNos = AppPreferences.getFilterSessionNo();
        type = "";
        if(!type.equals("")){

            filterBy = " WHERE ";
            List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){

                item = items.get(i);
                if(item.equals("Lecture")){ item = itemLecture;}
                if(item.equals("Industry symposium")){item = itemSymposium;}
                if(item.equals("Poster")){item = itemPoster;}
                if(i == 0){
                    fType += item;
                } else {
                    fType += " OR " + (item);
                }
            }
            filterBy +=  fType;
        }
        if(AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){

            if(!type.equals("")){
                filterBy += " AND (";
            }else{
                filterBy = " WHERE (";
            }

            if(AppPreferences.isFilterDay1()){filterBy += filterD1;}
            if(AppPreferences.isFilterDay2()){filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;}
            if(AppPreferences.isFilterDay3()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() ? " OR " : "") +filterD3 )    ;}
            if(AppPreferences.isFilterDay4()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() ?" OR " : "")+filterD4);}
            filterBy += ")";
        }
        if(!AppPreferences.getFilterTimes().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4() ){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = "strftime('%H:%M', start_time) = ?";
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        if(!AppPreferences.getFilterCategory().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));
            for(String i : catId){
                if(!i.equals(catId.get(catId.size()-1))){
                    filterBy += "category_id = ? OR ";
                }else {
                    filterBy += "category_id = ?";
                }
                selectionArgs.add(i);
            }
            filterBy += ")";
        }

        // Session numbers match the link column. This block opens the WHERE only when every
        // earlier filter is empty.
        if(!AppPreferences.getFilterSessionNo().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3()
                    && !AppPreferences.isFilterDay4() && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            // Example: "A1, B2" adds "link = ? OR link = ?" and appends "A1" and "B2" after all
            // earlier arguments.
            List<String> items = Arrays.asList(sesNos.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = ("link = ?");
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        String query =
                "SELECT DISTINCT venue_id" +
                        " FROM sessions"+
                        filterBy +
                        " ORDER BY venue_id";
        Log.d("Database", query);
        Cursor cursor = db.rawQuery(query, selectionArgs.toArray(new String[0]));


        if(cursor.moveToFirst()){
            do{
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("venue_id")));
                filteredItem.setFilterIsApplied(false);
                filterRooms.add(filteredItem);
            }while (cursor.moveToNext());
        }
        db.close();
        return filterRooms;
    }

    /**
     * Lists the session ids that pass every filter in order: day, time, category, session number
     * and room.
     */
    public ArrayList<FilterItem> getFilterSessionIDs(){

        ArrayList<FilterItem> filterSesIDs = new ArrayList<>();
        List<String> selectionArgs = dayFilterArgs();
        String fType = "", filterBy = "", item;

        String type = AppPreferences.getFilterPresentationType();
        String times = AppPreferences.getFilterTimes();
        String sesNos = AppPreferences.getFilterSessionNo();
        String rooms = AppPreferences.getFilterRoom();
        type = "";
        if(!type.equals("")){

            filterBy = " WHERE (";
            List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){

                item = items.get(i);
                if(item.equals("Lecture")){ item = itemLecture;}
                if(item.equals("Industry symposium")){item = itemSymposium;}
                if(item.equals("Poster")){item = itemPoster;}
                if(i == 0){
                    fType += item;
                } else {
                    fType += " OR " + (item);
                }
            }
            filterBy +=  fType + ")";
        }
        if(AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){

            if(!type.equals("")){
                filterBy += " AND (";
            }else{
                filterBy = " WHERE (";
            }

            if(AppPreferences.isFilterDay1()){filterBy += filterD1;}
            if(AppPreferences.isFilterDay2()){filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;}
            if(AppPreferences.isFilterDay3()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() ? " OR " : "") +filterD3 )    ;}
            if(AppPreferences.isFilterDay4()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() ?" OR " : "")+filterD4);}
            filterBy += ")";
        }

        if(!AppPreferences.getFilterTimes().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4() ){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = "strftime('%H:%M', start_time) = ?";
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        if(!AppPreferences.getFilterCategory().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));
            for(String i : catId){
                if(!i.equals(catId.get(catId.size()-1))){
                    filterBy += "category_id = ? OR ";
                }else {
                    filterBy += "category_id = ?";
                }
                selectionArgs.add(i);
            }
            filterBy += ")";
        }

        if(!AppPreferences.getFilterSessionNo().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3()
                    && !AppPreferences.isFilterDay4() && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            List<String> items = Arrays.asList(sesNos.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = ("link = ?");
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        // Rooms are the last block. Its WHERE-or-AND test has to list every earlier filter so the
        // clause joins correctly.
        if(!AppPreferences.getFilterRoom().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            List<String> items = Arrays.asList(rooms.split("\\s*,\\s*"));
            for(int i = 0; i < items.size(); i++){
                item = ("venue_id = ?");
                selectionArgs.add(items.get(i));
                if(i == 0){
                    filterBy += item;
                } else {
                    filterBy += " OR " + (item);
                }
            }
            filterBy += ")";
        }

        String query =
                "SELECT DISTINCT session_id" +
                        " FROM sessions"+
                        filterBy +
                        " ORDER BY " + "session_id";
        Log.d("Database", query);

        Cursor cursor = db.rawQuery(query, selectionArgs.toArray(new String[0]));

        if(cursor.moveToFirst()){
            do{
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("session_id")));
                filteredItem.setFilterIsApplied(false);
                filterSesIDs.add(filteredItem);
            }while (cursor.moveToNext());
        }
        // Only the cursor is closed, leaving the handle open for getFilterSpeakers, which queries
        // talks right after calling this.
        cursor.close();
        return filterSesIDs;
    }



    /**
     * Lists the speakers of the sessions that pass the current filters. Chair entries are excluded
     * only when some session ids were found.
     */
    public ArrayList<FilterItem> getFilterSpeakers() {

        ArrayList<FilterItem> filterSesIDs = new ArrayList<>(getFilterSessionIDs());
        ArrayList<FilterItem> filterSpeakers = new ArrayList<>();
        String filterBy = "";
        String query = "SELECT DISTINCT speaker_id FROM talks ORDER BY speaker_id";

        // Apply current session filter
        if(filterSesIDs.size() > 0) {
            // For example, sessions 3 and 7 give " WHERE (session_id = 3 OR session_id = 7".
            for(int i = 0; i < filterSesIDs.size(); i++) {
                String item = "session_id = " + filterSesIDs.get(i).getFilterText();
                if(i == 0) {
                    filterBy += " WHERE (" + item;
                } else {
                    filterBy += " OR " + item;
                }
            }

            // Example: sessions 3 and 7 give "SELECT DISTINCT speaker_id FROM talks WHERE
            // (session_id = 3 OR session_id = 7) AND type != 'chair' ORDER BY speaker_id".
            query = "SELECT DISTINCT speaker_id FROM talks" + filterBy
                    + ") AND type != 'chair' ORDER BY speaker_id";
            Log.d("Database", query);
        }

        // With no filtered sessions the default query lists every speaker_id in talks, chairs
        // included.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("speaker_id")));
                filteredItem.setFilterIsApplied(false);
                filterSpeakers.add(filteredItem);
            } while(cursor.moveToNext());
        }
        // Only the cursor is closed, so getFilteredSessions can keep using the handle after
        // calling this.
        cursor.close();
        return filterSpeakers;
    }

    public ArrayList<FilterItem> getFilterMaterials() {

        String materials = "";
        ArrayList<FilterItem> filterMaterials = new ArrayList<>();
        // Sessions holding at least one talk with e-material. DISTINCT keeps each session once,
        // though the ORDER BY on speaker_id leaves the id order open.
        String query = "SELECT DISTINCT session_id FROM talks WHERE available_as_emat = 1 ORDER BY speaker_id";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("session_id")));
                filteredItem.setFilterIsApplied(false);
                filterMaterials.add(filteredItem);

                // Builds the comma list that getFilteredSessions reads back, for example "3, 7,
                // 12, " before the trailing separator is removed.
                materials += cursor.getString(cursor.getColumnIndex("session_id")) + ", ";

            } while(cursor.moveToNext());
        }
        cursor.close();
        // Strip the trailing ", " separator, if any rows were found
        String allMaterials = materials.isEmpty() ? "" : materials.substring(0, materials.length() - 2);
        Log.d("Database", allMaterials);
        // The list is stored even when empty, so an earlier list does not linger when no session
        // has e-material.
        AppPreferences.setFilterEmatAll(allMaterials);
        return filterMaterials;
    }

    /**
     * Returns the sessions that pass every filter stored in AppPreferences, in start-time order,
     * and closes the handle.
     */
    public ArrayList<Sessions> getFilteredSessions() {

		ArrayList<Sessions> sessions = new ArrayList<Sessions>();
		String filterBy = "";
		String fType = "";
		String fMat = "";

		String times = AppPreferences.getFilterTimes();
		String sesNos = AppPreferences.getFilterSessionNo();
		String rooms = AppPreferences.getFilterRoom();
		String speakers = AppPreferences.getFilterSpeaker();
        // The e-material filter reads the session list that getFilterMaterials stores.
        if (AppPreferences.isFilterEmatAvailable()) { getFilterMaterials(); }
        // Read after getFilterMaterials may have refreshed it, so the e-material clause uses the
        // current list.
        String mats = AppPreferences.getFilterEmatAll();
        // Unlike the getFilter* list builders, this method keeps the stored presentation type, so
        // "Lecture", "Industry symposium" and "Poster" narrow the result here.
        String type = AppPreferences.getFilterPresentationType();

		if (!type.equals("")){
			filterBy = " WHERE (";
			// Example: "Lecture, Poster" becomes " WHERE ( (type = '0' OR type = '1') AND (link !=
			// '' AND link != 'null') OR  type = '2')". Names other than the three known ones are
			// pasted in unchanged.
			List<String> items = Arrays.asList(type.split("\\s*,\\s*"));
			
			for (int i = 0; i < items.size(); i++){
				String item = items.get(i);
				if (item.equals("Lecture")){
					item = itemLecture;
				}
				if (item.equals("Industry symposium")){
					item = itemSymposium;
				}
				if (item.equals("Poster")){
					item = itemPoster;
				}
					
				if (i == 0){
					fType += item;
				} else {
					fType += " OR " + item;
				}
			}
			
			filterBy += fType + ")";
		}
		
		// Day clauses carry the only "?" markers in this query, and they are filled in the same
		// day order by dayFilterArgs.
		if (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){
			if (!type.equals("")){
				filterBy += " AND (";
			} else {
				filterBy = " WHERE (";
			}
			
			if (AppPreferences.isFilterDay1() == true){
				filterBy += filterD1;
			}
			if (AppPreferences.isFilterDay2() == true){
				filterBy += (AppPreferences.isFilterDay1() == true) ? " OR " + filterD2 : filterD2;
			}
			if (AppPreferences.isFilterDay3() == true){
				filterBy += (AppPreferences.isFilterDay1() == true || AppPreferences.isFilterDay2() == true) ? " OR " + filterD3 : filterD3;
			}
			if (AppPreferences.isFilterDay4() == true){
				filterBy += (AppPreferences.isFilterDay1() == true || AppPreferences.isFilterDay2() == true || AppPreferences.isFilterDay3() == true) ? " OR " + filterD4 : filterD4;
			}
			
			filterBy += ")";
		}

		if (!AppPreferences.getFilterTimes().equals("")){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false){
				filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}

			List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
			for (int i = 0; i < items.size(); i++){

				// Times are pasted as quoted literals, for example "strftime('%H:%M', start_time)
				// = '09:30'", so the stored value must be in "HH:mm" form.
				String item = "strftime('%H:%M', start_time) = '" + items.get(i) + "'";

				if (i == 0){
					filterBy += item;
				} else {
					filterBy += " OR " + item;
				}

			}

			filterBy += ")";
		}

		if (!AppPreferences.getFilterCategory().equals("")){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false && AppPreferences.getFilterTimes().equals("")){
				filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}
			
			// Categories split on whitespace and pasted as numbers: "3 7" becomes "category_id = 3
			// OR category_id = 7".
			List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));

			for (String item : catId){
				if (!item.equals(catId.get(catId.size()-1))){
					filterBy += "category_id = " + item + " OR ";
				} else {
					filterBy += "category_id = " + item;
				}
			}
			
			filterBy += ")";
		}
		
		if (!AppPreferences.getFilterSessionNo().equals("")){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false 
			    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("")){
				filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}
			
			List<String> items = Arrays.asList(sesNos.split("\\s*,\\s*"));
			
			for (int i = 0; i < items.size(); i++){
				// Example: "A1, B2" becomes "link = 'A1' OR link = 'B2'".
				String item = "link = '" + items.get(i) + "'"; // Filtering by session number = link
				if (i == 0){
					filterBy += item;
				} else {
					filterBy += " OR " + item;
				}
			}
			
			filterBy += ")";
		}
		
		if (!AppPreferences.getFilterRoom().equals("")){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false 
				    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("")){
					filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}

			List<String> items = Arrays.asList(rooms.split("\\s*,\\s*"));
			
			for (int i = 0; i < items.size(); i++){
				// Room ids are quoted, e.g. "venue_id = '5'". The INTEGER column's affinity
				// compares '5' as the number 5.
				String item = "venue_id = '" + items.get(i) + "'";
				if (i == 0){
					filterBy += item;
				} else {
					filterBy += " OR " + item;
				}
				
			}
			
			filterBy += ")";
		}
		
		if (!AppPreferences.getFilterSpeaker().equals("")){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false 
				    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("") && AppPreferences.getFilterRoom().equals("")){
					filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}
			
			List<String> items = Arrays.asList(speakers.split("\\s*,\\s*"));
			
			for (int i = 0; i < items.size(); i++){
				// Example: speaker 12 adds "session_id IN (SELECT session_id FROM talks WHERE
				// speaker_id = 12 AND type != 'chair') ", so a session matches if that speaker
				// gives a non-chair talk in it.
				String item = "session_id IN (SELECT session_id FROM talks WHERE speaker_id = " + items.get(i) + " AND "
					+ "type" + " != 'chair') ";
				if (i == 0){
					filterBy += item;
				} else {
					filterBy += " OR " + item;
				}
				
			}
			
			filterBy += ")";
		}
		
		// This filter reads the comma list that getFilterMaterials stored above. Each id becomes an
		// OR'd "session_id = n" term.
		if (AppPreferences.isFilterEmatAvailable() && mats.length() > 0){
			// This block opens the WHERE only when every earlier filter is empty; otherwise it
			// appends AND.
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false 
				    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("") && AppPreferences.getFilterRoom().equals("") 
				    && AppPreferences.getFilterSpeaker().equals("")){
					filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}
			
			// "3, 7" splits into "3" and "7", giving " session_id = 3 OR session_id = 7".
			List<String> items = Arrays.asList(mats.split("\\s*,\\s*"));
			
			for (int i = 0; i < items.size(); i++){
				String item = items.get(i);
				if (i == 0){
					fMat += " session_id = " + item;
				} else {
					fMat += " OR session_id = " + item;
				}
				
				
			}
			filterBy += fMat + ")";
		}

		// With no filters at all, filterBy is empty and every session is returned in start-time
		// order.
		String query = "SELECT * FROM sessions" + filterBy + " ORDER BY " + "start_time";
		// Only the day clauses hold "?" markers; they come first in filterBy.
		Cursor cursor = db.rawQuery(query, dayFilterArgs().toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				
				Sessions session = new Sessions();
				session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
				session.setName(cursor.getString(cursor.getColumnIndex("name")));
				session.setLink(cursor.getString(cursor.getColumnIndex("link"))); // Contains session number
				session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
				session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
				session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
				session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                session.setDay(cursor.getString(cursor.getColumnIndex("day")));
				
				sessions.add(session);

			} while (cursor.moveToNext());
		}

		db.close();
		return sessions;
	}
	
	public ArrayList<Sessions> getSessionsBySearchQuery(String searchTxt){
		ArrayList<Sessions> sessions = new ArrayList<Sessions>();
		// Search terms are separated by commas, not spaces. Example: "renal, dialysis" gives "name
		// LIKE ?  OR name LIKE ? " with "%renal%" and "%dialysis%".
		List<String> searches = Arrays.asList(searchTxt.split("\\s*,\\s*"));
		List<String> searchArgs = new ArrayList<String>();
		String search;
		String searchQuery = "";
		
		for (int i = 0; i<searches.size(); i++){
			search = searches.get(i);
			if (i == 0){
				searchQuery += "name LIKE ? ";
			} else {
				searchQuery += " OR name LIKE ? ";
			}
			searchArgs.add("%" + search + "%");
		}
		
		
		// An empty search still produces one clause with "%%", which matches every session whose
		// name is not NULL.
		String query = "SELECT * FROM sessions WHERE " + searchQuery + " ORDER BY start_time";
		
		Cursor cursor = db.rawQuery(query, searchArgs.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				
				Sessions session = new Sessions();
				session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
				session.setName(cursor.getString(cursor.getColumnIndex("name")));
				session.setLink(cursor.getString(cursor.getColumnIndex("link"))); // Contains session number
				session.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
				session.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
				session.setChair(cursor.getString(cursor.getColumnIndex("keywords")));
                session.setType(cursor.getString(cursor.getColumnIndex("type")));
				session.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                session.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                session.setDay(cursor.getString(cursor.getColumnIndex("day")));
				
				sessions.add(session);

			} while (cursor.moveToNext());
		}

		db.close();
		return sessions;
	}
	
	/**
	 * Same comma splitting as the session search, applied to talk titles. Example: "renal,
	 * dialysis" gives two title LIKE clauses.
	 */
	public ArrayList<Talks> getTalksBySearchQuery(String searchTxt){
		ArrayList<Talks> talks = new ArrayList<Talks>();
		List<String> searches = Arrays.asList(searchTxt.split("\\s*,\\s*"));
		List<String> searchArgs = new ArrayList<String>();
		String search;
		String searchQuery = "";
		
		for (int i = 0; i<searches.size(); i++){
			search = searches.get(i);
			if (i == 0){
				searchQuery += "title LIKE ? ";
			} else {
				searchQuery += " OR title LIKE ? ";
			}
			searchArgs.add("%" + search + "%");
		}
		
		
		String query = "SELECT * FROM talks WHERE " + searchQuery + " ORDER BY start_time";
		
		Cursor cursor = db.rawQuery(query, searchArgs.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				
				Talks talk = new Talks();
				talk.setTalk_id(cursor.getInt(cursor.getColumnIndex("talk_id")));
				talk.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
				talk.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
				talk.setSpeaker_id(cursor.getInt(cursor.getColumnIndex("speaker_id")));
				talk.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
				talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				talk.setAvailable_as_emat(cursor.getInt(cursor.getColumnIndex("available_as_emat")));
				talk.setAvailable_ndt(cursor.getInt(cursor.getColumnIndex("available_ndt")));
				talk.setAllow_q_a(cursor.getInt(cursor.getColumnIndex("allow_q_a")));
				talk.setSlide_code(cursor.getString(cursor.getColumnIndex("slide_code")));
				talk.setWebcast_code(cursor.getString(cursor.getColumnIndex("material_url")));

				talks.add(talk);

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return talks;
	}
	
	// Any code that deals with table should invoke close method on the db
	@Override
	public void close(){
		// Closes the shared handle and the helper only when the db field is set. Many methods have
		// already closed db by the time this runs.
		if (db != null){
			db.close();
			super.close();
		}
	}
	
	/**
	 * Builds a positional INSERT with one placeholder per column. Example: ("t", {"a","b"})
	 * returns "INSERT INTO t (a ,b) VALUES(  ? , ?)". The bind indexes 1..n follow the order of
	 * columnNames, not the table's column order.
	 */
	public static String createInsert(String tableName, String[] columnNames)  
	    {  
	        // A null table, null array or zero columns throws IllegalArgumentException before any
	        // SQL is built.
	        if (tableName == null || columnNames == null || columnNames.length == 0)  
	        {  
	            throw new IllegalArgumentException();  
	        }  
	  
	        // 拼写insert语句  
	        StringBuilder s = new StringBuilder();  
	        s.append("INSERT INTO ").append(tableName).append(" (");  
	        for (String column : columnNames)  
	        {  
	            s.append(column).append(" ,");  
	        }  
	        int index = s.length();  
	        // Removes the trailing " ," left after the last column name, so the column list closes
	        // cleanly.
	        s.delete(index - 2, index);  
	        s.append(") VALUES( ");  
	  
	        // 填入占位符？  
	        for (int i = 0; i < columnNames.length; i++)  
	        {  
	            s.append(" ? ,");  
	        }  
	  
	        index = s.length();  
	        // Same trim for the last " ?," placeholder before the closing parenthesis.
	        s.delete(index - 2, index);  
	        s.append(")");  
	        return s.toString();  
	    }

	/**
	 * Drops the whole timeline table and closes the handle. Timeline reads fail until
	 * createMyTimeline or createTablesOnStartup recreates it.
	 */
	public void deleteMyTimeline(){
		String deleteQuery = "DROP TABLE IF EXISTS timeline";
		Log.d("Database", deleteQuery);
		db.execSQL(deleteQuery);
		db.close();
	}

    /**
     * Drops the orders table and closes the handle. createOrders or createTablesOnStartup has to
     * run before orders are used again.
     */
    public void deleteOrders() {
        String deleteQuery = "DROP TABLE IF EXISTS orders";
        Log.d("Database", deleteQuery);
        db.execSQL(deleteQuery);
        db.close();
    }
	
	/**
	 * Drops twelve programme and user tables. Categories, speakers-followed, ratings, order,
	 * library, beacon and points tables are kept. The handle is closed.
	 */
	public void dropAllTables(){
		db.execSQL("DROP TABLE IF EXISTS exhibitors");
		db.execSQL("DROP TABLE IF EXISTS speakers");
		db.execSQL("DROP TABLE IF EXISTS sessions");
		db.execSQL("DROP TABLE IF EXISTS talks");
		db.execSQL("DROP TABLE IF EXISTS venues");
		db.execSQL("DROP TABLE IF EXISTS countries");
		db.execSQL("DROP TABLE IF EXISTS materials");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS booths");
		db.execSQL("DROP TABLE IF EXISTS timeline");
		db.execSQL("DROP TABLE IF EXISTS my_questions");
		db.execSQL("DROP TABLE IF EXISTS presentation_q_and_a");

		Log.d("Database", "All tables deleted.");
		db.close();
	}

	/**
	 * Drops only the user table and closes the handle. createUser recreates it.
	 */
	public void dropTableUser() {
		db.execSQL("DROP TABLE IF EXISTS user");
		Log.d("Database", "User table deleted...");
		db.close();
	}
	
	/**
	 * Deletes every row of the named table and keeps the table. The name is passed straight to
	 * delete, and the handle stays open.
	 */
	public void deleteAll(String tableName){
		db.delete(tableName, null, null);
	}

	/**
	 * With openDb true, the db field is replaced by a readable handle first, which also brings
	 * back a helper whose handle an earlier method closed.
	 */
	public boolean isTableExisting(String tableName, boolean openDb) {
		if(openDb) {
			if(db == null || !db.isOpen()) {
				db = getReadableDatabase();
			}

			// A handle that is still writable is closed and requested again as readable, so later
			// writes on this instance go through whatever getReadableDatabase returned.
			if(!db.isReadOnly()) {
				db.close();
				db = getReadableDatabase();
			}
		}

		// Looks the name up in sqlite_master with a bound argument. It finds tables, indexes and
		// views named for the table, and only the cursor is closed.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}
}
