package com.obderex.ERA_EDTA_2015.Helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * The day filters are built once, when the helper is constructed, so later changes to the day
	 * preferences are not seen by this instance. The stored days must use the same month.day.year
	 * pattern as the strftime format, or no row will match.
	 */
	private String filterD1 = "strftime('%m.%d.%Y', start_time) = '" + AppPreferences.getDay1() + "'";
	private String filterD2 = "strftime('%m.%d.%Y', start_time) = '" + AppPreferences.getDay2() + "'";
	private String filterD3 = "strftime('%m.%d.%Y', start_time) = '" + AppPreferences.getDay3() + "'";
	private String filterD4 = "strftime('%m.%d.%Y', start_time) = '" + AppPreferences.getDay4() + "'";
	private String itemLecture = " type = 'oral'  AND (link != '' OR link != 'null')";
	private String itemSymposium = " category_id = 9";
	private String itemPoster = " type = 'poster'";
	
	public SQLiteDatabase db = getWritableDatabase();

    /**
     * Lists distinct speaker ids. When session filters exist, the result is limited to those
     * sessions.
     */
    public ArrayList<FilterItem> getFilterSpeakers() {

        ArrayList<FilterItem> filterSesIDs = new ArrayList<>(getFilterSessionIDs());
        ArrayList<FilterItem> filterSpeakers = new ArrayList<>();
        String filterBy = "";
        String query = "SELECT DISTINCT speaker_id FROM talks ORDER BY speaker_id";

        // Apply current session filter
        if(filterSesIDs.size() > 0) {
            // For example, sessions 3 and 7 give " WHERE session_id = 3 OR session_id = 7".
            for(int i = 0; i < filterSesIDs.size(); i++) {
                String item = "session_id = " + filterSesIDs.get(i).getFilterText();
                if(i == 0) {
                    filterBy += " WHERE " + item;
                } else {
                    filterBy += " OR " + item;
                }
            }

            query = "SELECT DISTINCT speaker_id FROM talks" + filterBy
                    + " AND type != 'chair' ORDER BY speaker_id";
            Log.d("Database", query);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("speaker_id")));
                filteredItem.setFilterIsApplied(false);
                filterSpeakers.add(filteredItem);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return filterSpeakers;
    }

    /**
     * Builds one filter item per session that has e-materials. It also stores all those session
     * ids as one comma list for getFilteredSessions.
     */
    public ArrayList<FilterItem> getFilterMaterials() {

        String materials = "";
        ArrayList<FilterItem> filterMaterials = new ArrayList<>();
        String query = "SELECT DISTINCT session_id FROM talks WHERE available_as_emat = 1 ORDER BY speaker_id";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                FilterItem filteredItem = new FilterItem();
                filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("session_id")));
                filteredItem.setFilterIsApplied(false);
                filterMaterials.add(filteredItem);

                // For example, ids 12 and 15 build "12, 15, ", which is trimmed to "12, 15" below.
                materials += cursor.getString(cursor.getColumnIndex("session_id")) + ", ";

            } while(cursor.moveToNext());
        }
        cursor.close();
        // Strip the trailing ", " separator, if any rows were found
        String allMaterials = materials.isEmpty() ? "" : materials.substring(0, materials.length() - 2);
        Log.d("Database", allMaterials);
        AppPreferences.setFilterEmatAll(allMaterials);
        return filterMaterials;
    }

    public ArrayList<Sessions> getFilteredSessions() {

		ArrayList<Sessions> sessions = new ArrayList<Sessions>();
		String filterBy = "";
		String fType = "";
		String fMat = "";

        AppPreferences.getFilterPresentationType();
		String times = AppPreferences.getFilterTimes();
		String sesNos = AppPreferences.getFilterSessionNo();
		String rooms = AppPreferences.getFilterRoom();
		String speakers = AppPreferences.getFilterSpeaker();
        String mats = AppPreferences.getFilterEmatAll();
        String type = "";

		if (!type.equals("")){
			filterBy = " WHERE (";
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
		
		// Each filter block opens the clause with " WHERE (" only when every earlier block was
		// empty, and otherwise appends " AND (". A new block must repeat all earlier emptiness
		// checks in its condition, or the query gets two WHERE keywords.
		if (AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){
			if (!type.equals("")){
				filterBy += " AND (";
			} else {
				filterBy = " WHERE (";
			}
			
			// Days are joined with OR only when an earlier day was already added. For example, day
			// 1 plus day 3 gives "(d1 OR d3)", and day 3 alone gives "(d3)".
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

			// Times are compared as hour:minute of start_time. A list like "09:00, 14:30" becomes
			// two OR'd equality terms.
			List<String> items = Arrays.asList(times.split("\\s*,\\s*"));
			for (int i = 0; i < items.size(); i++){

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
			
			// Category ids are split on single whitespace characters, not commas like the other
			// filters.
			List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));

			for (String item : catId){
				// The last id is found by comparing values, and it gets no trailing " OR ".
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
				// The session number is held in the link column, so the entered numbers are
				// matched against link.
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
				// Each speaker id is matched through the talks table, leaving out rows where that
				// speaker is a chair.
				String item = "session_id = (SELECT session_id FROM talks WHERE speaker_id = " + items.get(i) + " AND "
					+ "type" + " != 'chair') ";
				if (i == 0){
					filterBy += item;
				} else {
					filterBy += " OR " + item;
				}
				
			}
			
			filterBy += ")";
		}
		
		// This filter reads the comma list that getFilterMaterials stores, so it only has an
		// effect after that method has run. Each id becomes an OR'd "session_id = n" term.
		if (AppPreferences.isFilterEmatAvailable() && mats.length() > 0){
			if (type.equals("") && AppPreferences.isFilterDay1() == false && AppPreferences.isFilterDay2() == false && AppPreferences.isFilterDay3() == false && AppPreferences.isFilterDay4() == false 
				    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("") && AppPreferences.getFilterRoom().equals("") 
				    && AppPreferences.getFilterSpeaker().equals("")){
					filterBy = " WHERE (";
			} else {
				filterBy += " AND (";
			}
			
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

		// With no filters set, filterBy stays empty and every session is returned in start_time
		// order.
		String query = "SELECT * FROM sessions" + filterBy + " ORDER BY " + "start_time";
		Cursor cursor = db.rawQuery(query, null);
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

		// This closes db, so later queries on this instance need it reopened first, as
		// isTableExisting does.
		db.close();
		return sessions;
	}
	
	/**
	 * The search text is split on commas, and each part becomes a LIKE term bound as a parameter,
	 * so the text is never spliced into the SQL. For example, "heart, kidney" gives two OR'd LIKE
	 * terms. An empty search yields one "%%" term, which matches every named row.
	 */
	public ArrayList<Sessions> getSessionsBySearchQuery(String searchTxt){
		ArrayList<Sessions> sessions = new ArrayList<Sessions>();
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
	 * Same splitting and binding as the session search, but on talk titles.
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
				// The webcast code is read from the material_url column.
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
		// Closing is skipped entirely when db is null, including the superclass close.
		if (db != null){
			db.close();
			super.close();
		}
	}
	
	/**
	 * Builds a parameterised insert with one placeholder per column. For example, table t with
	 * columns a and b gives "INSERT INTO t (a ,b) VALUES(  ? , ?)". An empty column list is
	 * rejected, because trimming the separator would otherwise delete the opening parenthesis.
	 */
	public static String createInsert(String tableName, String[] columnNames)  
	    {  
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
	        // Removes the trailing " ," left after the last column name.
	        s.delete(index - 2, index);  
	        s.append(") VALUES( ");  
	  
	        // 填入占位符？  
	        for (int i = 0; i < columnNames.length; i++)  
	        {  
	            s.append(" ? ,");  
	        }  
	  
	        index = s.length();  
	        // Removes the trailing " ," left after the last placeholder.
	        s.delete(index - 2, index);  
	        s.append(")");  
	        return s.toString();  
	    }

	public void deleteMyTimeline(){
		String deleteQuery = "DROP TABLE IF EXISTS timeline";
		Log.d("Database", deleteQuery);
		db.execSQL(deleteQuery);
		db.close();
	}

    public void deleteOrders() {
        String deleteQuery = "DROP TABLE IF EXISTS orders";
        Log.d("Database", deleteQuery);
        db.execSQL(deleteQuery);
        db.close();
    }
	
	/**
	 * Drops every listed table. IF EXISTS keeps this from failing on tables that were never
	 * created.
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

	public void dropTableUser() {
		db.execSQL("DROP TABLE IF EXISTS user");
		Log.d("Database", "User table deleted...");
		db.close();
	}
	
	/**
	 * Deletes every row but keeps the table, and leaves db open.
	 */
	public void deleteAll(String tableName){
		db.delete(tableName, null, null);
	}

	/**
	 * Checks sqlite_master for the table name. With openDb set, db is reopened first if it was
	 * closed.
	 */
	public boolean isTableExisting(String tableName, boolean openDb) {
		if(openDb) {
			if(db == null || !db.isOpen()) {
				db = getReadableDatabase();
			}

			// A readable request can still return a writable handle. In that case it is closed and
			// requested again.
			if(!db.isReadOnly()) {
				db.close();
				db = getReadableDatabase();
			}
		}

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
