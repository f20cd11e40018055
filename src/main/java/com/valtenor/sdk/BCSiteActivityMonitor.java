/*
 * Records the monitoring and ranging lifecycle of one site, with a timestamp for each transition
 * and the last scan result. The calls keep one rule: ranging implies monitoring. Starting ranging
 * first turns monitoring on, and stopping monitoring first turns ranging off. enteredSite and
 * exitedSite only change the site state and their timestamps; they do not touch the monitoring or
 * ranging flags. Nothing here is synchronized except the initial beacon list.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class BCSiteActivityMonitor {
    private static final String TAG = "BCSiteActivityMonitor";
    private String mSiteID;
    private boolean mIsMonitoringSite;
    private boolean mIsRangingBeacons;

    public String getSiteID() {
        return mSiteID;
    }

    public boolean isMonitoringSite() {
        return mIsMonitoringSite;
    }

    public boolean isRangingBeacons() {
        return mIsRangingBeacons;
    }

    private BCSite.BCSiteState mSiteState;

    public BCSite.BCSiteState getSiteState() {
        return mSiteState;
    }

    private Date mStartedMonitoringSiteAt;

    public Date getStartedMonitoringSiteAt() {
        return mStartedMonitoringSiteAt;
    }

    private Date mStoppedMonitoringSiteAt;

    public Date getStoppedMonitoringSiteAt() {
        return mStoppedMonitoringSiteAt;
    }

    private Date mStartedRangingBeaconsAt;

    public Date getStartedRangingBeaconsAt() {
        return mStartedRangingBeaconsAt;
    }

    private Date mStoppedRangingBeaconsAt;

    public Date getStoppedRangingBeaconsAt() {
        return mStoppedRangingBeaconsAt;
    }

    private Date mExitedSiteAt;

    public Date getExitedSiteAt() {
        return mExitedSiteAt;
    }

    private Date mEnteredSiteAt;

    public Date getEnteredSiteAt() {
        return mEnteredSiteAt;
    }

    private Date mLastRangedBeaconsAt;

    public Date getLastRangedBeaconsAt() {
        return mLastRangedBeaconsAt;
    }

    private Date mLastRangedAndFoundBeaconsAt;

    public Date getLastRangedAndFoundBeaconsAt() {
        return mLastRangedAndFoundBeaconsAt;
    }

    private List<BCBeacon> mLastRangedBeacons;

    public List<BCBeacon> getLastRangedBeacons() {
        return mLastRangedBeacons;
    }

    public BCSiteActivityMonitor(String siteID) {
        mSiteID = siteID;
        mIsMonitoringSite = false;
        mIsRangingBeacons = false;
        mSiteState = BCSite.BCSiteState.BC_SITE_STATE_UNKNOWN;
        // Starts as an empty synchronized list, so getLastRangedBeacons returns a non-null list
        // before the first scan result arrives.
        mLastRangedBeacons = Collections.synchronizedList(new ArrayList<BCBeacon>());
    }

    public void startMonitoringSite() {
        mStartedMonitoringSiteAt = new Date();
        mIsMonitoringSite = true;
    }

    public void stopMonitoringSite() {
        // Stops ranging before monitoring so ranging is never left on after monitoring ends; this
        // also records the ranging stop time.
        if (mIsRangingBeacons) {
            stopRangingBeacons();
        }
        mIsMonitoringSite = false;
        mStoppedMonitoringSiteAt = new Date();
    }

    public void startRangingBeacons() {
        // Ranging requires monitoring, so monitoring is started first if it is off, which also
        // sets its start time.
        if (!mIsMonitoringSite) {
            startMonitoringSite();
        }
        mIsRangingBeacons = true;
        mStartedRangingBeaconsAt = new Date();

    }

    public void stopRangingBeacons() {
        mIsRangingBeacons = false;
        mStoppedRangingBeaconsAt = new Date();
    }

    public void exitedSite() {
        mExitedSiteAt = new Date();
        mSiteState = BCSite.BCSiteState.BC_SITE_STATE_OUTSIDE;
    }

    public void enteredSite() {
        mEnteredSiteAt = new Date();
        mSiteState = BCSite.BCSiteState.BC_SITE_STATE_INSIDE;
    }

    public void setRangedBeacons(List<BCBeacon> rangedBeacons) {
        mLastRangedBeaconsAt = new Date();
        // Keeps the caller's list itself, replacing the initial synchronized list; rangedBeacons
        // must be non-null because size() is called on it next.
        this.mLastRangedBeacons = rangedBeacons;
        // An empty scan updates only the last-ranged time, so the found time keeps pointing at the
        // last scan that saw at least one beacon.
        if (rangedBeacons.size() > 0) {
            mLastRangedAndFoundBeaconsAt = new Date();
        }
    }
}
