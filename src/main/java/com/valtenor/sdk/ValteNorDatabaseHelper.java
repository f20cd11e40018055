/*
 * Opens the SDK's SQLite database through a lazily created single instance and sets up its six
 * tables. The file name is the service package name with the suffix when a service context exists,
 * else the bare suffix. At schema version 10, first creation builds the tables, and an upgrade
 * drops and rebuilds them, so stored rows are lost.
 */
package com.valtenor.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ValteNorDatabaseHelper
    extends SQLiteOpenHelper

{
    private static ValteNorDatabaseHelper instance;

    /**
     * The first call fixes the context; it must come after the service context is available, or
     * the instance is built without one.
     */
    public static ValteNorDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new ValteNorDatabaseHelper(ValteNorSDKService.getServiceContext());
        }
        return instance;
    }

    private ValteNorDatabaseHelper(Context context) {
    // Raising the version number 10 makes Android call onUpgrade on existing databases.
    super(context,
            ValteNorSDKService.getServiceContext() != null
                    ? String.format("%s.%s",
                            ValteNorSDKService.getServiceContext().getPackageName(),
                            "valtenor.SQLite.db")
                    : "valtenor.SQLite.db",

            null, 10);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

    @Override
    public final void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {

        db.beginTransaction();
    try {

        db.execSQL("DROP TABLE IF EXISTS BCBeacon;");
        db.execSQL("DROP TABLE IF EXISTS BCBeaconCategory;");
        db.execSQL("DROP TABLE IF EXISTS BCBeaconVisit;");
        db.execSQL("DROP TABLE IF EXISTS BCCustomValue;");
        db.execSQL("DROP TABLE IF EXISTS BCCustomValueBeacon;");
        db.execSQL("DROP TABLE IF EXISTS BCCustomValueCategory;");

        db.setTransactionSuccessful();
    } finally {

        db.endTransaction();
    }
    createTables(db);
  }

    /**
     * The statements have no IF NOT EXISTS, so they run only on an empty schema; if any one
     * throws, the transaction is not marked successful and endTransaction rolls all six back.
     */
    private void createTables(SQLiteDatabase db) {


    db.beginTransaction();
    try {

        // No keys or constraints are declared, so duplicate rows are accepted in every table.
        db.execSQL("CREATE TABLE BCBeacon ( beaconID TEXT, bluetoothAddress TEXT, iBeaconKey TEXT, major INTEGER, minor INTEGER, proximityUUIDString TEXT, siteID TEXT, siteName TEXT, name TEXT, serialNumber TEXT, mapID TEXT, mapPointX REAL, mapPointY REAL );");
        db.execSQL("CREATE TABLE BCBeaconCategory ( beaconID TEXT, categoryID TEXT, name TEXT );");
        // Times and flags are stored as INTEGER columns, and distances, battery level and
        // coordinates as REAL.
        db.execSQL("CREATE TABLE BCBeaconVisit ( beaconVisitID TEXT, SDKVersion TEXT, firmwareVersion TEXT, proximityUUIDString TEXT, bluetoothAddress TEXT, major INTEGER, minor INTEGER, serialNumber TEXT, siteID TEXT, deviceUUID TEXT, sessionUUID TEXT, beganAt INTEGER, rssiWhenVisitBegan INTEGER, endedAt INTEGER, rssiWhenVisitEnded INTEGER, batteryLevel REAL, latitude REAL, longitude REAL, deviceWasClosestAt INTEGER, cDist REAL, rssiWhenDeviceWasClosest INTEGER, enteredCProxAt INTEGER, rssiWhenCProxEntered INTEGER, exitedCProxAt INTEGER, rssiWhenCProxExited INTEGER, cProxID INTEGER, verificationStatusID INTEGER, lastRangedAt INTEGER, lastPostedAt INTEGER, beganInBackground INTEGER, endedInBackground INTEGER, version INTEGER, beaconModeID INTEGER, currentlyVisiting INTEGER );");
        db.execSQL("CREATE TABLE BCCustomValue ( customValueID TEXT, key TEXT, value TEXT );");
        db.execSQL("CREATE TABLE BCCustomValueBeacon ( customValueID TEXT, beaconID TEXT );");
        db.execSQL("CREATE TABLE BCCustomValueCategory ( customValueID TEXT, categoryID TEXT );");

        db.setTransactionSuccessful();
    } finally {

        db.endTransaction();
    }
  }
}
