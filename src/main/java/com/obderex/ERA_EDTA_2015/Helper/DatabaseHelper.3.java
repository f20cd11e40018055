package com.obderex.ERA_EDTA_2015.Helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.BeaconData;
import com.obderex.ERA_EDTA_2015.Model.MyQuestions;
import com.obderex.ERA_EDTA_2015.Model.PresentationQandA;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.User;
import java.util.ArrayList;

/**
 * SQLite access for the app's local tables: bulk loaders that insert server lists row by row, and
 * readers that map query rows back onto model objects.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One writable handle is opened when the helper is built, and every method below runs on this
     * same field.
     */
    public SQLiteDatabase db = getWritableDatabase();



    public void insertToBeacons(ArrayList<BeaconData> beaconData) {

        // createInsert builds the INSERT from this array, so each bind index below is the position
        // of its column here, counting from 1. Reordering or adding a name means renumbering the
        // binds to match.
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
        // Compiled once and reused for every row. Only the bound values change from one row to the
        // next.
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        // All rows go in one transaction, so the batch is stored as a whole or not at all. It also
        // keeps the writes to a single commit instead of one per row.
        db.beginTransaction();
        try {
            for( BeaconData thisBeaconData : beaconData ) {

                // Clears the previous row's values so nothing left over from one row can reach the
                // next.
                sqLiteStatement.clearBindings();
                // Every value is bound as text. SQLite's column affinity decides how it is finally
                // stored.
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
                sqLiteStatement.bindString(22, thisBeaconData.getFiredate());
                sqLiteStatement.bindString(23, thisBeaconData.getRoomName());
                sqLiteStatement.bindString(24, thisBeaconData.getSessionhasmaterials());
                sqLiteStatement.bindString(25, thisBeaconData.getSessionname());
                sqLiteStatement.bindString(26, thisBeaconData.getUseremail());
                sqLiteStatement.bindString(27, thisBeaconData.getUserpartyid());
                sqLiteStatement.bindString(28, thisBeaconData.getUserfirstname());
                sqLiteStatement.bindString(29, thisBeaconData.getUserlastname());
                sqLiteStatement.bindString(30, thisBeaconData.getUsereventuniqueid());

                sqLiteStatement.execute();
            }

            // This is reached only when every row has executed without throwing, so the commit
            // covers the complete list.
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert ORDERS Successful.");

        } catch(Exception ex){
            // The exception is logged and swallowed. The caller gets no signal, and because the
            // transaction was never marked successful, every row of this batch is rolled back.
            Log.d("EDTA", "DB: Insert ORDERS Failed.");
            Log.d("EDTA", ex.getMessage());
        } finally {
            // Always runs. It commits if the transaction was marked successful and rolls back
            // otherwise.
            db.endTransaction();
        }
    }

    /**
     * Replaces the whole table with the given list. The drop and create run before the
     * transaction, so a failed insert or an empty list leaves the table empty rather than
     * restoring the old rows.
     */
    public void reloadAttendedSessions(ArrayList<AttendedSessions> attendedSessions) {

        db.execSQL("DROP TABLE IF EXISTS attended_sessions");
        // id is INTEGER PRIMARY KEY and is left out of the insert, so SQLite fills it with the
        // rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS attended_sessions(id INTEGER PRIMARY KEY,session_id INTEGER)");

        String INSERT_QUERY = createInsert("attended_sessions", new String[] {"session_id"});
        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        db.beginTransaction();
        try {

            for(AttendedSessions attSessions : attendedSessions) {
                sqLiteStatement.clearBindings();
                // The id is bound as text, but the INTEGER column affinity stores numeric text as
                // an integer. This keeps joins on session_id working.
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
     * Same wholesale replace as attended_sessions, but into fully_rated_sessions. An empty list or
     * a failed insert leaves this table empty.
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
     * Appends to my_questions and never clears it first. Callers use deleteMyQuestions beforehand
     * when they want a fresh reload.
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

        // One transaction per batch. On any failure, none of this list's rows remain.
        db.beginTransaction();
        try {

            for(MyQuestions qa : my_questions) {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, String.valueOf(qa.getPresentation_id()));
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

    public void deleteMyQuestions() {
        deleteAll("my_questions");
    }
    public void deletePresentationQandA() {
        deleteAll("presentation_q_and_a");
    }

    /**
     * Returns the talks that allow Q&A and belong to a session the user attended, each with its
     * speaker's name. Talks without a matching speaker row are dropped by the inner join. DISTINCT
     * removes repeats that would come from duplicate attended_sessions rows. An empty list means
     * there is no match.
     */
    public ArrayList<Talks> getTalksForQandA() {
        ArrayList<Talks> talks        = new ArrayList<>();
        String            QUERY       = "SELECT DISTINCT talks.talk_id, talks.speaker_id, talks.session_id, talks.title, speakers.name, speakers.last_name " +
                                        "FROM talks " +
                                        "INNER JOIN attended_sessions ON talks.session_id=attended_sessions.session_id " +
                                        "INNER JOIN speakers ON talks.speaker_id=speakers.speaker_id " +
                                        "WHERE talks.allow_q_a>0";

        // A single pass over the rows. Columns are looked up by name, so the order of the SELECT
        // list does not matter.
        Cursor cursor = db.rawQuery(QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Talks talk = new Talks();
                talk.setTalk_id(        cursor.getInt(      cursor.getColumnIndex(  "talk_id"     )));
                talk.setSpeaker_id(     cursor.getInt(      cursor.getColumnIndex(  "speaker_id"  )));
                talk.setSession_id(     cursor.getInt(      cursor.getColumnIndex(  "session_id"  )));
                talk.setTitle(          cursor.getString(   cursor.getColumnIndex(  "title"       )));
                // Java string concatenation turns a NULL first or last name into the text "null".
                // For example, a speaker with name "Ann" and no last name gives "Ann null".
                talk.setSpeakerName(    cursor.getString(   cursor.getColumnIndex(  "name"        )) + " " +
                                        cursor.getString(   cursor.getColumnIndex(  "last_name"   )));
                talks.add(talk);
            } while (cursor.moveToNext());
        }

        return talks;
    }

    /**
     * Appends to presentation_q_and_a. deletePresentationQandA clears the table separately when a
     * full reload is wanted.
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

        // The whole list commits or rolls back together. Failures are only logged under the EDTA3
        // tag.
        db.beginTransaction();
        try {

            for(PresentationQandA qa : qas) {
                sqLiteStatement.clearBindings();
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
     * Reads all Q&A rows for one presentation. The id is an int, so only digits can reach the
     * concatenated WHERE clause. An empty list means there are no rows.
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
        // Closes the shared handle once the rows are copied into the list.
        db.close();
        return presQandA;
    }

    /**
     * Returns every stored question row, or an empty list when the table is empty.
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
        // The handle is closed after reading. The list returned is fully built in memory.
        db.close();
        return my_questions;
    }

    /**
     * Distinct session days as month.day.year text. For example, start_time '2015-05-28 09:00'
     * becomes '05.28.2015'. Returns null, not an empty array, when there are no sessions.
     */
    public String[] getThemDates() {
        String[] result = null;
        Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%m.%d.%Y', start_time) " +
                "AS start_time " +
                "FROM sessions " +
                "ORDER BY start_time ASC", null);
        if (cursor.moveToFirst()) {
            // The array is sized from the row count. The loop moves the cursor itself, one row per
            // slot.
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
     * Runs the same query as getThemDates over all sessions. Returns null when there are no rows.
     */
    public String[] getThemAttendedSessionsDates() {
        String[] result = null;
        Cursor cursor = db.rawQuery("SELECT DISTINCT strftime('%m.%d.%Y', start_time) " +
                "AS start_time " +
                "FROM sessions " +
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
     * Returns null, not an empty list, when no attended sessions are passed. Otherwise it returns
     * the matching sessions ordered by start_time.
     */
    public ArrayList<Sessions> getSessionsAttended(ArrayList<AttendedSessions> as) {

        ArrayList<Sessions> sessions = null;
        Sessions session;
        // Starts the WHERE clause that the loop below extends with one condition per attended id.
        String moar = " WHERE (";

        if( as.size() == 0 ) {
            return null;
        } else {
            sessions = new ArrayList<>();

            // Build a WHERE clause matching any of the attended session ids
            for( AttendedSessions ses : as ) {

                // The branches compare id values, not positions. For ids 3, 5, 7 the clause
                // becomes " WHERE (session_id = 3 OR session_id = 5 OR session_id = 7)". With a
                // single id it is " WHERE session_id = 3".
                if( as.size() > 1 ) {
                    if( as.get(as.size()-1).getSession_id() == ses.getSession_id() ) {
                        moar += " OR session_id = " + ses.getSession_id() + ")";
                    } else if( as.get(0).getSession_id() == ses.getSession_id() ) {
                        moar += "session_id = " + ses.getSession_id();
                    } else {
                        moar += " OR session_id = " + ses.getSession_id();
                    }
                } else {
                    // With one element the clause is rebuilt outright and has no parentheses.
                    moar = " WHERE session_id = " + ses.getSession_id();
                }

            }
            String QUERY = "SELECT * FROM sessions" + moar + " ORDER BY start_time";
            // The ids are ints, so only numbers are placed into the query text.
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
     * Distinct timeline days as month.day.year text. Unlike the session date readers, this never
     * returns null.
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
            // When the timeline is empty, a one-element array holding a message is returned, so
            // callers always get at least one entry.
            result = new String[1];
            result[0] = "No items in the timeline.";
        }
        db.close();
        return result;
    }

    /**
     * Replaces the user table with the given list, so afterwards it holds exactly these rows.
     */
    public void createUser(ArrayList<User> user_data) {

        // The column order here sets the bind indices 1 to 29 below.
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
        db.execSQL("DROP TABLE IF EXISTS user");
        // delegate_id is the primary key. A repeated delegate_id in the list makes execute throw,
        // and the whole batch rolls back, leaving the new table empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS user(delegate_id INTEGER PRIMARY KEY,name TEXT,last_name TEXT,id_group INTEGER,id_title INTEGER,id_degree INTEGER,dept TEXT,institution TEXT,address1 TEXT,address2 TEXT,zip TEXT,city TEXT,state TEXT,id_country INTEGER,email TEXT,certificate TEXT,badge INTEGER,id_payment INTEGER,id_transaction TEXT,is_registered INTEGER,date TEXT,rfid TEXT,visit_shire INTEGER,visit_dke INTEGER,visit_dsa INTEGER,is_era_member INTEGER,visit_shs INTEGER,visit_app INTEGER,reg_emats INTEGER)");

        SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_QUERY);

        // The drop and create happen before this transaction, so they stay in effect even when the
        // inserts roll back.
        db.beginTransaction();
        try {

            for( User user : user_data ) {

                sqLiteStatement.clearBindings();

                sqLiteStatement.bindString(1, String.valueOf( user.getDelegate_id() ) );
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
     * Changes only name, last name, institution and city for the given delegate_id. It returns
     * true whenever no exception is thrown, even if no row matched.
     */
    public boolean updateUser(String name, String lastName, String institution, String city, int id) {

        boolean success = false;

        try {

			ContentValues updateRecord = new ContentValues();
			updateRecord.put("name", name);
			updateRecord.put("last_name", lastName);
			updateRecord.put("institution", institution);
			updateRecord.put("city", city);
			// The id is an int, so only digits enter the WHERE clause. The handle is closed right
			// after the update.
			db.update("user", updateRecord, "delegate_id = " + id, null);
			db.close();

			success = true;

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Reads the email of the first row in user. This requires at least one user row to exist.
     */
    public String getUserEmail() {

        String  email = "";

        Cursor cursor = db.rawQuery("SELECT email FROM user", null);
        // Moves the cursor from before the first row onto the first row.
        cursor.moveToNext();
        email = cursor.getString(0);
        db.close();

        return email;
    }

    /**
     * Sets the email for one delegate_id. It returns true when no exception is thrown, whether or
     * not a row matched.
     */
    public boolean changeUserEmail( String email, int id ) {
        boolean success = false;

        try {

            ContentValues updateRecord = new ContentValues();
            updateRecord.put("email", email);
            // The id is an int, so only digits enter the WHERE clause. The handle is closed right
            // after.
            db.update("user", updateRecord, "delegate_id = " + id, null);
            db.close();

            success = true;

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return success;
    }

}
