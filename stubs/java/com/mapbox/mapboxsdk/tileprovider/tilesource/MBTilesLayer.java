package com.mapbox.mapboxsdk.tileprovider.tilesource;

import android.content.Context;

/**
 * Stand-in for the Mapbox Android SDK's MBTiles tile source: it names the MBTiles file in the
 * app's assets that the stand-in MapView would draw; only the members the app calls.
 */
public class MBTilesLayer {

    private final String assetName;

    public MBTilesLayer(Context context, String assetName) {
        this.assetName = assetName;
    }

}
