package com.obderex.ERA_EDTA_2015.Helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.obderex.ERA_EDTA_2015.Model.MyTimeline;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opened once when the helper is constructed; every method below uses this one shared handle.
     */
    public SQLiteDatabase db = this.getWritableDatabase();

    /**
     * Rewrites start and end times of every session and talk on the four days, relative to the
     * current clock. Sessions are visited per day, then per venue, then in session order.
     */
    public void resetAllTimes(){

        // day of sessions
        String[] days = {"day1", "day2", "day3", "day4"};
        String[] ss = new String[days.length];

        // date formatting
        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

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
            int roomsNo = rooms.size();

            for (int i = 0; i < roomsNo; i++) {

                // id of session room of interest
                int currentRoom = rooms.get(i).getSession_id();
                // extract session belonging to this room
                ArrayList<Sessions> sessions = new ArrayList<>(getSessionsIdsByRoom(currentRoom, day));
                int sesNo = sessions.size();

                for (int j = 0; j < sesNo; j++) {

                    // get the id of the session of interest
                    int currentSession = sessions.get(j).getSession_id();
                    // extract talks belonging to this session
                    ArrayList<Talks> talks = new ArrayList<>(getTalksIdsBySession(currentSession));
                    int talksNo = talks.size();

                    // initialize for keeping track of updated session times
                    int previousSessionEndTime = 0;

                    //FIRST DAY
                    if (day.equals(days[0])) {

                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            // A session lasts one ten-minute slot per talk plus one extra slot.
                            // With 3 talks: (3 + 1) * 10 = 40 minutes.
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(twoDaysAgoTimeInMs);
                            // Minutes are turned into milliseconds with a long factor, so the sum
                            // is done in long and does not overflow int.
                            sessionEnding = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            // The start offset is read before previousSessionEndTime is
                            // overwritten on the next line.
                            sessionStarting = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionEnding = new Date(twoDaysAgoTimeInMs + (previousSessionEndTime * 60000L));
                        }


                        // update session times
                        String sesStartTime = sdfDate.format(sessionStarting);
                        String sesEndTime = sdfDate.format(sessionEnding);
                        ContentValues con = new ContentValues();
                        con.put("start_time", sesStartTime);
                        con.put("end_time", sesEndTime);
                        // The int id is written straight into the where clause, so no bind
                        // arguments are needed.
                        this.db.update("sessions", con, "session_id=" + currentSession, null);

                        // initialize for keeping track of updated talk times
                        int previousTalkEndTime = 0;


                        for (int k = 0; k < talksNo; k++) {

                            int currentTalk = talks.get(k).getTalk_id();

                            Date talkStarting;
                            Date talkEnding;

                            if (k == 0) {
                                // The first talk starts at the day base and lasts ten minutes.
                                previousTalkEndTime = 0;
                                talkStarting = new Date(twoDaysAgoTimeInMs);
                                talkEnding = new Date(twoDaysAgoTimeInMs + (10 * 60000L));
                            }
                            else {
                                // Each later talk starts ten minutes after the one before, so talk
                                // k starts 10 * k minutes after the day base. With k = 2, that is
                                // 20 minutes.
                                previousTalkEndTime = previousTalkEndTime + 10;
                                talkStarting = new Date(twoDaysAgoTimeInMs + (previousTalkEndTime * 60000L));
                                talkEnding = new Date(twoDaysAgoTimeInMs + (previousTalkEndTime * 10 * 60000L));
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

                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(yesterdayTimeInMs);
                            sessionEnding = new Date(yesterdayTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(yesterdayTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime = (talksNo + 1) * 10;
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
                                talkEnding = new Date(yesterdayTimeInMs + (previousTalkEndTime * 10 * 60000L));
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

                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(currentTimeInMs);
                            sessionEnding = new Date(currentTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(currentTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime = (talksNo + 1) * 10;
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
                                talkEnding = new Date(currentTimeInMs + (previousTalkEndTime * 10 * 60000L));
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

                        Date sessionStarting;
                        Date sessionEnding;

                        if (j == 0) {
                            previousSessionEndTime = (talksNo + 1) * 10;
                            sessionStarting = new Date(tomorrowTimeInMs);
                            sessionEnding = new Date(tomorrowTimeInMs + (previousSessionEndTime * 60000L));
                        }
                        else {
                            sessionStarting = new Date(tomorrowTimeInMs + (previousSessionEndTime * 60000L));
                            previousSessionEndTime = (talksNo + 1) * 10;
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
                                talkEnding = new Date(tomorrowTimeInMs + (previousTalkEndTime * 10 * 60000L));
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
    }


    /**
     * Writes the given strings as they are. Callers pass them already formatted as "yyyy-MM-dd
     * HH:mm:ss", the pattern the rest of this class stores.
     */
    public void updateSessionTimes(String sesStartTime, String sesEndTime, int currentSession){

        ContentValues con = new ContentValues();
        con.put("start_time", sesStartTime);
        con.put("end_time", sesEndTime);
        this.db.update("sessions", con, "session_id=" + currentSession , null);


    }

    /**
     * Same as updateSessionTimes, for one row of the talks table.
     */
    public void updateTalkTimes(String tlkStartTime, String tlkEndTime, int currentTalk){

        ContentValues con = new ContentValues();
        con.put("start_time", tlkStartTime);
        con.put("end_time", tlkEndTime);
        this.db.update("talks", con, "talk_id=" + currentTalk , null);


    }



    /**
     * Returns sessions with only session_id filled in, for one venue on one day, ordered by
     * session_id.
     */
    public ArrayList<Sessions> getSessionsIdsByRoom(int room, String day){
        ArrayList<Sessions> sessions = new ArrayList<>();
        // The day is placed inside single quotes in the SQL text, so it must be one of the stored
        // day values such as "day1".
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
     * Returns one item per distinct venue used on the given day, in ascending venue order. An
     * unknown day gives an empty list.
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
     * Returns talks with only talk_id filled in, ordered by talk_id.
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
            db.close();
        }
        return talks;
    }



    /**
     * Each whitespace-separated word is matched as a substring of name or category, and the words
     * are joined with OR. An empty search returns the sessions of type '1' instead.
     */
    public ArrayList<Sessions> filterScientificSessions(String search){
        // Leading spaces leave an empty first element, which becomes "%%" and matches every
        // non-null value.
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Sessions> sessions = new ArrayList<>();

        String searchThis = "";
        // values bound to the LIKE placeholders
        ArrayList<String> searchArgs = new ArrayList<>();
        int i;

        String query = "SELECT * FROM sessions WHERE type = '1' ORDER BY start_time";

        if (!search.equals("")){
            for (i=0; i<length; i++){
                if (i == 0){
                    // Every word adds two placeholders, name then category.
                    searchThis = searchThis + "name LIKE ?" + " OR category LIKE ?";
                }
                else {
                    searchThis = searchThis + " OR name LIKE ?" + " OR category LIKE ?";
                }
                // Two identical arguments per word, in the same order as the two placeholders.
                // "renal care" gives 4 placeholders and 4 arguments.
                searchArgs.add("%" + searchArray[i] + "%");
                searchArgs.add("%" + searchArray[i] + "%");
            }

            query = "SELECT * FROM sessions WHERE (" + searchThis + ") ORDER BY start_time";
        }

        // With an empty search the list is empty and the array has length zero, which matches the
        // query having no placeholders.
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
                // The chair field is filled from the keywords column.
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


    /**
     * Built the same way as filterScientificSessions. With an empty search it returns the sessions
     * of type '2'.
     */
    public ArrayList<Sessions> filterPosterSessions(String search){
        String[] searchArray = search.split("\\s+");
        int length = searchArray.length;
        ArrayList<Sessions> sessions = new ArrayList<>();

        String searchThis = "";
        // values bound to the LIKE placeholders
        ArrayList<String> searchArgs = new ArrayList<>();
        int i;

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

            // With search words, only rows whose type is 'poster' are matched.
            query = "SELECT * FROM sessions WHERE type = 'poster' AND (" + searchThis + ") ORDER BY start_time";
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
     * Returns a list holding at most one session, since session_id selects a single row. An
     * unknown id gives an empty list.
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
     * Returns every saved timeline entry, earliest start first.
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
     * The day must have the form dd.MM.yyyy, because strftime turns the stored start_time into
     * that form before comparing.
     */
    public ArrayList<MyTimeline> getMyTimelineItemsByDay(String day){
        ArrayList<MyTimeline> my_timeline_items = new ArrayList<>();
        // strftime can read start_time only when it is stored as "yyyy-MM-dd HH:mm:ss", the format
        // written by the methods above.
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

        ContentValues values = new ContentValues();
        values.put("talk_id", talk_id);
        values.put("start_time", start_time);

        // insert returns the new row id, or -1 when it fails, so any positive id counts as
        // success.
        boolean createSuccessful = this.db.insert("timeline", null, values) > 0;
        db.close();
        return createSuccessful;

    }

    // check to see if talk exists in My timeline
    public boolean isItOnTimeline(int talk_id){

        // Any number of matching rows counts as present. Duplicate entries for the same talk still
        // give true.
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

        // Removes every timeline entry for the talk, including duplicates.
        String deleteQuery = "DELETE FROM timeline WHERE talk_id = " + talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }



    // GETTING ALL TALKS THAT HAVE BEEN ORDERED
    public ArrayList<Order> getAllOrders(){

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

        // Any number of orders for the talk gives true.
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


    /**
     * True when the orders table holds at least one row. Moving the cursor has no effect on
     * getCount.
     */
    public boolean areThereOrders(){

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

}
