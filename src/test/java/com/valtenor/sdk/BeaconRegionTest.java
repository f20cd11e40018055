/*
 * Starts the SDK service and waits until the region list and the beacon with key UUID:1:2 are both
 * loaded. It then passes one hand-built advertisement straight to the scanner's result callback.
 * Because the record carries only the UUID's last 9 bytes, the match to the beacon can succeed
 * only if a loaded region completes the UUID. The controller is kept in a field so that tearDown
 * destroys the service even when an assertion fails.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's beacon regions come from the cloud at start, and their UUIDs complete the shortened
 * UUID of a ValteNor iBeacon advertisement, so the ad is matched to the cloud's beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegionTest {

    private ServiceController<ValteNorSDKService> service;

    /** A ValteNor iBeacon ad (type 2): major, minor, measured power and the UUID's last 9 bytes. */
    static byte[] valteNorIBeaconRecord(String uuid, int major, int minor, int measuredPower) {
        // The record is 31 bytes long, and every position not written below stays zero.
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x1B, (byte) 0xFF, 0x04, 0x01, 0x02};
        System.arraycopy(head, 0, record, 0, head.length);
        // Major and minor are stored big-endian, so major 1 gives record[12] = 0x00 and record[13]
        // = 0x01, and only the low 16 bits survive the casts.
        record[12] = (byte) (major >> 8);
        record[13] = (byte) major;
        record[14] = (byte) (minor >> 8);
        record[15] = (byte) minor;
        // The cast keeps the two's-complement low byte, so -59 is stored as 0xC5.
        record[20] = (byte) measuredPower;
        // Removing the dashes leaves 32 hex digits, so the offsets below count digits only.
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 9; i++) {
            // Digits 14 to 31 are the UUID's last 9 bytes. For CONGRESS_UUID the first pair parsed
            // is "2F", which goes to record[22].
            record[22 + i] = (byte) Integer.parseInt(hex.substring(14 + 2 * i, 16 + 2 * i), 16);
        }
        return record;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void regionUuidCompletesTheShortenedUuidOfAnAd() throws Exception {
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        final ServiceLocator sdk = ServiceLocator.SingletonHolder.INSTANCE;
        // Both parts must hold before the ad is fed, the region UUID to complete the ad's UUID and
        // the beacon to match it.
        assertTrue("the cloud's regions and beacons were not loaded", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return sdk.getBeaconRegionManager().getProximityUUIDStrings().contains(CONGRESS_UUID)
                        && sdk.getBeaconManager().getBeaconByIBeaconKey(CONGRESS_UUID + ":1:2") != null;
            }
        }, 15000, null));

        // No wait follows this call, so the assertions depend on the callback updating the beacon
        // before it returns.
        ValteNorSDKService.getValteNorBLEScanner().new ScanResultCallback()
                .onScanResult(1, scanResult("C4:BE:84:00:00:02", -62, valteNorIBeaconRecord(CONGRESS_UUID, 1, 2, -59)));

        BCBeacon beacon = sdk.getBeaconManager().getBeaconByIBeaconKey(CONGRESS_UUID + ":1:2");
        assertNotNull("the ad was not matched to the cloud's beacon", beacon.getLastDiscoveredAt());
        // The full UUID read from ad data shows that the shortened UUID was completed.
        assertEquals(CONGRESS_UUID, beacon.getProximityUUIDStringFromBCAdData());
    }
}
