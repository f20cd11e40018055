package com.mapbox.mapboxsdk.tileprovider.tilesource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Mapbox Android SDK's MBTiles tile source: as Mapbox's does, it copies the named
 * MBTiles file out of the app's assets into a file and opens it with SQLite (a missing asset
 * fails), and it reads the file's tile of the lowest zoom for the stand-in MapView to draw; only
 * the members the app and that MapView call.
 */
public class MBTilesLayer {

    private final Bitmap tile;

    public MBTilesLayer(Context context, String assetName) {
        File file = new File(context.getCacheDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        } catch (IOException e) {
            throw new IllegalArgumentException("MBTiles file not found in assets: " + assetName, e);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT tile_data FROM tiles ORDER BY zoom_level LIMIT 1", null)) {
            byte[] png = c.moveToFirst() ? c.getBlob(0) : null;
            tile = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        } finally {
            db.close();
        }
    }

    /** The tile the MapView draws (null when the file has none). */
    public Bitmap getTile() {
        return tile;
    }

}
