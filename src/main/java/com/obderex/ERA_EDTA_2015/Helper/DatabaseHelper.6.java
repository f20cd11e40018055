package com.obderex.ERA_EDTA_2015.Helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.obderex.ERA_EDTA_2015.Model.CurrentRating;
import com.obderex.ERA_EDTA_2015.Model.EarnEPoints;
import com.obderex.ERA_EDTA_2015.Model.Library;
import com.obderex.ERA_EDTA_2015.Model.Materials;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Helper for the app's local SQLite tables: orders, current_orders, library_orders, library,
 * rate_session, materials, sessions, talks and earn_e_points. Every method uses the one db handle
 * opened when the object is built, and many methods close it before returning. A call made after a
 * close on the same instance works on a closed database, so treat each instance as good for one
 * closing call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * OBJECTS
     */
    public SQLiteDatabase db =this.getWritableDatabase();
    /**
     * Add to ORDERS
     */
    public boolean addToOrders(int talk_id){

        ContentValues rated = new ContentValues();

        rated.put("talk_id",        talk_id);

        long i = db.insert("orders", null, rated);

        return i > 0;
    }
    /**
     * Remove an element from ORDER.
     */
    public void deleteFromOrders(int talk_id) {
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
        // Dropping and recreating the table empties it and also resets its schema to this column
        // list. Any columns added elsewhere are lost.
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

        // All rows go in inside one transaction. If any insert throws, the catch returns before
        // setTransactionSuccessful, so endTransaction rolls back every row. The table has already
        // been dropped and recreated outside the transaction, so a failed reload leaves
        // rate_session empty.
        db.beginTransaction();
        try {
            for (CurrentRating rating : saveMyRatings) {
                statement.clearBindings();

                // SQLiteStatement.bindString throws IllegalArgumentException on a null value. A
                // rating with a null speaker, content, comment or did-not-attend field therefore
                // aborts the whole reload. The talk id is bound as text and stored in an INTEGER
                // PRIMARY KEY column, which SQLite converts back to an integer.
                statement.bindString(1, String.valueOf(rating.getTalkId()));
                statement.bindString(2, rating.getRatingSpeaker());
                statement.bindString(3, rating.getRatingContent());
                statement.bindString(4, rating.getComment());
                statement.bindString(5, rating.didNotAttend());

                // Two ratings with the same talk id break the primary key on the second execute.
                // That fails the whole batch the same way a null does.
                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert RatedSession Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert RatedSession Failed.");
            // Log.d throws on a null message, and some exceptions carry no message. This line can
            // itself throw from inside the catch.
            Log.d("EDTA", e.getMessage());
            return;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInRatedSession(int talk_id){

        // The int is concatenated straight into the SQL. This works only because talk_id is an int
        // and cannot carry quotes.
        String query = "SELECT * FROM rate_session WHERE talk_id = "+ talk_id;

        Cursor cursor = db.rawQuery(query, null);

        // This only tests whether at least one row exists. The cursor is closed on both paths, and
        // db stays open.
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

        ContentValues con = new ContentValues();
        con.put("rating_speaker",       speaker);
        con.put("rating_content",       content);
        con.put("comment",              comment);
        con.put("did_not_attend",       didnt);

        // Returns true when at least one row matched talkId. If there is no rating row for the
        // talk, nothing is updated and the result is false. addToRatedPresentation has to create
        // the row first.
        long i = db.update("rate_session", con, "talk_id="+talkId, null);

        return i > 0;
    }

    /**
     * Add to rate_session
     */
    public boolean addToRatedPresentation(int talk_id){

        ContentValues rated = new ContentValues();

        rated.put("talk_id",        talk_id);

        // Only talk_id is set, so the rating columns start as NULL. Inserting a talk_id that is
        // already present fails, and insert returns -1.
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

        // Distinct, grouped by talk_id and ordered ascending. Even if duplicates existed, each
        // talk would appear at most once.
        Cursor c = db.query(true, "rate_session", columns, null, null, "talk_id", null, "talk_id ASC", null);

        // An empty table gives an empty list. The cursor is never closed here, but the database
        // is.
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

        // Grouping by talk_id gives one row per talk. Which order_id comes back for a talk that
        // has several rows is up to SQLite. The newest order appears first.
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
        String query = "SELECT * FROM current_orders";
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            // The result is decided by getCount. The earlier moveToFirst call does not affect it.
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
        // Deletes every row for this talk, not just one order. Closes the database afterwards.
        String deleteQuery = "DELETE FROM current_orders WHERE talk_id = "+talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInCurrentOrders(int talk_id){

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
        // Leaves db open, unlike the add and remove methods.
        db.delete("current_orders", null, null);
    }
    /**
     * Selects current sessions
     * */
    public ArrayList<Sessions> getCurrentSessions(){
        ArrayList<Sessions> currentSessions = new ArrayList<>();
        // The format matches the yyyy-MM-dd HH:mm:ss text stored in start_time and end_time. That
        // is why plain string comparison orders the times correctly. The device's default time
        // zone is used. For example, 2015-05-29 10:30:00 falls strictly between a start of
        // 10:00:00 and an end of 11:00:00. A session is not counted at its exact start or end
        // second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String currentDate = sdf.format(date);

        // Types 0 and 1 only. Poster sessions, which are type 2, are left out.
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
                // The chair field is filled from the keywords column.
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

        // An implicit join on venue_id drops sessions with no matching venue. Type is not
        // filtered, so every kind of session that is running now is returned.
        String query = "SELECT session_id, sessions.name AS session_name, venues.name AS venue_name FROM sessions, venues " +
                        "WHERE ((start_time < '" + currentDate + "') AND (end_time > '" + currentDate + "')) AND " +
                        "venues.venue_id = sessions.venue_id ORDER BY start_time";

        Log.d("Database", currentDate+query);
        Cursor c = db.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                HashMap<String, String> x = new HashMap<String, String>();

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

        // Grouped by talk_id, with the newest library_order_id first, like getAllCurrentOrders.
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

        ContentValues libraryOrder = new ContentValues();

        // The caller supplies library_order_id rather than SQLite assigning it.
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
        String deleteQuery = "DELETE FROM library_orders WHERE talk_id = "+talk_id;
        db.execSQL(deleteQuery);
        db.close();
    }
    /**
     * @param talk_id --> id of the talk
     */
    public boolean isItInLibraryOrders(int talk_id){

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
        db.delete("library_orders", null, null);
    }
    //RESET
    /**
     * RESET THE WHOLE APP
     * */
    public void resetTheApp(){
        // Empties the listed tables but keeps their schemas. rate_session, sessions, talks and
        // earn_e_points are not touched.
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

                // The webcast code is taken from the material_url column.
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

        // No DISTINCT or grouping here. Every library row is returned, even repeats of the same
        // talk.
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

        db.beginTransaction();
        try {
            // This uses the same all-or-nothing transaction as reloadRateSession. A null title or
            // a duplicate material_id rolls back every row and leaves materials empty.
            for (Materials mat : materials) {
                statement.clearBindings();

                statement.bindString(1, String.valueOf(mat.getMaterial_id()));
                statement.bindString(2, String.valueOf(mat.getType()));
                statement.bindString(3, mat.getTitle());
                statement.bindString(4, String.valueOf(mat.getTalk_id()));

                statement.execute();
            }
            db.setTransactionSuccessful();
            Log.d("EDTA", "DB: Insert Materials Successful.");
        } catch (Exception e) {
            Log.d("EDTA", "DB: Insert Materials Failed.");
            Log.d("EDTA", e.getMessage());
            return;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Add materials
     */
    public boolean addToMaterials(int mat_id, int type, String title, int talk_id){

        ContentValues material = new ContentValues();

        material.put("material_id",     mat_id);
        material.put("type",            type);
        material.put("title",           title);
        material.put("talk_id",         talk_id);

        // material_id is the primary key, so inserting an existing id returns -1, which makes this
        // return false.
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
        ArrayList<Materials> material = new ArrayList<>();

        // All materials for one talk, in no guaranteed order. An empty result gives an empty list.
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
        ArrayList<Sessions> currentSessions = new ArrayList<>();

        // Type is compared as the text '2'. SQLite applies column affinity, so an integer column
        // still matches.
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
                // The shire interest field is read as an int from the material_url column.
                talks.setShire_interest(c.getInt(c.getColumnIndex("material_url")));

                allTalks.add(talks);
            }
            while (c.moveToNext());
        }
        db.close();
        return allTalks;
    }

}
