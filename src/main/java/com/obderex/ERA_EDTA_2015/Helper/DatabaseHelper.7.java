package com.obderex.ERA_EDTA_2015.Helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.obderex.ERA_EDTA_2015.Model.Booths;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Countries;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Queries against the app's SQLite tables; each public method reads rows into model objects and
 * most of them close the shared connection before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Opened once when the helper is built; most methods below call db.close() on it, so a later
     * call on the same instance depends on the framework reopening or fails on a closed database.
     */
    public SQLiteDatabase db = getWritableDatabase();

    /**
     * The four day clauses are identical; each one binds its own argument from filterDay1..4, so a
     * date like "06.01.2015" must match the '%m.%d.%Y' month-first layout.
     */
    private String filterD1 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD2 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD3 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD4 = "strftime('%m.%d.%Y', start_time) = ?";

    /**
     * Read once at construction, so a day changed in preferences afterwards is not seen by this
     * instance.
     */
    private String filterDay1 = AppPreferences.getDay1();
    private String filterDay2 = AppPreferences.getDay2();
    private String filterDay3 = AppPreferences.getDay3();
    private String filterDay4 = AppPreferences.getDay4();

    /**
     * Fragments spliced straight into SQL text; they are never bound as arguments, so they must
     * stay valid SQLite expressions.
     */
    private String itemLecture = " type = 'oral'  AND (link != '' OR link != 'null')";
    private String itemSymposium = " category_id = 9";
    private String itemPoster = " type = 'poster'";

    /**
     * Moves sessions 3333..3337 and talks 1752..1766 so that they start from the current time,
     * which lets time-based screens be exercised live.
     */
    public boolean resetSessionsAndTalks(){
        // Rows whose id is missing are skipped quietly by update, so the result does not show how
        // many rows actually changed.
        int id = 3333;
        boolean done = false;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long curTimeInMs = new Date().getTime();
        // Each session gets a 6-minute slot in order: i=2 runs from now+12 to now+18 minutes, and
        // five sessions fill 30 minutes.
        for (int i=0; i<5; i++){
            int current_id = id+i;
            int start = i*6; //special timer
            int end = i*6+6; //special timer
            // The 60000L literal keeps the multiplication in long milliseconds.
            Date starting = new Date(curTimeInMs + start*60000L);
            Date ending = new Date(curTimeInMs + end*60000L);
            // The text is in local time with "yyyy-MM-dd HH:mm:ss", the layout SQLite's strftime
            // can parse in the queries below.
            String startTime =  sdfDate.format(starting);
            String endTime =  sdfDate.format(ending);
            ContentValues con = new ContentValues();
			con.put("start_time", startTime);
			con.put("end_time", endTime);
			db.update("sessions", con , "session_id="+current_id, null);
        }

        id = 1752;
        // Each talk gets a 2-minute slot: j=14 runs from now+28 to now+30 minutes.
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
            // This is true once the loop reaches its last pass, whatever the updates returned, so
            // the result is always true.
            if (j == 14){
                done = true;
            }
        }

        return done;

    }

    //SELECT TALKS
	public ArrayList<Talks> getTalksBySession(int session_id){

	    ArrayList<Talks> talks = new ArrayList<Talks>();
	    // The int is concatenated directly; only numeric values reach the SQL.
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
                // The material_url column goes into the webcast code field.
                talk.setWebcast_code(cursor.getString(cursor.getColumnIndex("material_url")));
                talks.add(talk);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
		return talks;
	}

    /**
     * Only talk_id is filled in each Talks; the other fields keep their defaults.
     */
    public ArrayList<Talks> getTalksIds4Session(int session_id){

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
        ArrayList<Venues> venues = new ArrayList<Venues>();
        String query = "SELECT * FROM venues";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Venues venue = new Venues();
                venue.setVenue_id(cursor.getInt(cursor.getColumnIndex("venue_id")));
                venue.setName(cursor.getString(cursor.getColumnIndex("name")));
                // longitude goes to X and latitude to Y.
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
        ArrayList<Booths> booths = new ArrayList<Booths>();
        String query = "SELECT * FROM booths ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Booths booth = new Booths();
                booth.setBooth_id(Integer.parseInt(cursor.getString(1)));
                booth.setCoord_x(cursor.getString(2));
                booth.setCoord_y(cursor.getString(3));
                booth.setExhibitor_id(cursor.getInt(4));
                booth.setName(cursor.getString(5));
                booths.add(booth);
            } while (cursor.moveToNext());
        }
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }

    /**
     * Same positional mapping as getAllBooths, filtered by booth_id through %d formatting.
     */
    public ArrayList<Booths> getThatBoothsNames(int boothId){
        ArrayList<Booths> booths = new ArrayList<Booths>();

        String query = String.format("SELECT * FROM %s WHERE %s = %d", "booths",
                "booth_id", boothId);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Booths booth = new Booths();
                booth.setBooth_id(Integer.parseInt(cursor.getString(1)));
                booth.setCoord_x(cursor.getString(2));
                booth.setCoord_y(cursor.getString(3));
                booth.setExhibitor_id(cursor.getInt(4));
                booth.setName(cursor.getString(5));
                booths.add(booth);
            } while (cursor.moveToNext());
        }
        Log.d("Database", booths.toString());
        db.close();
        return booths;
    }


    //SELECT CATEGORIES
    public ArrayList<Categories> getAllCategories(){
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
     * Log.d throws on a null name, so callers must pass a non-null name.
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
     * If no country matches, moveToNext leaves the cursor past the end and getInt throws; callers
     * must pass an existing name.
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
     * The same rule applies: an id with no row throws instead of returning null.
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
     * The same rule applies for a name with no row. The value comes from area_code, not area.
     */
    public String getThatCountryCode(String name){
        Cursor cursor = db.rawQuery("SELECT area_code FROM countries"
                + " WHERE name = ?", new String[]{String.valueOf(name)});
        cursor.moveToNext();
        String country_id = cursor.getString(cursor.getColumnIndex("area_code"));
        db.close();
        return country_id;
    }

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
     * Returns "" when no venue has this id; with duplicate ids the last row's name wins.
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
     * Expects the day as "dd.MM.yyyy", day first, unlike the month-first filterD clauses. The
     * count is the number of distinct rooms; the connection is left open.
     */
    public int getThemRoomCountByDay(String day){
        String query = "SELECT DISTINCT venue_id FROM sessions WHERE strftime('%d.%m.%Y', start_time) ="
                + " ?";
        Cursor cursor = db.rawQuery(query, new String[]{day});
        cursor.moveToNext();
        return cursor.getCount();
    }
    
    /**
     * This uses the same day-first format. Rooms come back ascending by venue_id with only
     * venue_id set, and the connection stays open for follow-up calls.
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
     * roomId is bound as text, which SQLite compares with an integer venue_id through column
     * affinity.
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
                // The keywords column is stored as the session chair.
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
     * Returns whether any session falls on a day given as "dd-mm", with no year.
     */
    public boolean getDayByPType(String ses_type, String day){
        String sql = "";

        if (ses_type.equals("lecture")){
            sql += itemLecture;
        }else if (ses_type.equals("symposium")){
            sql += itemSymposium;
        }else if (ses_type.equals("poster")){
            sql += itemPoster;
        }

        // the presentation type clause is not part of the query; only the day is matched
        sql    = "SELECT * FROM sessions WHERE "
                + " strftime('%d-%m', start_time) = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{day});
        // The result relies on getCount, so the moveToNext call has no effect on it.
        cursor.moveToNext();
        return cursor.getCount() > 0;
    }

    //FILTERS
    public ArrayList<FilterItem> getFilterAllTimes(){
        ArrayList<FilterItem> filterTimes = new ArrayList<FilterItem>();

        String fType = "";
        String filterBy = "";
        List<String> filterArgs = new ArrayList<String>();
        AppPreferences.getFilterPresentationType();
        // filtering by presentation type is switched off
        String type = "";

        // Because type is always empty here, this branch and its AND join are never taken.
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
        // is on, so the clause count matches filterArgs in the same order.
        if (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){
            if (!type.equals("")){
                filterBy += " AND (";
            }else {
                filterBy = " WHERE (";
            }
            if (AppPreferences.isFilterDay1()){
                filterBy += filterD1;
                filterArgs.add(filterDay1);
            }
            if (AppPreferences.isFilterDay2()){
                filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;
                filterArgs.add(filterDay2);
            }
            if (AppPreferences.isFilterDay3()){
                filterBy += (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2()  ? " OR " : "") + filterD3;
                filterArgs.add(filterDay3);
            }
            if (AppPreferences.isFilterDay4()){
                filterBy += (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3()  ? " OR " : "") + filterD4;
                filterArgs.add(filterDay4);
            }
            filterBy += ")";
        }

        // '%H-%M' gives "09-30"; replacing '-' below gives "09:30". Sorting that zero-padded text
        // follows clock order.
        String query = "SELECT DISTINCT strftime('%H-%M', start_time) AS time_from FROM sessions"
                +  filterBy
                + " ORDER BY strftime('%H-%M', start_time)";
        Cursor cursor = db.rawQuery(query, filterArgs.toArray(new String[filterArgs.size()]));
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                String the_time = cursor.getString(cursor.getColumnIndex("time_from")).replace('-', ':');
                filteredItem.setFilterText(the_time);
                filteredItem.setFilterIsApplied(false);
                filterTimes.add(filteredItem);
            } while (cursor.moveToNext());
        }
        db.close();
        return filterTimes;
    }

	
}
