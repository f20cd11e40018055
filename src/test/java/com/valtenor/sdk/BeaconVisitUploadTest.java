/*
 * Starts the SDK, waits for beacon 1:3 to sync, and keeps feeding its advertisement to the scanner
 * callback until the visit tracker holds an active visit for SN000003. It then stops feeding, so
 * the reading ages out and the visit ends. The test polls the server's state through postedVisit
 * until a visit with the recorded id appears, then checks its fields.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.iBeaconRecord;
import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.SITE_ID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.awaitSynced;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A beacon is ranged while the scanner's sessions run, drops out of range, and its finished visit
 * reaches the stand-in cloud's beaconvisits.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconVisitUploadTest {

    private ServiceController<ValteNorSDKService> service;

    /** The visit with this id the stand-in server holds, or null. */
    static JsonObject postedVisit(String beaconVisitID) throws Exception {
        // A base URL ending in /cloud has that ending replaced by the state path, and any other
        // base is requested unchanged. An unset property throws NullPointerException.
        String state = System.getProperty("valtenor.api.url").replaceAll("/cloud$", "/_stub/state");
        HttpURLConnection connection = (HttpURLConnection) new URL(state).openConnection();
        // The whole body is read before parsing. For an error status, getInputStream throws and
        // the caller fails.
        try (InputStream in = connection.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // If the cloud object or its beaconVisits array is missing, the loop throws instead of
            // returning null.
            for (JsonElement visit : o.getAsJsonObject("cloud").getAsJsonArray("beaconVisits")) {
                // Visits are matched by id alone, and the first match is returned.
                if (beaconVisitID.equals(visit.getAsJsonObject().get("beaconVisitID").getAsString())) {
                    return visit.getAsJsonObject();
                }
            }
            return null;
        } finally {
            // Disconnecting in finally releases the connection even when parsing fails.
            connection.disconnect();
        }
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void finishedVisitIsPostedToBeaconVisits() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        // The ad can only be tied to a beacon once the cloud's beacon 1:3 is held.
        awaitSynced(CONGRESS_UUID + ":1:3");

        // Hall A is heard for a few seconds, then no more.
        final BleScanner.ScanResultCallback results = ValteNorSDKService.getValteNorBLEScanner().new ScanResultCallback();
        final BeaconVisitTracker visits = ServiceLocator.SingletonHolder.INSTANCE.getSession();
        // The eachRound runnable sends the ad again before every check, about every 200 ms, until
        // a visit for the serial exists.
        assertTrue("no visit began", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return visits.activeVisits.containsKey("SN000003");
            }
        }, 10000, new Runnable() {
            @Override
            public void run() {
                results.onScanResult(1, scanResult("C4:BE:84:00:00:03", -62, iBeaconRecord(CONGRESS_UUID, 1, 3, -59)));
            }
        }));

        // Out of range: the scan sessions age the reading out, the visit ends and is uploaded.
        final String visitID = visits.activeVisits.get("SN000003").getBeaconVisitID();
        // The one-element array lets the anonymous Condition pass its result out, since captured
        // locals must be final.
        final JsonObject[] posted = new JsonObject[1];
        // The 90-second limit leaves time for the reading to age out after feeding stops, for the
        // visit to end and then for the upload.
        assertTrue("the visit did not reach beaconvisits", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                try {
                    posted[0] = postedVisit(visitID);
                } catch (Exception e) {
                    // Rethrowing as AssertionError stops the wait with the cause instead of
                    // retrying a failed request every round.
                    throw new AssertionError(e);
                }
                return posted[0] != null;
            }
        }, 90000, null));

        JsonObject visit = posted[0];
        assertEquals("SN000003", visit.get("serialNumber").getAsString());
        assertEquals(SITE_ID, visit.get("siteID").getAsString());
        assertEquals(CONGRESS_UUID, visit.get("proximityUUID").getAsString());
        assertEquals(3, visit.get("minor").getAsInt());
        assertNotNull(visit.get("beganAt"));
        assertNotNull(visit.get("endedAt"));
        // Every fed result had RSSI -62, so the result that began the visit must carry it.
        assertEquals(-62, visit.get("rssiWhenVisitBegan").getAsInt());
    }
}
