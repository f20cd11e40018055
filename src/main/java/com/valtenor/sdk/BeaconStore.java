/*
 * Stores beacons and beacon visits in a local SQLite database and rebuilds them as BCBeacon and
 * BCBeaconVisit objects. Every public method first gets a database from getReadableDb or
 * getWritableDb. When either returns null, writes are skipped and reads give back null or an empty
 * list. Each call runs in one transaction. A beacon save clears the beacon's earlier rows through
 * deleteBeaconRows, then inserts the beacon, its category rows and its custom value rows together.
 * Reads build a beacon from its own row plus nested queries over the category, relation and custom
 * value tables.
 */
package com.valtenor.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Beacon Store */
class BeaconStore {

    /**
     * Set lazily by the database getters from the helper's shared instance, and stays null until
     * the service has a context.
     */
    private ValteNorDatabaseHelper dbHelper;
    /**
     * Read once when the store is constructed, so a later change to the environment setting does
     * not reach this instance.
     */
    private volatile Boolean enabled =
            ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isUseLocalStorage();

    private boolean isEnabled() {
        synchronized (enabled) {
            return enabled;
        }
    }

    /**
     * Returns null when local storage is disabled, or when no helper could be obtained because
     * ValteNorSDKService has no context yet; every caller checks for null before use.
     */
    private SQLiteDatabase getReadableDb() {
        if (isEnabled()) {
            if (dbHelper == null && ValteNorSDKService.getServiceContext() != null) {
                dbHelper = ValteNorDatabaseHelper.getInstance();
            }
            if (dbHelper != null) {
                return dbHelper.getReadableDatabase();
            }
        }
        return null;
    }

    /**
     * Follows the same rules as getReadableDb, but yields the writable database used by the
     * insert, update and delete paths.
     */
    private SQLiteDatabase getWritableDb() {
        if (isEnabled()) {
            if (dbHelper == null && ValteNorSDKService.getServiceContext() != null) {
                dbHelper = ValteNorDatabaseHelper.getInstance();
            }
            if (dbHelper != null) {
                return dbHelper.getWritableDatabase();
            }
        }
        return null;
    }

    public BeaconStore() {}


    //// SAVE / DELETE BEACONS /////////

    /** Save a beacon, replacing any rows already stored for it */
    public final void saveBeacon(BCBeacon beacon) {
        // A null database means storage is off or not ready, and the save is then skipped without
        // error.
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            // The delete and all the inserts share one transaction. If any step throws,
            // setTransactionSuccessful is never reached and endTransaction rolls everything back,
            // so the old rows stay in place.
            db.beginTransaction();
            try {
                // Old rows are removed first so that saving the same beacon again does not leave
                // duplicate beacon, category or relation rows.
                deleteBeaconRows(beacon, db);

                // Add beacon row
                ContentValues value = new ContentValues();
                value.put("beaconID", beacon.getBeaconID());
                value.put("bluetoothAddress", beacon.getBluetoothAddress());
                value.put("iBeaconKey", beacon.getIBeaconKey());
                value.put("major", beacon.getMajor());
                value.put("minor", beacon.getMinor());
                value.put("proximityUUIDString", beacon.getProximityUUIDString());
                value.put("siteID", beacon.getSiteID());
                value.put("siteName", beacon.getSiteName());
                value.put("name", beacon.getName());
                value.put("serialNumber", beacon.getSerialNumber());

                // Without a map point the three map columns are left out of the insert, so
                // queryBeacon later restores no map point for this beacon.
                if (beacon.getMapPoint() != null) {
                    value.put("mapID", beacon.getMapPoint().getMapID());
                    value.put("mapPointX", beacon.getMapPoint().getPoint().getX());
                    value.put("mapPointY", beacon.getMapPoint().getPoint().getY());
                }

                db.insert("BCBeacon", null, value);

                // add categories
                for (BCCategory cat : beacon.getCategories()) {
                    // Each category insert also rewrites that category's custom values and its
                    // relation rows.
                    insertCategory(beacon.getBeaconID(), cat, db);
                }

                // add custom values
                for (BCCustomValue val : beacon.getCustomValues()) {
                    // Stores the value row first, replacing any row with the same ID, then links
                    // the value to this beacon in the relation table.
                    insertCustomValue(val, db);

                    // Add relation
                    String beaconID = beacon.getBeaconID();
                    ContentValues cv = new ContentValues();
                    cv.put("beaconID", beaconID);
                    cv.put("customValueID", val.getCustomValueID());
                    db.insert("BCCustomValueBeacon", null, cv);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Delete a beacon and its related rows */
    public final void deleteBeacon(BCBeacon beacon) {
        // Only getBeaconID of the argument is used, since deleteBeaconRows finds everything else
        // through that ID.
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.beginTransaction();
            try {
                deleteBeaconRows(beacon, db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Find a BCBeacon by iBeacon Key */
    public final BCBeacon findBeaconByIBeaconKey(String iBeaconKey) {
        // Returns null when storage is unavailable or no row matches; when several rows share the
        // key, only the first one the cursor yields is returned.
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }
        BCBeacon beacon = null;
        // The transaction groups the beacon query with its nested category and custom value
        // queries.
        db.beginTransaction();
        try {
            beacon = queryBeacon("iBeaconKey = ?", new String[] {iBeaconKey}, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return beacon;
    }

    /** Find a BCBeacon by bluetoothAddress */
    public final BCBeacon findBeaconByBluetoothAddress(String bluetoothAddress) {
        // Same lookup as findBeaconByIBeaconKey, but matched on the bluetoothAddress column.
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }
        BCBeacon beacon = null;
        db.beginTransaction();
        try {
            beacon = queryBeacon("bluetoothAddress = ?", new String[] {bluetoothAddress}, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return beacon;
    }

    //// BEACON VISITS ////

    /** Save a beacon visit to the database */
    public final void saveBeaconVisit(BCBeaconVisit vis) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.beginTransaction();
            try {
                // upsertBeaconVisit looks up the visit's ID first to choose between an insert and
                // an update.
                upsertBeaconVisit(db, vis);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores the visits in list order within a single transaction, so an exception part way
     * through leaves none of them written; an empty list commits nothing.
     */
    public final void saveBeaconVisits(List<BCBeaconVisit> visits) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.beginTransaction();
            try {
                for (BCBeaconVisit visit : visits) {
                    upsertBeaconVisit(db, visit);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Delete all beacon visits before d */
    public final void deleteBeaconVisitsBefore(Date d) {
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            // beganAt is stored as epoch milliseconds, so d is compared in the same unit. For
            // example, new Date(5000) removes visits whose beganAt is below 5000. Rows with a NULL
            // beganAt never match the comparison.
            db.delete("BCBeaconVisit", "beganAt < ?",
                    new String[] {String.valueOf(d.getTime())} );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Query the beacon visits table for visits matching a selection */
    public final List<BCBeaconVisit> getBeaconVisits(String selection, String[] selectionArgs) {
        // selection and selectionArgs are passed straight to the query, so a null selection
        // returns every stored visit.
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            // Unavailable storage yields an empty list rather than null.
            return new ArrayList<BCBeaconVisit>();
        }
        List<BCBeaconVisit> visits = null;
        db.beginTransaction();
        try {
            visits = queryBeaconVisits(selection, selectionArgs, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Null if the query produced no cursor; otherwise a list, which is empty when nothing
        // matched.
        return visits;
    }

    //// DATABASE UTILS /////

    /** Query the first beacon matching a where clause from the local beacon table */
    private BCBeacon queryBeacon(String where, String[] whereVals, SQLiteDatabase db) {

        String table = "BCBeacon";
        // The cursor indexes used below follow each name's position in this array, so any added
        // column must go at the end or the indexes must be updated.
        String[] columns = { "beaconID", "bluetoothAddress", "iBeaconKey", "major", "minor",
                "proximityUUIDString", "siteID", "siteName", "name", "serialNumber", "mapID", "mapPointX", "mapPointY" };

        // build the query'
        Cursor cursor = db.query(table, columns, where, whereVals,
                null, null, null);
        if (cursor == null) {
            return null;
        }
        // moveToFirst fails on an empty result, so the cursor is closed and null is returned.
        if (!cursor.moveToFirst()) {
            // none found
            cursor.close();
            return null;
        }

        BCBeacon beac = new BCBeacon();
        beac.setBeaconID(cursor.getString(0));
        beac.setBluetoothAddress(cursor.getString(1));

        // Major and minor are set only when a value is stored; otherwise BCBeacon keeps its own
        // default.
        if (!cursor.isNull(3)) {
            beac.setMajor(cursor.getInt(3));
        }
        if (!cursor.isNull(4)) {
            beac.setMinor(cursor.getInt(4));
        }
        beac.setProximityUUIDString(cursor.getString(5));
        beac.setSiteID(cursor.getString(6));
        beac.setSiteName(cursor.getString(7));
        beac.setName(cursor.getString(8));
        beac.setSerialNumber(cursor.getString(9));

        // Set map coordinate if not null
        if (!cursor.isNull(10) && !cursor.isNull(11) && !cursor.isNull(12)) {
            // A map point is built only when the map ID and both coordinates are present, so a
            // partly filled set restores no map point at all.
            BCPoint point = new BCPoint();
            point.setX(cursor.getDouble(11));
            point.setY(cursor.getDouble(12));
            BCMapPoint mapPoint = new BCMapPoint();
            mapPoint.setMapID(cursor.getString(10));
            mapPoint.setPoint(point);
            beac.setMapPoint(mapPoint);
        }
        // Every beacon built here carries the restored sync status.
        beac.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_RESTORED);

        // close the database cursor
        cursor.close();

        // Categories
        List<BCCategory> categories = queryCategories(beac.getBeaconID(), db);
        // The setters take arrays, so the lists are converted; an empty query gives an empty
        // array, not null.
        beac.setCategories(
                categories.toArray(new BCCategory[categories.size()]));

        // Custom Values
        List<BCCustomValue> customValues = queryCustomValues(beac.getBeaconID(), db);
        beac.setCustomValues(
                customValues.toArray(new BCCustomValue[customValues.size()]));
        return beac;
    }

    /** Query a list of BCBeaconVisits in the database by where clause */
    private List<BCBeaconVisit> queryBeaconVisits(String where, String[] whereArgs, SQLiteDatabase db) {
        // An empty result leaves the list empty: with no rows, moveToFirst fails and isAfterLast
        // is already true, so the loop body never runs.
        List<BCBeaconVisit> visits = new ArrayList<BCBeaconVisit>();
        String table = "BCBeaconVisit";
        String[] columns = {"beaconVisitID", "SDKVersion", "firmwareVersion", "proximityUUIDString",
                "bluetoothAddress", "major", "minor", "serialNumber",
                "siteID", "deviceUUID", "sessionUUID", "beganAt", "rssiWhenVisitBegan", "endedAt",
                "rssiWhenVisitEnded", "batteryLevel", "latitude", "longitude", "deviceWasClosestAt",
                "cDist", "rssiWhenDeviceWasClosest", "enteredCProxAt", "rssiWhenCProxEntered",
                "exitedCProxAt", "rssiWhenCProxExited", "cProxID", "verificationStatusID",
                "lastRangedAt", "lastPostedAt", "beganInBackground", "endedInBackground", "version", "beaconModeID",
                "currentlyVisiting"};

        // query
        Cursor cursor = db.query(table, columns, where, whereArgs, null, null, null);
        if (cursor == null) {
            // Unlike the other query helpers, a missing cursor gives null here rather than an
            // empty list.
            return null;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // readBeaconVisit reads columns by index, which must match the columns array above.
            BCBeaconVisit vis = readBeaconVisit(cursor);
            visits.add(vis);
            cursor.moveToNext();
        }
        cursor.close();
        return visits;
    }

    /** Query a list of BCCategory objects for a specific beacon. */
    private List<BCCategory> queryCategories(String beaconID, SQLiteDatabase db) {
        List<BCCategory> categories = new ArrayList<BCCategory>();
        String table = "BCBeaconCategory";
        String[] columns = { "beaconID", "categoryID", "name" };

        // build the query
        String where = "beaconID = ?";
        String[] args = { beaconID };

        // query
        Cursor cursor = db.query(table, columns, where, args, null, null, null);
        if (cursor == null) {
            return categories;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BCCategory cat = new BCCategory();
            // Index 0 (beaconID) is not copied; the category keeps only its ID and name.
            cat.setCategoryID(cursor.getString(1));
            cat.setName(cursor.getString(2));
            categories.add(cat);

            // set custom values as well
            List<BCCustomValue> vals = queryCustomValuesForCategory(cat.getCategoryID(), db);
            // Each category row triggers its own custom value query, plus one lookup per value. A
            // beacon with 3 categories of 2 values each therefore costs 3 relation queries and 6
            // value queries.
            cat.setCustomValues(vals.toArray(new BCCustomValue[vals.size()]));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /** Query a list of custom values for a categoryID stored in the Database */
    private List<BCCustomValue> queryCustomValuesForCategory(String categoryID, SQLiteDatabase db) {
        List<BCCustomValue> customValues = new ArrayList<BCCustomValue>();
        String table = "BCCustomValueCategory";
        String[] columns = { "customValueID", "categoryID" };

        // build the query
        String where = "categoryID = ?";
        String[] args = { categoryID };

        // query
        Cursor cursor = db.query(table, columns, where, args, null, null, null);
        if (cursor == null) {
            return customValues;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // query each custom value, one by one
            BCCustomValue val = queryCustomValue(cursor.getString(0), db);
            // Relation rows whose custom value row no longer exists are skipped instead of adding
            // null.
            if (val != null) {
                customValues.add(val);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return customValues;
    }

    /** Query a list of custom values associated with a beaconID in the CustomValueBeacon table */
    private List<BCCustomValue> queryCustomValues(String beaconID, SQLiteDatabase db) {
        // Same pattern as queryCustomValuesForCategory, but reads the beacon-to-value relation
        // table.
        List<BCCustomValue> customValues = new ArrayList<BCCustomValue>();
        String table = "BCCustomValueBeacon";
        String[] columns = { "customValueID", "beaconID" };

        // build the query
        String where = "beaconID = ?";
        String[] args = { beaconID };

        // query
        Cursor cursor = db.query(table, columns, where, args, null, null, null);
        if (cursor == null) {
            return customValues;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // query each custom value, one by one
            BCCustomValue val = queryCustomValue(cursor.getString(0), db);
            if (val != null) {
                customValues.add(val);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return customValues;
    }

    /** Query the details of a specific custom value from the local custom values table */
    private static BCCustomValue queryCustomValue(String customValueID, SQLiteDatabase db) {
        // query for the custom value
        String table = "BCCustomValue";
        String[] columns = { "customValueID", "key", "value" };

        String where = "customValueID = ?";
        String[] args = {customValueID};

        // Only the first matching row is used. The cursor is closed on both the found and the
        // not-found path.
        Cursor ccursor = db.query(table, columns, where, args, null, null, null);

        // return a custom value if we have it
        if (ccursor != null && ccursor.moveToFirst()) {
            BCCustomValue val = new BCCustomValue();
            val.setCustomValueID(ccursor.getString(0));
            val.setKey(ccursor.getString(1));
            val.setValue(ccursor.getString(2));
            ccursor.close();  // close the database cursor
            return val;
        }
        if (ccursor != null) {
            ccursor.close();
        }
        return null;
    }


    //// SYNC METHODS ///////////////////////////////////////////
    private void insertCategory(String beaconID, BCCategory cat, SQLiteDatabase db) {
        // add category relation
        ContentValues crow = new ContentValues();
        // This row links the category to one beacon; the same category ID can appear in rows for
        // several beacons.
        crow.put("beaconID", beaconID);
        crow.put("categoryID", cat.getCategoryID());
        crow.put("name", cat.getName());
        db.insert("BCBeaconCategory", null, crow);

        // add custom values for the category; another beacon of this category may have stored
        // them already, so its earlier relation rows are replaced rather than added again
        db.delete("BCCustomValueCategory", "categoryID = ?", new String[]{cat.getCategoryID()});
        // The relation rows are rebuilt from the category's current values. Saving one beacon
        // therefore also refreshes the values that other beacons sharing the category will read
        // back.
        for (BCCustomValue val : cat.getCustomValues()) {
            insertCustomValue(val, db);

            // Add cat->customVal relation
            String catID = cat.getCategoryID();
            ContentValues crow1 = new ContentValues();
            crow1.put("categoryID", catID);
            crow1.put("customValueID", val.getCustomValueID());
            db.insert("BCCustomValueCategory", null, crow1);
        }
    }

    /**
     * Replaces any earlier row with the same customValueID: the delete step of a save only removes
     * values reached through the saved beacon's own categories, and a value may have been stored
     * through another beacon.
     */
    private static void insertCustomValue(BCCustomValue val, SQLiteDatabase db) {
        db.delete("BCCustomValue", "customValueID = ?", new String[]{val.getCustomValueID()});
        // Add custom value row.
        ContentValues value = new ContentValues();
        value.put("customValueID", val.getCustomValueID());
        value.put("key", val.getKey());
        value.put("value", val.getValue());
        db.insert("BCCustomValue", null, value);
    }



    //// BEACON VISIT HELPERS ////////////////////////////////

    /**  Save a BCBeaconVisit object to the database item */
    private void upsertBeaconVisit(SQLiteDatabase db, BCBeaconVisit visit) {
        // get the existing beacon visit if there is one saved
        String[] args = { visit.getBeaconVisitID() };
        // All columns are read so the row can be parsed by readBeaconVisit, but only whether a row
        // exists decides between insert and update.
        Cursor cursor = db.query("BCBeaconVisit", new String[] { "beaconVisitID", "SDKVersion", "firmwareVersion", "proximityUUIDString",
                        "bluetoothAddress", "major", "minor", "serialNumber",
                        "siteID", "deviceUUID", "sessionUUID", "beganAt", "rssiWhenVisitBegan", "endedAt",
                        "rssiWhenVisitEnded", "batteryLevel", "latitude", "longitude", "deviceWasClosestAt",
                        "cDist", "rssiWhenDeviceWasClosest", "enteredCProxAt", "rssiWhenCProxEntered",
                        "exitedCProxAt", "rssiWhenCProxExited", "cProxID", "verificationStatusID",
                        "lastRangedAt", "lastPostedAt", "beganInBackground", "endedInBackground", "version", "beaconModeID",
                        "currentlyVisiting"}, "beaconVisitID = ?", args, null, null, null );

        BCBeaconVisit existing = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                existing = readBeaconVisit(cursor);
            }
            cursor.close();
        }

        // insert or update
        if (existing == null) {
            // Both branches write the complete ContentValues, so an update overwrites every
            // column, including setting endedAt to NULL when the visit has no end time.
            db.insert("BCBeaconVisit", null, toContentValues(visit));
        } else {
            db.update("BCBeaconVisit", toContentValues(visit), "beaconVisitID = ?",
                    new String[] { visit.getBeaconVisitID() } );
        }
    }

    /**
     * Converts a visit to column values. Dates become epoch milliseconds from getTime, and
     * nullable dates are written as NULL. beganAt and lastRangedAt have no null check, so a visit
     * must have both set before it is saved. The background flags are stored as 1 or 0 to match
     * readBeaconVisit's check for 1.
     */
    private static ContentValues toContentValues(BCBeaconVisit v) {
        ContentValues values = new ContentValues();
        values.put("beaconVisitID", v.getBeaconVisitID());
        values.put("SDKVersion", v.getSDKVersion());
        values.put("firmwareVersion", v.getFirmwareVersion());
        values.put("proximityUUIDString", v.getProximityUUIDString());
        values.put("bluetoothAddress", v.getBluetoothAddress());
        values.put("major", v.getMajor());
        values.put("minor", v.getMinor());
        values.put("serialNumber", v.getSerialNumber());
        values.put("siteID", v.getSiteID());
        values.put("deviceUUID", v.getDeviceUUID());
        values.put("sessionUUID", v.getSessionUUID());
        values.put("beganAt", v.getBeganAt().getTime());
        values.put("rssiWhenVisitBegan", v.getRSSIWhenVisitBegan());
        if (v.getEndedAt() == null) {
            values.putNull("endedAt");
        } else {
            values.put("endedAt", v.getEndedAt().getTime());
        }
        values.put("rssiWhenVisitEnded", v.getRSSIWhenVisitEnded());
        values.put("batteryLevel", v.getBatteryLevel());
        values.put("latitude", v.getLatitude());
        values.put("longitude", v.getLongitude());
        if (v.getDeviceWasClosestAt() == null) {
            values.putNull("deviceWasClosestAt");
        } else {
            values.put("deviceWasClosestAt", v.getDeviceWasClosestAt().getTime());
        }
        values.put("cDist", v.getCDist());
        values.put("rssiWhenDeviceWasClosest", v.getRSSIWhenDeviceWasClosest());
        if (v.getEnteredCProxAt() == null) {
            values.putNull("enteredCProxAt");
        } else {
            values.put("enteredCProxAt", v.getEnteredCProxAt().getTime());
        }
        values.put("rssiWhenCProxEntered", v.getRSSIWhenCProxEntered());
        if (v.getExitedCProxAt() == null) {
            values.putNull("exitedCProxAt");
        } else {
            values.put("exitedCProxAt", v.getExitedCProxAt().getTime());
        }
        values.put("rssiWhenCProxExited", v.getRSSIWhenCProxExited());
        values.put("cProxID", v.getCProxID());
        values.put("verificationStatusID", v.getVerificationStatusID());
        values.put("lastRangedAt", v.getLastRangedAt().getTime());
        if (v.getLastPostedAt() == null) {
            values.putNull("lastPostedAt");
        } else {
            values.put("lastPostedAt", v.getLastPostedAt().getTime());
        }
        values.put("beganInBackground", v.getBeganInBackground() ? 1 : 0);
        values.put("endedInBackground", v.getEndedInBackground() ? 1 : 0);
        values.put("version", v.getVersion());
        values.put("beaconModeID", v.getBeaconModeID());
        // Written as a Boolean; readBeaconVisit reads it back as an integer and treats 1 as true.
        values.put("currentlyVisiting", v.isCurrentlyVisiting());
        return values;
    }

    /**
     * Must run before the beacon is re-inserted. It reads the category list, and each category's
     * custom values, from the tables it is about to clear, so the queries come before the deletes.
     * Values reached through categories are deleted outright, while direct beacon links lose only
     * their relation rows.
     */
    private void deleteBeaconRows(BCBeacon beacon, SQLiteDatabase db) {
        String beaconID = beacon.getBeaconID();
        // Remove associated categories and custom values
        List<BCCategory> categories = queryCategories(beaconID, db);
        for (BCCategory cat : categories) {
            // Remove the custom value:
            List<BCCustomValue> customVals = queryCustomValuesForCategory(cat.getCategoryID(), db);
            for (BCCustomValue val : customVals) {
                // delete the custom value
                db.delete("BCCustomValue", "customValueID = ?", new String[]{val.getCustomValueID()});
            }

            // delete category customvalue relations
            db.delete("BCCustomValueCategory", "categoryID = ?", new String[]{cat.getCategoryID()});
        }
        // Category rows are deleted only after the loop, because the loop's list was read from
        // them.
        db.delete("BCBeaconCategory", "beaconID = ?", new String[]{beaconID});
        db.delete("BCCustomValueBeacon", " beaconID = ?", new String[]{beacon.getBeaconID()});

        // Delete the beacon row
        db.delete("BCBeacon", "beaconID = ?", new String[]{beacon.getBeaconID()});
    }

    /**
     * Reads a visit from the cursor's current row by index, so the index order must match the
     * column arrays in queryBeaconVisits and upsertBeaconVisit. NULL columns are skipped, leaving
     * the visit's defaults in place. A stored 1 becomes true for the flag columns; for example, a
     * beganInBackground of 0 gives false.
     */
    private static BCBeaconVisit readBeaconVisit(Cursor cursor) {
        BCBeaconVisit beaconVisit = new BCBeaconVisit();
        beaconVisit.setBeaconVisitID(cursor.getString(0));
        beaconVisit.setSDKVersion(cursor.getString(1));
        beaconVisit.setFirmwareVersion(cursor.getString(2));
        beaconVisit.setProximityUUIDString(cursor.getString(3));
        beaconVisit.setBluetoothAddress(cursor.getString(4));
        if (!cursor.isNull(5)) {
            beaconVisit.setMajor(cursor.getInt(5));
        }
        if (!cursor.isNull(6)) {
            beaconVisit.setMinor(cursor.getInt(6));
        }
        beaconVisit.setSerialNumber(cursor.getString(7));
        beaconVisit.setSiteID(cursor.getString(8));
        beaconVisit.setDeviceUUID(cursor.getString(9));
        beaconVisit.setSessionUUID(cursor.getString(10));
        if (!cursor.isNull(11)) {
            // Timestamps are epoch milliseconds, as written by toContentValues.
            beaconVisit.setBeganAt(new Date(cursor.getLong(11)));
        }
        if (!cursor.isNull(12)) {
            beaconVisit.setRSSIWhenVisitBegan(cursor.getInt(12));
        }
        if (!cursor.isNull(13)) {
            beaconVisit.setEndedAt(new Date(cursor.getLong(13)));
        }
        if (!cursor.isNull(14)) {
            beaconVisit.setRSSIWhenVisitEnded(cursor.getInt(14));
        }
        if (!cursor.isNull(15)) {
            beaconVisit.setBatteryLevel(cursor.getInt(15));
        }
        if (!cursor.isNull(16)) {
            beaconVisit.setLatitude(cursor.getDouble(16));
        }
        if (!cursor.isNull(17)) {
            beaconVisit.setLongitude(cursor.getDouble(17));
        }
        if (!cursor.isNull(18)) {
            beaconVisit.setDeviceWasClosestAt(new Date(cursor.getLong(18)));
        }
        if (!cursor.isNull(19)) {
            beaconVisit.setCDist(cursor.getDouble(19));
        }
        if (!cursor.isNull(20)) {
            beaconVisit.setRSSIWhenDeviceWasClosest(cursor.getInt(20));
        }
        if (!cursor.isNull(21)) {
            beaconVisit.setEnteredCProxAt(new Date(cursor.getLong(21)));
        }
        if (!cursor.isNull(22)) {
            beaconVisit.setRSSIWhenCProxEntered(cursor.getInt( 22));
        }
        if (!cursor.isNull(23)) {
            beaconVisit.setExitedCProxAt(new Date(cursor.getLong(23)));
        }
        if (!cursor.isNull(24)) {
            beaconVisit.setRSSIWhenCProxExited(cursor.getInt(24));
        }
        if (!cursor.isNull(25)) {
            beaconVisit.setCProxID(cursor.getInt(25));
        }
        if (!cursor.isNull(26)) {
            beaconVisit.setVerificationStatusID(cursor.getInt(26));
        }
        if (!cursor.isNull(27)) {
            beaconVisit.setLastRangedAt(new Date(cursor.getLong(27)));
        }
        if (!cursor.isNull(28)) {
            beaconVisit.setLastPostedAt(new Date(cursor.getLong(28)));
        }
        if (!cursor.isNull(29)) {
            beaconVisit.setBeganInBackground(cursor.getInt(29) == 1);
        }
        if (!cursor.isNull(30)) {
            beaconVisit.setEndedInBackground(cursor.getInt(30) == 1);
        }
        beaconVisit.setVersion(cursor.getString(31));
        if (!cursor.isNull(32)) {
            beaconVisit.setBeaconModeID(cursor.getInt(32));
        }
        if (!cursor.isNull(33)) {
            beaconVisit.setIsCurrentlyVisiting(cursor.getInt(33) == 1);
        }
        return beaconVisit;
    }
}
