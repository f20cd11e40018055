package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;

/**
 * Stand-in for the Mapbox Android SDK's map view (a tile renderer no registry serves in a form
 * that runs here). It keeps the zoom, tile source and scroll limit the app sets and draws the
 * tile source's tile scaled over its whole area (no zoom or scroll); only the members the app calls.
 */
public class MapView extends FrameLayout {

    private float minZoomLevel = 0;
    private float zoom = 0;
    private MBTilesLayer tileSource;
    private BoundingBox scrollableAreaLimit;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinZoomLevel(float minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
        if (zoom < minZoomLevel) {
            zoom = minZoomLevel;
        }
    }

    /** Sets the zoom, never below the minimum zoom level. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(zoom, minZoomLevel);
        invalidate();
    }

    public void setTileSource(MBTilesLayer tileSource) {
        this.tileSource = tileSource;
        invalidate();
    }

    public void setScrollableAreaLimit(BoundingBox scrollableAreaLimit) {
        this.scrollableAreaLimit = scrollableAreaLimit;
    }

    /** The current source's tile over the whole view, under any children. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (tileSource != null && tileSource.getTile() != null) {
            canvas.drawBitmap(tileSource.getTile(), null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        super.dispatchDraw(canvas);
    }

}
