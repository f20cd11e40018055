/*
 * Starts the SDK, waits for beacon 1:1 and schedules two notifications through a new manager. Id 7
 * is tied to the congress site and the Auditorium category and has a callback; id 8 names only the
 * Poster hall category. The beacon is then put in the scanner's results so the SDK's own scans
 * range it. The test waits for the callback, pumps five more seconds, and checks that only 7 was
 * posted, once and with its title and text, while 8 stays scheduled. A restart then shows the
 * unfired notification is still there, read through the singleton.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.SITE_ID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.awaitSynced;
import static com.valtenor.sdk.SiteEntryTest.inRange;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.obderex.ERA_EDTA_2015.Activity.ActivityStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local notification scheduled for a site and a beacon category is posted once when a beacon of
 * that category is ranged in the site, and its callback hears of it; one not fired yet is still
 * there after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private ServiceController<ValteNorSDKService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void notificationForTheSiteAndCategoryIsPostedOnceOnEntry() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        awaitSynced(CONGRESS_UUID + ":1:1");

        // A manager of this service's site manager (the singleton keeps the one of the first start).
        BCLocalNotificationManager notifications = BCLocalNotificationManager.newInstance();
        // The constructor's number is the notification id, which is reused for the callback
        // registration and for looking up the posted notification.
        BCLocalNotification welcome = new BCLocalNotification(7);
        BCSite site = new BCSite();
        site.setSiteID(SITE_ID);
        welcome.setFireInSite(site);
        BCCategory auditorium = new BCCategory();
        auditorium.setName("Auditorium");
        welcome.setFireInCategories(Collections.singletonList(auditorium));
        welcome.setAlertContentTitle("Welcome");
        welcome.setAlertContentText("The session in the Auditorium has begun");
        welcome.setAlertSmallIcon(android.R.drawable.ic_dialog_info);
        welcome.setContentIntent(new Intent(app, ActivityStart.class));
        // A copy-on-write list, because the callback may add from an SDK thread while the test
        // thread polls.
        final List<Integer> notified = new CopyOnWriteArrayList<>();
        notifications.registerLocalNotificationManagerCallback(7, new BCLocalNotificationManagerCallback() {
            @Override
            public void onDidNotify(int notificationID) {
                notified.add(notificationID);
            }
        });
        notifications.scheduleLocalNotification(welcome);
        // Id 8 has a category but no site, and the test expects it not to fire.
        BCLocalNotification posters = new BCLocalNotification(8);
        BCCategory posterHall = new BCCategory();
        posterHall.setName("Poster hall");
        posters.setFireInCategories(Collections.singletonList(posterHall));
        posters.setAlertContentTitle("Posters");
        notifications.scheduleLocalNotification(posters);

        final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // Adding the result to the scanner's results means every scan the SDK starts sees the
        // beacon, so later ranging passes keep hearing it.
        inRange("C4:BE:84:00:00:01", -60, CONGRESS_UUID, 1, 1);
        assertTrue("no notification on entry", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !notified.isEmpty();
            }
        }, 15000, null));
        // More ranging passes and scans in the site post nothing more: the notification was one-shot.
        SiteEntryTest.await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 5000, null);

        // Exactly one callback, with id 7, shows the notification fired once and id 8 never did.
        assertEquals(Collections.singletonList(7), notified);
        // The test expects the fired notification to leave the schedule, leaving only id 8.
        assertEquals(1, notifications.getScheduledLocalNotifications().size());
        // Robolectric's shadow notification manager keeps posted notifications by id, so 7 finds
        // the one the SDK posted.
        Notification posted = shadowOf(notificationManager).getNotification(7);
        assertEquals("Welcome", shadowOf(posted).getContentTitle().toString());
        assertEquals("The session in the Auditorium has begun", shadowOf(posted).getContentText().toString());

        // The restart goes through startSdk, which runs freshSdk and clears the service locator's
        // instances before the new service starts.
        service.destroy();
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        // The list is read through getInstance rather than the manager made above, so the check
        // covers what the restarted SDK holds.
        List<BCLocalNotification> restored = BCLocalNotificationManager.getInstance().getScheduledLocalNotifications();
        assertEquals(1, restored.size());
        assertEquals("Posters", restored.get(0).getAlertContentTitle());
    }
}
