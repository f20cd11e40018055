package com.obderex.ERA_EDTA_2015.Helper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.Booths;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.Model.FollowedSpeakers;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.User;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Opened once when the helper is constructed; every method below reads through this one shared
     * handle.
     */
    public SQLiteDatabase db = getWritableDatabase();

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

    public ArrayList<Exhibitors> getAllExhibitors(){
        ArrayList<Exhibitors> exhibitors = new ArrayList<Exhibitors>();
        // A distinct query grouped by name, so exhibitors sharing a name give one row.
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

    public ArrayList<AttendedSessions> getAllAttendedSessions(){
        ArrayList<AttendedSessions> attendedSessions = new ArrayList<AttendedSessions>();
        // Grouping by session_id gives each attended session once, even if it was recorded several
        // times.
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
        String query = "SELECT * FROM booths WHERE exhibitor_id = " + exhibitor_id+" ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Booths booth = new Booths();
                // Columns are read by position, so this depends on the booths table column order:
                // index 0 is skipped and 1 to 5 are booth id, x, y, exhibitor id and name. The
                // booth id is read as text and parsed, so a non-numeric value throws
                // NumberFormatException.
                booth.setBooth_id(Integer.parseInt(cursor.getString(1)));
                booth.setCoord_x(cursor.getString(2));
                booth.setCoord_y(cursor.getString(3));
                booth.setExhibitor_id(cursor.getInt(4));
                booth.setName(cursor.getString(5));
                booths.add(booth);
            }
            while (cursor.moveToNext());
        }
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }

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
     * Returns {talk count, emat flag, ndt flag, q&a flag}. Each flag is 1 if at least one of the
     * speaker's talks has that column set to 1, otherwise 0. A speaker with no talks gets {0, 0,
     * 0, 0}.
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
                // Once a flag is 1 it stays 1, so the result is an "any talk" check. A value other
                // than 1, such as 2, does not set it.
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
        // This counts every row the query returned, whatever the flag values, and is read after
        // the loop because the count does not depend on cursor position.
        presentations_no = cursor.getCount();
        cursor.close();
        response[0] = presentations_no;
        response[1] = emat_avail;
        response[2] = ndt_avail;
        response[3] = qa_avail;
        return response;
    }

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

    public ArrayList<Speakers> filterSpeakers(String search) {
        // Splitting on whitespace makes each word a separate term. A leading space gives an empty
        // first term whose pattern "%%" matches every speaker.
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String query = "SELECT * FROM speakers ORDER BY last_name";
        String searchThis = "";
        // Search terms are bound as arguments instead of being pasted into the SQL
        ArrayList<String> searchArgs = new ArrayList<String>();
        String[] queryArgs = null;
        // An empty search keeps the unfiltered query and null arguments, so all speakers are
        // returned, ordered by last name.
        if(!search.equals("")) {
            try {
                // Each term needs two placeholders, one for name and one for last_name, and the
                // terms are joined with OR. For example, "ann smith" gives four arguments,
                // "%ann%", "%ann%", "%smith%", "%smith%", and returns speakers matching either
                // word.
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        searchThis += "name LIKE ? OR last_name LIKE ?";
                    }
                    else{
                        searchThis += " OR name LIKE ? OR last_name LIKE ?";
                    }
                    // The two adds must stay in the same order and number as the two ? markers
                    // added above, or the arguments shift onto the wrong columns.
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
     * Replaces the whole followed list: the table is dropped and rebuilt before the inserts.
     * Nothing from earlier calls survives, even entries missing from the new list.
     */
    public void reloadFollowedSpeakers(ArrayList<FollowedSpeakers> followedSpeakers){
        db.execSQL("DROP TABLE IF EXISTS followed_speakers");

        db.execSQL("CREATE TABLE IF NOT EXISTS followed_speakers("
                + "speaker_id INTEGER PRIMARY KEY,"
                + "name TEXT"
                + ")");

        String INSERT_QUERY = createInsert("followed_speakers", new String[] { "speaker_id", "name" });
        SQLiteStatement statement = db.compileStatement(INSERT_QUERY);
        // All inserts run in one transaction, so they are committed together or not at all. If any
        // insert throws, setTransactionSuccessful is skipped and endTransaction rolls them all
        // back. The table has already been recreated at that point, so it is left empty.
        db.beginTransaction();
        try {
            for (FollowedSpeakers followedSpeaker : followedSpeakers) {
                statement.clearBindings();
                // The id is bound as text. SQLite stores numeric text in an INTEGER PRIMARY KEY
                // column as an integer. A duplicate speaker id in the list breaks the key and
                // fails the whole batch.
                statement.bindString(1, String.valueOf(followedSpeaker.getSpeaker_id()));
                // String.valueOf turns a null name into the text "null", not a SQL NULL.
                statement.bindString(2, String.valueOf(followedSpeaker.getName()));
                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert FOLLOWED SPEAKERS Successful.");
        }
        catch (Exception e) {
            Log.d("EDTA", "DB: Insert FOLLOWED SPEAKERS Failed.");
            Log.d("EDTA", e.getMessage());
            // Returning here still runs the finally block, so the transaction is always ended.
            return;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one followed_speakers row has this id. The cursor is closed on both
     * paths.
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
     * True when the session id appears at least once in fully_rated_sessions.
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

    public ArrayList<Speakers> getThatChair(int session_id){
        ArrayList<Speakers> speakers = new ArrayList<Speakers>();
        String chair = "chair";
        // The condition on b in WHERE drops speakers without a matching talk, so only chairs of
        // this session are returned. A speaker with several chair talks in the session appears
        // once per talk.
        String query = "SELECT * FROM speakers a LEFT JOIN talks b ON a.speaker_id = b.speaker_id WHERE b.session_id = "+session_id+" AND b.type = '"+chair+"' ";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Speakers speaker = new Speakers();
                // Both tables have speaker_id, but the join makes them equal, so either column
                // gives the same value.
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

    public ArrayList<Venues> getARoom(int venue_id){
        ArrayList<Venues> venues = new ArrayList<Venues>();
        String query = "SELECT * FROM venues WHERE venue_id = "+venue_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do{
                Venues venue = new Venues();
                venue.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                venue.setName(cursor.getString(cursor.getColumnIndex("name")));
                // Longitude is stored as X and latitude as Y.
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
                // The chair field is filled from the keywords column, not from the talks table.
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
     * day must be in dd.mm.yyyy form, for example "05.06.2015", to equal the strftime output.
     * start_time must be in a format SQLite's date functions parse, or strftime yields NULL and
     * the row never matches.
     */
    public ArrayList<Sessions> getScientificSessionsByDay(String day, String id, String what){
        ArrayList<Sessions> sessions = new ArrayList<Sessions>();
        // Day and filter id are bound as arguments instead of being pasted into the SQL
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(day);
        String byDayCat = "";
        // A null id or "0" means no extra filter. what selects the column: "room" filters by
        // venue_id and "cat" by category_id. Any other value adds no filter, so the number of
        // arguments still matches the placeholders. what is only read when an id is given.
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
        // Only sessions of type 0 or 1 are listed, in start time order. The optional filter is
        // appended before ORDER BY.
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

}
