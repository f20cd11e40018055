package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.iBeaconRecord;
import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.ServiceTimedBeacons;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Venues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Job 39, attendance by beacons, as Home's "start" button runs it (ServiceTimedBeacons): a
 * registered delegate near a lecture room's beacon while a session runs there gets that session
 * recorded as attended. In the SDK's package, whose scanner callback feeds the advertisements.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAttendanceTest {

    private ServiceController<ServiceTimedBeacons> beacons;
    private ServiceController<ValteNorSDKService> sdk;

    @After
    public void tearDown() {
        if (beacons != null) beacons.destroy();
        if (sdk != null) sdk.destroy();
    }

    @Test
    public void stayingNearALectureRoomDuringItsSessionRecordsItAsAttended() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app);
        AppPreferences.userHasReg(true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();

        Venues auditorium = new Venues();
        auditorium.setVenue_id(1);
        auditorium.setName("Auditorium");
        auditorium.setCoordX("0");
        auditorium.setCoordY("0");
        auditorium.setFloor("0");
        ArrayList<Venues> venues = new ArrayList<>();
        venues.add(auditorium);
        Sessions session = new Sessions();
        session.setSession_id(101);
        session.setVenue_id(1);
        session.setName("Dialysis adequacy");
        session.setLink("S01");
        session.setChair("");
        session.setType("0");
        session.setStart_time(format.format(new Date(now - 3600000)));
        session.setEnd_time(format.format(new Date(now + 3600000)));
        ArrayList<Sessions> sessions = new ArrayList<>();
        sessions.add(session);
        DatabaseHelper db = new DatabaseHelper(app);
        db.reloadVenues(venues);
        db = new DatabaseHelper(app);
        db.reloadSessions(sessions);

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        beacons = Robolectric.buildService(ServiceTimedBeacons.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ValteNorSDKService.class.getName(), started.getComponent().getClassName());
        sdk = Robolectric.buildService(ValteNorSDKService.class, started).create().startCommand(0, 1);

        final BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        assertTrue("the cloud's beacons were not synced", SiteEntryTest.await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return beaconManager.getBeaconByIBeaconKey(SiteEntryTest.CONGRESS_UUID + ":1:1") != null;
            }
        }, 15000, null));

        final BleScanner.ScanResultCallback results = ValteNorSDKService.getValteNorBLEScanner().new ScanResultCallback();
        boolean attended = SiteEntryTest.await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                DatabaseHelper db = new DatabaseHelper(app);
                for (AttendedSessions a : db.getAllAttendedSessions()) {
                    if (a.getSession_id() == 101) return true;
                }
                return false;
            }
        }, 45000, new Runnable() {
            @Override
            public void run() {
                // "Auditorium left", about 1.1 m away.
                results.onScanResult(1, scanResult("C4:BE:84:00:00:01", -60, iBeaconRecord(SiteEntryTest.CONGRESS_UUID, 1, 1, -59)));
            }
        });

        assertTrue("the session in the Auditorium was not recorded as attended", attended);
    }
}
