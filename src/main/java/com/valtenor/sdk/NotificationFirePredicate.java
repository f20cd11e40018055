/*
 * Decides whether a BCLocalNotification may fire for the given site at the given date.
 */
package com.valtenor.sdk;

import java.util.Date;

/**
 * Check if a notification should fire.
 */
final class NotificationFirePredicate implements BCPredicate {
    private final BCSite site;
    private final Date date;

    NotificationFirePredicate(BCSite site, Date date) {
        this.site = site;
        this.date = date;
    }

    @Override
    public boolean apply(Object object) {
        BCLocalNotification notification = (BCLocalNotification)object;
        // A missing fire-in site matches any site; otherwise a non-blank equal site ID or a
        // non-blank equal name suffices, and the fire-after date must be absent or not later than
        // date.
        return ((notification.getFireInSite() == null || (!AdDataParser.isBlank(notification.getFireInSite().getSiteID()) && notification.getFireInSite().getSiteID().equals(this.site.getSiteID()) || !AdDataParser.isBlank(notification.getFireInSite().getName()) && notification.getFireInSite().getName().equals(this.site.getName()))) &&
                (notification.getFireAfter() == null || notification.getFireAfter().getTime() <= this.date.getTime()));
    }
}
