/*
 * Lets a single child be wider and taller than the view, and scrolls it by drag and by fling.
 * Measurement gives the child unlimited space. maxScrollX/maxScrollY turn the gap between the
 * child's size and the padded view size into scroll limits, and the overridden scrollTo clamps
 * every offset to them, so drags (through scrollBy) and fling frames both stay in bounds.
 * onInterceptTouchEvent takes the gesture from the children once a move passes the touch slop or a
 * fling is still running. onTouchEvent then moves the content and, on release, starts the
 * OverScroller, whose frames computeScroll applies; each resulting offset change reaches the
 * listener through onScrollChanged.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout whose one child may be larger than the view in both directions; it scrolls
 * horizontally and vertically (drag and fling) and reports each change of offset to its
 * ScrollViewListener.
 */
public class TwoDScrollView extends FrameLayout {

    private ScrollViewListener scrollViewListener = null;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Distance in pixels a finger must move from the down point before this view claims the
     * gesture from its children.
     */
    private int touchSlop;
    /**
     * Fling speeds in pixels per second: when both axes stay at or below minFling no fling starts,
     * and maxFling caps the tracked velocity.
     */
    private int minFling;
    private int maxFling;
    /**
     * Written by both touch handlers, so the first move onTouchEvent sees after interception is
     * measured from the down point.
     */
    private float lastX, lastY;
    /**
     * True while this view owns the gesture; onInterceptTouchEvent returns it directly.
     */
    private boolean dragging = false;

    public TwoDScrollView(Context context) {
        super(context);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this; the thresholds come scaled to the screen density.
     */
    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
        setFocusable(true);
        setWillNotDraw(false);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Every offset change, whether from a drag or a fling frame, is passed to the listener when
     * one is set.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /** The child is measured without limits, so it keeps its full width and height. */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        child.measure(unlimited(getPaddingLeft() + getPaddingRight(), lp.width),
                unlimited(getPaddingTop() + getPaddingBottom(), lp.height));
    }

    /**
     * FrameLayout's measuring goes through this variant; margins and widthUsed are passed as
     * padding, but with a parent size of zero they cannot shrink the child.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        child.measure(unlimited(getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
                unlimited(getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
    }

    /** The child's own size where it gives one, else as large as its content. */
    private static int unlimited(int padding, int childDimension) {
        // With an UNSPECIFIED parent spec, a fixed size such as 2000 gives EXACTLY 2000, while
        // MATCH_PARENT or WRAP_CONTENT give UNSPECIFIED; padding only reduces a size that is
        // already zero.
        return getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), padding, childDimension);
    }

    private int maxScrollX() {
        if (getChildCount() == 0) return 0;
        // Example: a 1500 px wide child in a 1080 px view with 20 px padding on each side gives
        // 1500 - 1040 = 460; a child narrower than the content area gives 0, so there is no
        // horizontal scrolling.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        if (getChildCount() == 0) return 0;
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Scrolls to (x, y), kept within the child's bounds. */
    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and computeScroll both end here, so this one clamp keeps every offset between 0
        // and the maximum.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the scroller's position and requests another
        // draw, and that draw calls this method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch that lands during an unfinished fling is taken at once so it can stop
                // the fling; otherwise the children get it.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis passing the slop starts the drag; the axes are tested separately,
                // not by distance.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker is obtained per gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling so the finger picks up the content where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left or up gives a positive dx/dy, so the content follows the
                // finger; the cast drops fractions such as 3.7 down to 3, and they are lost
                // because lastX takes the exact position.
                int dx = (int) (lastX - ev.getX());
                int dy = (int) (lastY - ev.getY());
                lastX = ev.getX();
                lastY = ev.getY();
                scrollBy(dx, dy);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from a finger that stays down, not from the one lifted.
                int keep = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(keep);
                lastY = ev.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
                // A unit of 1000 gives pixels per second, capped at maxFling in either direction.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
                    // Example: with minFling 150, vx 400 and vy 20 start a fling. Velocities are
                    // negated because a finger moving right scrolls toward lower x, and the fling
                    // is bounded to 0..maxScrollX and 0..maxScrollY.
                    scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                    postInvalidate();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here, so the tracker is released after every gesture
                // whether or not it flung.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
