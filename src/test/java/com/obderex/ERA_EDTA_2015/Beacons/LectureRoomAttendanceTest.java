package com.obderex.ERA_EDTA_2015.Beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;

import com.obderex.ERA_EDTA_2015.Activity.ActivityHome;
import com.obderex.ERA_EDTA_2015.Activity.JobSteps;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A logged-in delegate near the beacons of a lecture room while a session runs there: the beacon
 * handler ranks the room first, the attendance monitor tracks it and, the category's minimum
 * seconds later, confirms the attendance of that session, tells the delegate and stores it in
 * beacon_data beside the default row of the app's start; a later Home keeps both rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureRoomAttendanceTest {

    /**
     * Both simulated beacons broadcast this proximity UUID.
     */
    private static final String CONGRESS_UUID = "889EBE21-F3BC-432F-8CB8-A42E7F97DFFF";

    private ServiceController<ValteNorSDKService> service;

    /** Each beacon_data row: id, action, room, session id and name, fire date and the user. */
    private static List<List<String>> beaconRows(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        // The query goes to the helper's SQLite database directly, with the columns in the order
        // the expected rows list them.
        Cursor c = db.db.rawQuery("SELECT id, action, roomName, sessionid, sessionname, firedate, useremail, userpartyid,"
                + " userfirstname, userlastname FROM beacon_data ORDER BY id", null);
        List<List<String>> rows = new ArrayList<>();
        while (c.moveToNext()) {
            List<String> row = new ArrayList<>();
            // Every column is read as a string, so numeric ids compare as text.
            for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    @After
    public void tearDown() {
        // Unless it is destroyed, the SDK service outlives this test.
        if (service != null) service.destroy();
    }

    @Test
    public void attendanceInTheNearestLectureRoomIsRecorded() throws Exception {
        // This resets the SDK's static state left by any earlier test.
        SiteEntryTest.freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is started with the network location provider and Bluetooth both on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app's start and the e-mail login, up to Home, which starts the beacon SDK.
        JobSteps.logIn(JobSteps.ANNA, JobSteps.ANNA_PASSWORD);

        // The programme: a session running now in the room the beacon category is named after.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Venues auditorium = new Venues();
        auditorium.setVenue_id(1);
        auditorium.setName("Auditorium");
        DatabaseHelper db = new DatabaseHelper(app);
        // The venue name must equal the room the beacon category is named after, "Auditorium".
        db.reloadVenues(new ArrayList<>(Collections.singletonList(auditorium)));
        db.close();
        Sessions session = new Sessions();
        session.setSession_id(501);
        session.setName("Dialysis update");
        session.setType("1");
        session.setLink("S501");
        session.setChair("Chair");
        session.setVenue_id(1);
        // The session runs from an hour ago to an hour ahead, so it is still running for the whole
        // 60-second wait.
        session.setStart_time(sdf.format(new Date(System.currentTimeMillis() - 3600000L)));
        session.setEnd_time(sdf.format(new Date(System.currentTimeMillis() + 3600000L)));
        db = new DatabaseHelper(app);
        db.reloadSessions(new ArrayList<>(Collections.singletonList(session)));
        db.close();

        // The host runs the service the SDK asked for.
        Intent started;
        // Other started services are skipped, and if the SDK service was never started the loop
        // fails on a null intent.
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ValteNorSDKService.class.getName()));
        service = Robolectric.buildService(ValteNorSDKService.class, started).create().startCommand(0, 1);

        // Auditorium left about a metre away, Hall A farther off, until the delegate is told.
        long inRange = System.currentTimeMillis();
        // At -60 dBm against -85 dBm, Auditorium is the stronger and so ranks first.
        SiteEntryTest.inRange("C4:BE:84:00:00:01", -60, CONGRESS_UUID, 1, 1);
        SiteEntryTest.inRange("C4:BE:84:00:00:03", -85, CONGRESS_UUID, 1, 3);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        long deadline = System.currentTimeMillis() + 60000;
        // The main looper is idled every 250 ms so that posted work can run, for at most 60
        // seconds.
        while (System.currentTimeMillis() < deadline && shadowOf(notificationManager).getAllNotifications().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }

        // Told no sooner than the category's 30 seconds after the room was first heard.
        long told = System.currentTimeMillis();
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertTrue(notifications.size() > 0);
        // At least 30000 ms must pass between the first sighting and the notification.
        assertTrue("told after " + (told - inRange) + " ms", told - inRange >= 30000);
        assertEquals("You are in Auditorium. Order the materials of this session.",
                shadowOf(notifications.get(0)).getContentText().toString());

        List<List<String>> rows = beaconRows(app);
        // The fire date is taken from the row itself so that the list comparison checks every
        // other column; anything other than two rows fails there.
        String fireDate = rows.size() == 2 ? rows.get(1).get(5) : "";
        // Row 1 is the default row written at the app's start, and row 2 is the confirmation for
        // the logged-in delegate and session 501.
        assertEquals(Arrays.asList(
                Arrays.asList("1", "kActionAttendanceConfirmed", "Auditorium", "NA", "NA", "NA",
                        "user_email", "user_party_id", "name", "last_name"),
                Arrays.asList("2", "kActionAttendanceConfirmed", "Auditorium", "501", "Dialysis update", fireDate,
                        JobSteps.ANNA, "5001", "Anna", "Schmidt")), rows);
        // The yyyy-MM-dd HH:mm:ss format sorts as text in time order, so string comparison bounds
        // the fire date to whole seconds.
        assertTrue(fireDate, fireDate.compareTo(sdf.format(new Date(inRange + 30000))) >= 0
                && fireDate.compareTo(sdf.format(new Date(told))) <= 0);

        // A later Home, once its requests (the attended sessions among them) are answered.
        Robolectric.buildActivity(ActivityHome.class).setup();
        // Home's requests are treated as answered once no progress dialog is showing.
        JobSteps.waitFor("Home's requests", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Home must neither add nor drop beacon_data rows.
        assertEquals(rows, beaconRows(app));
    }
}
