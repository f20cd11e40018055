package com.valtenor.sdk;

import android.content.Intent;
import android.net.Uri;

import java.util.Date;
import java.util.List;

/**
 * A local notification that {@link BCLocalNotificationManager} shows when the device enters a
 * site: where, after when and near which categories and proximity it fires, and what it shows.
 * Unset conditions do not restrict it. Two notifications with the same ID are the same
 * notification.
 */
public class BCLocalNotification {

    /**
     * The ID is final because equals and hashCode use only it. A changing ID would lose the
     * notification inside hash sets.
     */
    private final int id;
    private BCSite fireInSite;
    private Date fireAfter;
    private List<BCCategory> fireInCategories;
    /**
     * Defaults to BC_PROXIMITY_UNKNOWN rather than null, so the getter returns null only after
     * null is set.
     */
    private BCBeacon.BCProximity fireInProximity = BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN;
    private String alertContentTitle;
    private String alertContentText;
    private Integer alertSmallIcon;
    private Uri alertSound;
    private Intent contentIntent;

    /**
     * @param id the ID under which the notification is scheduled, shown and cancelled.
     */
    public BCLocalNotification(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public BCSite getFireInSite() {
        return fireInSite;
    }

    public void setFireInSite(BCSite fireInSite) {
        this.fireInSite = fireInSite;
    }

    public Date getFireAfter() {
        return fireAfter;
    }

    public void setFireAfter(Date fireAfter) {
        this.fireAfter = fireAfter;
    }

    public List<BCCategory> getFireInCategories() {
        return fireInCategories;
    }

    public void setFireInCategories(List<BCCategory> fireInCategories) {
        this.fireInCategories = fireInCategories;
    }

    public BCBeacon.BCProximity getFireInProximity() {
        return fireInProximity;
    }

    public void setFireInProximity(BCBeacon.BCProximity fireInProximity) {
        this.fireInProximity = fireInProximity;
    }

    public String getAlertContentTitle() {
        return alertContentTitle;
    }

    public void setAlertContentTitle(String alertContentTitle) {
        this.alertContentTitle = alertContentTitle;
    }

    public String getAlertContentText() {
        return alertContentText;
    }

    public void setAlertContentText(String alertContentText) {
        this.alertContentText = alertContentText;
    }

    /**
     * @return the drawable resource ID of the small icon, or null for the app's icon.
     */
    public Integer getAlertSmallIcon() {
        return alertSmallIcon;
    }

    /**
     * Takes an int but stores an Integer, so once the icon is set it cannot go back to null for
     * the app's icon.
     */
    public void setAlertSmallIcon(int alertSmallIcon) {
        this.alertSmallIcon = alertSmallIcon;
    }

    /**
     * @return the sound to play, or null for the default notification sound.
     */
    public Uri getAlertSound() {
        return alertSound;
    }

    public void setAlertSound(Uri alertSound) {
        this.alertSound = alertSound;
    }

    public Intent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(Intent contentIntent) {
        this.contentIntent = contentIntent;
    }

    @Override
    public int hashCode() {
        // The ID itself is the hash, matching equals. For example, two notifications with ID 7 but
        // different titles are equal.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass with the same ID is never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return id == ((BCLocalNotification) obj).id;
    }
}
