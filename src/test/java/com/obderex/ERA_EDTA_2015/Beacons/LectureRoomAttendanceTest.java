package com.obderex.ERA_EDTA_2015.Beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.valtenor.sdk.SiteEntryTest;
import com.valtenor.sdk.ValteNorSDKService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A registered delegate near the beacons of a lecture room while a session runs there: the
 * beacon handler ranks the room first, the attendance monitor tracks it and, once its fire date
 * has passed, confirms the attendance of that session and tells the delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureRoomAttendanceTest {

    private static final String CONGRESS_UUID = "889EBE21-F3BC-432F-8CB8-A42E7F97DFFF";

    private ServiceController<ValteNorSDKService> service;

    private static List<Integer> attendedSessionIds(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        List<Integer> ids = new ArrayList<>();
        for (AttendedSessions s : db.getAllAttendedSessions()) {
            ids.add(s.getSession_id());
        }
        db.close();
        return ids;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void attendanceInTheNearestLectureRoomIsConfirmed() throws Exception {
        SiteEntryTest.freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new AppPreferences(app);
        AppPreferences.userHasReg(true);

        // The programme: a session running now in the room the beacon category is named after.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Venues auditorium = new Venues();
        auditorium.setVenue_id(1);
        auditorium.setName("Auditorium");
        DatabaseHelper db = new DatabaseHelper(app);
        db.reloadVenues(new ArrayList<>(Collections.singletonList(auditorium)));
        db.close();
        Sessions session = new Sessions();
        session.setSession_id(501);
        session.setName("Dialysis update");
        session.setType("1");
        session.setLink("S501");
        session.setChair("Chair");
        session.setVenue_id(1);
        session.setStart_time(sdf.format(new Date(System.currentTimeMillis() - 3600000L)));
        session.setEnd_time(sdf.format(new Date(System.currentTimeMillis() + 3600000L)));
        db = new DatabaseHelper(app);
        db.reloadSessions(new ArrayList<>(Collections.singletonList(session)));
        db.close();

        // The app's start (ActivityHome), then the host runs the service the SDK asked for.
        new BeaconsHandler().initBeaconHandlerWithAppToken(app, "VALTENOR_APP_TOKEN_PLACEHOLDER");
        service = Robolectric.buildService(ValteNorSDKService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        // Auditorium left about a metre away, Hall A farther off, until the delegate is told.
        SiteEntryTest.inRange("C4:BE:84:00:00:01", -60, CONGRESS_UUID, 1, 1);
        SiteEntryTest.inRange("C4:BE:84:00:00:03", -85, CONGRESS_UUID, 1, 3);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline && shadowOf(notificationManager).getAllNotifications().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }

        assertEquals(Collections.singletonList(501), attendedSessionIds(app));
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertTrue(notifications.size() > 0);
        assertEquals("You are in Auditorium. Order the materials of this session.",
                shadowOf(notifications.get(0)).getContentText().toString());
    }
}
