package com.obderex.ERA_EDTA_2015.Helper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{

    private String filterD1 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD2 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD3 = "strftime('%m.%d.%Y', start_time) = ?";
    private String filterD4 = "strftime('%m.%d.%Y', start_time) = ?";

    private String itemLecture  = " type = 'oral'  AND (link != '' OR link != 'null')";
    private String itemSymposium = " category_id = 9";
    private String itemPoster = " type = 'poster'";

    /**
     * The handle is opened while the instance is being built. Field initializers run after the
     * SQLiteOpenHelper constructor, so the helper is already configured at that point.
     */
    public SQLiteDatabase db = getWritableDatabase();

    /**
     * Adds one argument per enabled day, in the order Day1 to Day4. Each query puts these first
     * because its day clause is the first to use "?" placeholders. The filterD1 to filterD4
     * fragments take them in the same order.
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
     * Returns the distinct category ids that match the current day and time filters. Ids "9" and
     * "0" are left out of the result.
     */
    public ArrayList<FilterItem> getFilterCategories(){

        ArrayList<FilterItem> filterCategories = new ArrayList<>();
        // Placeholders are bound by position. Arguments must be appended in the same order their
        // "?" appears in filterBy: days, then times.
        List<String> selectionArgs = dayFilterArgs();
        String fType = "", filterBy = "", item;

        String type = AppPreferences.getFilterPresentationType();
        String times = AppPreferences.getFilterTimes();
        // The type is reset to empty here. The presentation-type block below therefore never runs,
        // and every later clause treats the type as empty.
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
        // Each clause opens with " WHERE (" when no earlier clause was added, and with " AND ("
        // otherwise. The two conditions have to list exactly the clauses that come before.
        if(AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() || AppPreferences.isFilterDay4()){

            if(!type.equals("")){
                filterBy += " AND (";
            }else{
                filterBy = " WHERE (";
            }

            // Enabled days are joined with OR. Each fragment gets a leading " OR " only when a
            // lower-numbered day is already present. For example, days 2 and 4 give "(d2 OR d4)".
            if(AppPreferences.isFilterDay1()){filterBy += filterD1;}
            if(AppPreferences.isFilterDay2()){filterBy += (AppPreferences.isFilterDay1() ? " OR " : "") + filterD2;}
            if(AppPreferences.isFilterDay3()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() ? " OR " : "") +filterD3 )    ;}
            if(AppPreferences.isFilterDay4()){filterBy += ((AppPreferences.isFilterDay1() || AppPreferences.isFilterDay2() || AppPreferences.isFilterDay3() ?" OR " : "")+filterD4);}
            filterBy += ")";
        }
        // An empty times preference adds no clause. Any other value adds one "?" per entry.
        if(!AppPreferences.getFilterTimes().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4() ){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            // The times are split on commas with surrounding whitespace ignored. For example,
            // "09:00 , 14:30" gives two entries. Each entry is compared with the start time in
            // %H:%M form, so it must be a two-digit hour and minute.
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
                // Categories "9" and "0" are skipped and only logged. They never reach the
                // returned list.
                if(!cursor.getString(cursor.getColumnIndex("category_id")).equals("9") && !cursor.getString(cursor.getColumnIndex("category_id")).equals("0")) {
                    filteredItem.setFilterText(cursor.getString(cursor.getColumnIndex("category_id")));
                    filteredItem.setFilterIsApplied(false);
                    filterCategories.add(filteredItem);
                }else{
                    Log.d("Database", " 9 or 0: "+cursor.getString(cursor.getColumnIndex("category_id")));
                }
            }while (cursor.moveToNext());
        }

        // The shared db field is closed once the cursor has been read through.
        db.close();

        return filterCategories;
    }

    /**
     * Returns the distinct link values for sessions that match the day, time and category filters,
     * in start-time order. Links that are empty or the text "null" are skipped.
     */
    public ArrayList<FilterItem> getFilterCategoryNos(){

        ArrayList<FilterItem> filterSesNos = new ArrayList<>();
        // The argument order must be days, then times, then category ids, to match the clause
        // order below.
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

        if(!AppPreferences.getFilterCategory().equals("")){

            // A WHERE is opened only if no day or time clause was written before this one.
            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            // Category ids are split on single whitespace characters, unlike the comma-separated
            // lists. For example, "3 5" binds "3" and "5".
            List<String> catId = Arrays.asList(AppPreferences.getFilterCategory().split("\\s"));
            for(String i : catId){
                // " OR " follows every id that is not equal to the last one in the list. Only the
                // final id closes the group without a separator.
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
                // The link column can hold the literal text "null" as well as an empty string.
                // Both are dropped here.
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
     * Returns the distinct venue ids that match the day, time, category and session-number
     * filters.
     */
    public ArrayList<FilterItem> getFilterRooms(){

        ArrayList<FilterItem> filterRooms = new ArrayList<>();
        // The argument order must be days, times, categories, then session numbers, following the
        // order the clauses are appended.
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

        // This clause starts the WHERE only when no day, time or category clause came before it.
        if(!AppPreferences.getFilterSessionNo().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3()
                    && !AppPreferences.isFilterDay4() && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }

            // Session numbers are comma-separated and matched against the link column. For
            // example, "A1, A2" gives "(link = ? OR link = ?)".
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
        // The shared db field is closed after the venue rows have been collected.
        db.close();
        return filterRooms;
    }

    /**
     * Returns the distinct session ids that match all of the stored filters: days, times,
     * categories, session numbers and rooms.
     */
    public ArrayList<FilterItem> getFilterSessionIDs(){

        ArrayList<FilterItem> filterSesIDs = new ArrayList<>();
        // The argument order must be days, times, categories, session numbers, then rooms,
        // matching the placeholder order in filterBy.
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

        // The room clause comes last. It opens the WHERE only when every earlier filter is empty
        // or off.
        if(!AppPreferences.getFilterRoom().equals("")){

            if(type.equals("") && !AppPreferences.isFilterDay1() && !AppPreferences.isFilterDay2() && !AppPreferences.isFilterDay3() && !AppPreferences.isFilterDay4()
                    && AppPreferences.getFilterTimes().equals("") && AppPreferences.getFilterCategory().equals("") && AppPreferences.getFilterSessionNo().equals("")){
                filterBy = " WHERE (";
            }else {
                filterBy += " AND (";
            }
            // Rooms are comma-separated venue ids, each bound to its own "venue_id = ?".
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
        // This method closes the cursor rather than the db field, so the handle stays open for
        // later calls on this instance.
        cursor.close();
        return filterSesIDs;
    }

}
