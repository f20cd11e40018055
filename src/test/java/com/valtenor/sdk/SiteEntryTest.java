package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.iBeaconRecord;
import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start of the SDK (options, app token, service), with the stand-in beacon cloud's
 * beacons: advertisements of a known beacon enter its site and deliver a micro-location that
 * holds the beacon at its proximity.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteEntryTest {

    static final String APP_TOKEN = "VALTENOR_APP_TOKEN_PLACEHOLDER";
    /**
     * freshSdk leaves this site, so every start begins outside it.
     */
    static final String SITE_ID = "0807ca00-64a4-6c83-114a-66906a306761";
    static final String CONGRESS_UUID = "889EBE21-F3BC-432F-8CB8-A42E7F97DFFF";

    private ServiceController<ValteNorSDKService> service;
    private final List<BCSite> entered = new CopyOnWriteArrayList<>();
    private final List<List<BCMicroLocation>> microLocations = new CopyOnWriteArrayList<>();

    private final BCMicroLocationManagerCallback callback = new BCMicroLocationManagerCallback() {
        @Override
        public void onDidEnterSite(BCSite site) {
            entered.add(site);
        }

        @Override
        public void onDidExitSite(BCSite site) {
        }

        @Override
        public void onDidUpdateNearbySites(List<BCSite> sites) {
        }

        @Override
        public void onDidRangeBeaconsForSiteID(BCSite site, List<BCBeacon> beacons) {
        }

        @Override
        public void onDidUpdateMicroLocation(List<BCMicroLocation> updates) {
            microLocations.add(updates);
        }

        @Override
        public void onDidBeginVisitForBeacon(BCBeaconVisit visit, BCBeacon beacon) {
        }

        @Override
        public void onDidEndVisitForBeacon(BCBeaconVisit visit, BCBeacon beacon) {
        }
    };

    /**
     * What the app does (BeaconsHandler), then the host's part: Robolectric only records the
     * service start, so the recorded intent is run through the service controller.
     */
    static ServiceController<ValteNorSDKService> startSdk(String appToken, BCMicroLocationManagerCallback callback) {
        return startSdk(appToken, callback, new HashMap<String, String>());
    }

    /** The same start, with further options (or other values) of the caller's. */
    static ServiceController<ValteNorSDKService> startSdk(String appToken, BCMicroLocationManagerCallback callback,
            Map<String, String> moreOptions) {
        freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Map<String, String> options = new HashMap<>();
        options.put("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", "true");
        options.put("BC_OPTION_DISCOVER_BEACONS_NEARBY", "false");
        options.put("BC_OPTION_USE_LOCAL_STORAGE", "true");
        options.put("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS", "600000");
        options.put("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", "true");
        // Caller options are added last, so a caller's value replaces a default with the same key.
        options.putAll(moreOptions);
        ValteNorSDK.setOptions(options);
        ValteNorSDK.startPurringWithAppToken(app, appToken);
        if (callback != null) {
            BCMicroLocationManager.getInstance().startUpdatingMicroLocation(callback);
        }

        // This takes the service start the SDK recorded. It is taken off the list, so the next
        // call gets a later start.
        Intent started = shadowOf(app).getNextStartedService();
        // The start ID is 1 here. The restart test uses 2 for the system's redelivery.
        return Robolectric.buildService(ValteNorSDKService.class, started).create().startCommand(0, 1);
    }

    /**
     * The SDK is process-wide and its singletons outlive a test's service: each start begins as in a
     * fresh process, with no micro-location updating, no managers and outside the congress site,
     * whatever an earlier test left.
     */
    public static void freshSdk() {
        BCMicroLocationManager microLocationManager = BCMicroLocationManager.getInstance();
        List<BCMicroLocationManagerCallback> callbacks;
        // The keys are copied under the map's own lock, so stopping callbacks below never iterates
        // the live map.
        synchronized (microLocationManager.mMicroLocationManagerCallbacks) {
            callbacks = new ArrayList<>(microLocationManager.mMicroLocationManagerCallbacks.keySet());
        }
        for (BCMicroLocationManagerCallback earlier : callbacks) {
            microLocationManager.stopUpdatingMicroLocation(earlier);
        }
        microLocationManager.stopUpdatingMicroLocation(null);
        // Without this, a later test's beacon would not give a fresh site entry.
        BCMicroLocationManager.getInstance().getSiteActivityMonitorForSiteID(SITE_ID).exitedSite();
        // With the instances cleared, the next start gets new managers instead of an earlier
        // test's.
        ServiceLocator.SingletonHolder.INSTANCE.instances.clear();
    }

    /** A beacon in range: Robolectric's BLE scanner hands its advertisement to every scan the SDK starts. */
    public static void inRange(String address, int rssi, String uuid, int major, int minor) {
        // The record's -59 is the iBeacon power measured at 1 m. An RSSI of -60 is 1 dB weaker, so
        // the distance reads a little over a metre.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(scanResult(address, rssi, iBeaconRecord(uuid, major, minor, -59)));
    }

    /** An iBeacon advertisement reaching the running SDK's scanner, as Bluetooth would deliver it. */
    public static void hear(String address, int rssi, String uuid, int major, int minor) {
        // This skips the scanner and calls its callback directly on the calling thread. Callback
        // type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        ValteNorSDKService.getValteNorBLEScanner().new ScanResultCallback()
                .onScanResult(1, scanResult(address, rssi, iBeaconRecord(uuid, major, minor, -59)));
    }

    /** Lets main-looper work run while the SDK's threads work, until the condition holds or time runs out. */
    static boolean await(Condition condition, long millis, Runnable eachRound) throws InterruptedException {
        // Each round takes about 200 ms, so a 15000 ms wait makes at most about 75 rounds.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            if (eachRound != null) eachRound.run();
            // Work the SDK posts to the main looper runs only when the test idles the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return true;
            Thread.sleep(200);
        }
        // One last check counts a condition that came true during the final sleep.
        return condition.holds();
    }

    /** Waits until the started SDK's first sync holds the cloud's beacon of the key, and returns it. */
    static BCBeacon awaitSynced(final String iBeaconKey) throws InterruptedException {
        // This must run after startSdk, because freshSdk cleared the locator's earlier manager.
        // Keys are "uuid:major:minor".
        final BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        assertTrue("the cloud's beacons were not synced", await(new Condition() {
            @Override
            public boolean holds() {
                return beaconManager.getBeaconByIBeaconKey(iBeaconKey) != null;
            }
        }, 15000, null));
        return beaconManager.getBeaconByIBeaconKey(iBeaconKey);
    }

    interface Condition {
        boolean holds();
    }

    @After
    public void tearDown() {
        // The callback is dropped before the service stops, so a later test does not hear this
        // one's updates.
        BCMicroLocationManager.getInstance().stopUpdatingMicroLocation(callback);
        if (service != null) service.destroy();
    }

    /**
     * Stopping the service and starting it again in the same process syncs the cloud's beacons
     * again, and the stored beacons keep one row per custom value.
     */
    @Test
    public void restartedSdkSyncsAgain() throws Exception {
        for (int start = 1; start <= 2; start++) {
            service = startSdk(APP_TOKEN, null);
            final BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
            // The last of the cloud's beacons, so the first one (with a custom value) is stored.
            assertTrue("beacons not synced after start " + start, await(new Condition() {
                @Override
                public boolean holds() {
                    return beaconManager.getBeaconByIBeaconKey(CONGRESS_UUID + ":2:1") != null;
                }
            }, 15000, null));
            service.destroy();
        }
        // The last service is already destroyed, so tearDown must not destroy it again.
        service = null;
        // After two syncs, the first beacon's custom value must still have exactly one stored row.
        assertEquals(1, DatabaseUtils.queryNumEntries(ValteNorDatabaseHelper.getInstance().getReadableDatabase(),
                "BCCustomValue", "customValueID = ?", new String[] {"cv-b-1"}));
    }

    @Test
    public void knownBeaconInRangeEntersItsSiteAndUpdatesTheMicroLocation() throws Exception {
        service = startSdk(APP_TOKEN, callback);
        awaitSynced(CONGRESS_UUID + ":1:1");

        // Auditorium left, about 1.1 m away.
        inRange("C4:BE:84:00:00:01", -60, CONGRESS_UUID, 1, 1);
        boolean near = await(new Condition() {
            @Override
            public boolean holds() {
                if (entered.isEmpty() || microLocations.isEmpty()) return false;
                List<BCMicroLocation> last = microLocations.get(microLocations.size() - 1);
                BCMicroLocation microLocation = last.get(last.size() - 1);
                return microLocation.getSites().size() == 1
                        && microLocation.getBeaconsForSite(microLocation.getSites().get(0), BCBeacon.BCProximity.BC_PROXIMITY_NEAR).size() == 1;
            }
        }, 15000, null);

        assertTrue("no site entry and micro-location with the beacon near", near);
        assertEquals(SITE_ID, entered.get(0).getSiteID());
        assertEquals("LONDON EXCEL ERA-EDTA 2015", entered.get(0).getName());
        List<BCMicroLocation> last = microLocations.get(microLocations.size() - 1);
        BCMicroLocation microLocation = last.get(last.size() - 1);
        assertEquals(SITE_ID, microLocation.getSites().get(0).getSiteID());
        assertEquals("Auditorium left", microLocation.getBeaconsForSite(microLocation.getSites().get(0),
                BCBeacon.BCProximity.BC_PROXIMITY_NEAR).get(0).getName());
    }

    /**
     * A beacon added to the cloud in the Auditorium category, which the synced beacons b-1 and b-2
     * already have, is fetched when heard and stored with the site's beacons. No save stores one
     * of the category's custom values a second time (a trigger watches every save, because a
     * later save of b-1 would hide a doubled row again), and the new beacon has its category.
     */
    @Test
    public void newBeaconInAStoredCategoryKeepsTheCategoryValuesOnce() throws Exception {
        service = startSdk(APP_TOKEN, callback);
        awaitSynced(CONGRESS_UUID + ":2:1");
        final SQLiteDatabase db = ValteNorDatabaseHelper.getInstance().getWritableDatabase();
        // Rows are recorded at insert time, so a later delete or replace cannot hide a doubled
        // value.
        db.execSQL("CREATE TABLE doubled (customValueID TEXT)");
        // This runs after the insert, so a count above 1 means the value ID was already stored.
        db.execSQL("CREATE TRIGGER value_doubled AFTER INSERT ON BCCustomValue WHEN (SELECT count(*) FROM BCCustomValue"
                + " WHERE customValueID = NEW.customValueID) > 1 BEGIN INSERT INTO doubled VALUES (NEW.customValueID); END");
        db.execSQL("CREATE TRIGGER relation_doubled AFTER INSERT ON BCCustomValueCategory WHEN (SELECT count(*) FROM BCCustomValueCategory"
                + " WHERE customValueID = NEW.customValueID AND categoryID = NEW.categoryID) > 1 BEGIN INSERT INTO doubled VALUES (NEW.customValueID); END");

        // Gson's deepCopy lets these edits leave b-1's stored JSON unchanged.
        JsonObject back = CloudManagementTest.stored("beacons/b-1", "beacon").deepCopy();
        back.addProperty("id", "b-7");
        back.addProperty("name", "Auditorium back");
        back.addProperty("bluetoothAddress", "C4:BE:84:00:00:07");
        back.addProperty("minor", 7);
        // The new beacon has no values of its own. Any doubled value can only come from its
        // category.
        back.add("customValues", new JsonArray());
        cloud("POST", "beacons", back);
        // The finally block removes the added beacon from the cloud even when an assertion fails.
        try {
            inRange("C4:BE:84:00:00:07", -60, CONGRESS_UUID, 1, 7);
            assertTrue("the heard beacon was not stored", await(new Condition() {
                @Override
                public boolean holds() {
                    return DatabaseUtils.queryNumEntries(db, "BCBeacon", "beaconID = ?", new String[] {"b-7"}) == 1;
                }
            }, 15000, null));
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "doubled"));
            // The key uses major 1 and minor 7, as advertised above.
            BCCategory category = new BeaconStore().findBeaconByIBeaconKey(CONGRESS_UUID + ":1:7").getCategories()[0];
            assertEquals("Auditorium", category.getName());
            assertEquals(5, category.getCustomValues().length);
        } finally {
            cloud("DELETE", "beacons/b-7", null);
        }
    }

    /** A connection to the stand-in cloud with the app token's Authorization header. */
    static HttpURLConnection cloudConnection(String path) throws Exception {
        // The base URL comes from the valtenor.api.url system property.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("valtenor.api.url") + "/" + path).openConnection();
        // The header is "ValteNor " followed by the app token in Base64.
        connection.setRequestProperty("Authorization", "ValteNor " + Base64.getEncoder().encodeToString(APP_TOKEN.getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /** A management call to the stand-in cloud, as a team member's tool would make it. */
    static void cloud(String method, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = cloudConnection(path);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request, and any status below 300 passes.
        assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
    }
}
