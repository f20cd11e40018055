package com.obderex.ERA_EDTA_2015.Helper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.obderex.ERA_EDTA_2015.Model.Booths;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Countries;
import com.obderex.ERA_EDTA_2015.Model.EarnEPoints;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database is opened when the helper is constructed and shared by every method. The
     * create* methods close it when they finish.
     */
    public SQLiteDatabase db = getWritableDatabase();

    public void createTablesOnStartup() {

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
        // The Q&A table is created from a constant, unlike the inline statements above.
        db.execSQL(CREATE_TABLE_PRESENTATION_Q_AND_A);

        // This closes the shared handle. Any later call on db needs a freshly opened database.
        db.close();
    }

    public void createMyTimeline() {
        db.execSQL("CREATE TABLE IF NOT EXISTS timeline(my_timeline_id INTEGER PRIMARY KEY,talk_id INTEGER,start_time DATETIME)");
        db.close();
    }

    public void createOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY, talk_id INTEGER, order_date TEXT, confirmed INTEGER)");
        db.close();
    }

    public void createLibrary() {
        db.execSQL("CREATE TABLE IF NOT EXISTS library(library_id INTEGER PRIMARY KEY,order_id INTEGER,talk_id INTEGER)");
        db.close();
    }

    public void createCurrentOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.close();
    }

    public void createLibraryOrders() {
        db.execSQL("CREATE TABLE IF NOT EXISTS library_orders(library_order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
        db.close();
    }

    /*
     * Check if there are exhibitors in the db
     */
    public boolean doExhibitorsExist() {
        // This query throws SQLiteException instead of returning false when the exhibitors table
        // is missing, so createCountries must have run first. It returns true only if the table
        // holds at least one row.
        String query = "SELECT * FROM exhibitors";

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
     * Check if the sessions table exists in the db
     */
    public boolean doSessionsExist() {
        // This reads sqlite_master, so it never fails on a missing table. It returns true as soon
        // as the sessions table exists, even if it is empty.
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
        // The table is dropped in reloadExhibitors, so this only matters before the first reload.
        db.execSQL("CREATE TABLE IF NOT EXISTS exhibitors(exhibitor_id INTEGER PRIMARY KEY,description TEXT,logo TEXT,name TEXT,website TEXT)");
        db.close();
    }

    public void reloadExhibitors(ArrayList<Exhibitors> list) {
        // Binding positions below must follow this column order, not the order used in CREATE
        // TABLE. Here logo is bound at 2 and description at 3.
        String INSERT_QUERY = createInsert("exhibitors", new String[]{"exhibitor_id", "logo", "description", "name", "website"});
        // Delete Exhibitors
        db.execSQL("DROP TABLE IF EXISTS exhibitors");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS exhibitors(exhibitor_id INTEGER PRIMARY KEY,description TEXT,logo TEXT,name TEXT,website TEXT)");

        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Exhibitors c : list) {
                // Clearing the bindings resets every parameter to NULL, so no value carries over
                // from the previous row.
                stmt.clearBindings();
                // Ids are bound as text. INTEGER affinity stores numeric text as an integer, so 42
                // becomes "42" and is stored as 42.
                stmt.bindString(1, String.valueOf(c.getExhibitor_id()));
                // On Android, bindString throws on null. A single null field aborts the loop, the
                // catch skips setTransactionSuccessful, and none of the rows are kept.
                stmt.bindString(2, c.getLogo());
                stmt.bindString(3, c.getDescription());
                stmt.bindString(4, c.getName());
                stmt.bindString(5, c.getWebsite());
                stmt.execute();
            }
            // This is reached only when every row has been inserted. Otherwise endTransaction
            // rolls back all of the inserts.
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Exhibitors Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Exhibitor Failed.");
            // getMessage() may be null. Log.d is given it as the message here.
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public void reloadSpeakers(ArrayList<Speakers> list) {
        // picture and allow_q_a are created but never bound, so every speaker row has NULL in
        // both.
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

    public void reloadEarnEPoints(ArrayList<EarnEPoints> list) {
        // id is left out of the column list. As an INTEGER PRIMARY KEY it aliases rowid, so SQLite
        // numbers the rows itself (1, 2, 3 on a fresh table).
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
        // Position 6 maps to the keywords column. category and day are not listed, so they stay
        // NULL.
        String INSERT_QUERY = createInsert("sessions", new String[]{"session_id", "name",
                "link", "start_time", "end_time", "keywords", "type", "category_id",
                "venue_id"});

        // Delete Sessions
        db.execSQL("DROP TABLE IF EXISTS sessions");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS sessions(session_id INTEGER PRIMARY KEY,venue_id INTEGER,start_time DATETIME,end_time DATETIME,name TEXT,keywords TEXT,category TEXT,category_id INTEGER,link TEXT,type TEXT,day TEXT)");

        // Insert sessions
        SQLiteStatement stmt = db.compileStatement(INSERT_QUERY);
        db.beginTransaction();
        try {
            for (Sessions c : list) {
                stmt.clearBindings();
                stmt.bindString(1, String.valueOf(c.getSession_id()));
                stmt.bindString(2, c.getName());
                stmt.bindString(3, c.getLink());
                stmt.bindString(4, c.getStart_time());
                stmt.bindString(5, c.getEnd_time());
                // This value is stored in keywords, because it is the sixth column in the insert
                // list.
                stmt.bindString(6, c.getChair());
                stmt.bindString(7, c.getType());
                stmt.bindString(8, String.valueOf(c.getCategory_id()));
                stmt.bindString(9, String.valueOf(c.getVenue_id()));
                stmt.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Sessions Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Sessions Failed.");
            Log.d("EDTA", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public void reloadTalks(ArrayList<Talks> list) {

        // type, material_url and slide_code are not listed, so they are NULL in every talk row.
        String INSERT_QUERY = createInsert("talks", new String[]{"talk_id", "session_id", "start_time", "end_time", "title",
                "available_as_emat", "available_ndt", "speaker_id", "allow_q_a"});

        // Delete Talks
        db.execSQL("DROP TABLE IF EXISTS talks");
        // Recreate Table
        db.execSQL("CREATE TABLE IF NOT EXISTS talks(talk_id INTEGER PRIMARY KEY,start_time DATETIME,end_time DATETIME,speaker_id INTEGER,session_id INTEGER,title TEXT,available_as_emat INTEGER,available_ndt INTEGER,type TEXT,material_url INTEGER,slide_code TEXT,allow_q_a INTEGER)");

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
                // These flags are bound as text. INTEGER affinity stores "1" as the integer 1, so
                // numeric comparisons in queries still work.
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
        // Every column except venue_id is TEXT, so capacity and floor are kept as strings such as
        // "120" and "2".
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
                // CoordX is written to longitude and CoordY to latitude.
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
        // Only booth_id and name are inserted. coord_x, coord_y and exhibitor_id stay NULL.
        String INSERT_QUERY = createInsert("booths", new String[]{"booth_id", "name"
        });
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
        // color is bound third, even though it is declared second in the table.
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
        // Create Countries table if missing (existing rows are kept)
        db.execSQL("CREATE TABLE IF NOT EXISTS countries(country_id INTEGER PRIMARY KEY,name TEXT,area TEXT,area_code TEXT)");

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
        // orders is dropped and recreated outside any transaction, so any rows in it are lost at
        // once.
        db.execSQL("CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY, talk_id INTEGER, order_date TEXT, confirmed INTEGER)");
        /* REBOOT Current Orders */
        db.execSQL("DROP TABLE IF EXISTS current_orders");
        // current_orders is reset together with orders, so the two tables start empty at the same
        // moment.
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
    }

    /*
    * Delete all previous current orders and keep orders
     */
    public void rebootCurrentOrders() {
        // Only current_orders is cleared. The rows in orders are kept.
        db.execSQL("DROP TABLE IF EXISTS current_orders");
        db.execSQL("CREATE TABLE IF NOT EXISTS current_orders(order_id INTEGER PRIMARY KEY,talk_id INTEGER)");
    }

    /*
    * Reload Orders
    */
    public void reloadOrders(ArrayList<Order> list) {
        // The table is not cleared here. Call rebootOrders first to replace the contents rather
        // than add to them.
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
                // A numeric status is stored as an integer through INTEGER affinity, for example
                // "1" becomes 1.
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

}
