/*
 * Shows an image that can be pinch-zoomed and dragged. The view draws through one Matrix. fitImage
 * sets it to the fitted, centred image. The scale listener and onTouchEvent add zoom and drag
 * steps to it, and keepInside then shifts it back within bounds. The scale field measures zoom
 * relative to the fitted size, so resetZoom puts it back to 1 together with a refit whenever the
 * size or the image changes.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for floor plans: the image is fitted to the view, then zoomed with a pinch (1x to
 * 4x) and dragged with one finger, never past its edges. resetZoom() returns to the fitted view.
 */
public class TouchImageView extends ImageView {

    /**
     * The limits of the scale field; 1 is the fitted size, so the image cannot be shrunk below it.
     */
    static final float MIN_SCALE = 1f;
    static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the product, then rescales the factor to the step actually allowed: at
                // scale 3.5 with factor 1.5, 5.25 is clamped to 4 and the factor becomes 4 / 3.5 ≈
                // 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                // Scaling around the focus point keeps the spot between the fingers still on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    /** Back to the unzoomed image, fitted and centred in the view. */
    public void resetZoom() {
        scale = 1f;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size refits the image and drops any zoom and drag.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by ImageView's constructor (android:src), before this class's fields are set.
        if (matrix != null)
            resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is up to date for the MOVE check
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch. last is updated on every MOVE, so a
                // drag that begins after a pinch starts from the current finger position without a
                // jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, last moves to the remaining finger, so the next
                // drag does not jump by the distance between the fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
        }
        // Claims every event, including DOWN, so the rest of each gesture is delivered here.
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        matrix.reset();
        // Without a drawable, with a non-positive intrinsic size, or before layout gives the view
        // a size, the matrix stays reset to identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fits the whole image: for a 1000x500 view and a 2000x2000 image, fit = min(0.5,
            // 0.25) = 0.25, giving 500x500, which is then shifted by (250, 0) to centre it.
            float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            matrix.postScale(fit, fit);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f,
                    (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(matrix);
    }

    /** Moves the image back so that no gap opens on a side where it is larger than the view. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            // The sizes on screen include both the fit and the zoom, since they are read from the
            // current matrix.
            float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
            float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
            matrix.postTranslate(fix(v[Matrix.MTRANS_X], getWidth(), w), fix(v[Matrix.MTRANS_Y], getHeight(), h));
        }
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift that brings trans into range. Content of 2000 in a view of 1000 allows
     * -1000..0, so trans 100 returns -100. Content of 600 in a view of 1000 must sit at 200, so
     * trans 150 returns 50.
     */
    private static float fix(float trans, float viewSize, float contentSize) {
        float min, max;
        if (contentSize <= viewSize) {
            min = max = (viewSize - contentSize) / 2f;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (trans < min) return min - trans;
        if (trans > max) return max - trans;
        return 0;
    }
}
