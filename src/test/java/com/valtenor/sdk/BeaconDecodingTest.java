package com.valtenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An iBeacon advertisement, as the BLE scan callback receives it, becomes a ranged beacon with its
 * iBeacon key, its distance from RSSI and measured power, and the proximity band of that distance;
 * so does the vendor's sphynx advertisement, with the measured power, battery and power it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconDecodingTest {

    static final String UUID_STRING = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    private BCBeaconManager beaconManager;

    /** Flags, then the Apple manufacturer data: 4C 00 02 15, UUID, major, minor, measured power. */
    static byte[] iBeaconRecord(String uuid, int major, int minor, int measuredPower) {
        // 30 bytes: the 3-byte flags entry, then 27 for the manufacturer entry, its length byte
        // plus the 0x1A = 26 it declares.
        byte[] record = new byte[30];
        // 02 01 06 is the flags entry. FF marks manufacturer data, 4C 00 is Apple's company id low
        // byte first, and 02 15 is the iBeacon type and its 21-byte length: 16 UUID, 2 major, 2
        // minor, 1 power.
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex characters becomes one byte, filling bytes 9 to 24.
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are big-endian, high byte first. Values above 65535 lose their upper
        // bits.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // Stored as a signed byte, so -59 becomes 0xC5.
        record[29] = (byte) measuredPower;
        return record;
    }

    static ScanResult scanResult(String address, int rssi, byte[] record) {
        // In order: event type 0, primary PHY 1 (LE 1M), secondary PHY unused, advertising SID 255
        // and tx power 127 (both "not present"), the RSSI, and periodic interval 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 0, 1, 0, 255, 127, rssi, 0,
                ScanRecord.parseFromBytes(record), System.nanoTime());
    }

    /** A beacon as the cloud sends it, synced the way PaginatorCallback marks downloaded beacons. */
    static BCBeacon syncedBeacon(String json) {
        BCBeacon beacon = GsonHolder.getGson().fromJson(json, BCBeacon.class);
        beacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED);
        return beacon;
    }

    @Before
    public void setUp() {
        // Clearing the locator's instances gives each test a fresh manager. tearDown clears them
        // again.
        ServiceLocator.SingletonHolder.INSTANCE.instances.clear();
        beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
    }

    @After
    public void tearDown() {
        beaconManager.stopScanner();
        ServiceLocator.SingletonHolder.INSTANCE.instances.clear();
    }

    @Test
    public void iBeaconAdvertisementIsRangedWithKeyDistanceAndProximity() throws Exception {
        beaconManager.updateBeacons(Arrays.asList(syncedBeacon(
                "{\"id\":\"beacon-1\",\"name\":\"Hall A\",\"proximityUUID\":\"" + UUID_STRING + "\",\"major\":1,\"minor\":2}"),
                syncedBeacon("{\"id\":\"beacon-2\",\"name\":\"Stand 7\",\"bluetoothAddress\":\"C4BE84000007\"}")),
                null, false);

        final CountDownLatch ranged = new CountDownLatch(2);
        final Map<String, BCBeacon> rangedBeacons = new ConcurrentHashMap<>();
        beaconManager.setSiteListener(new BCSiteManager.BeaconListener(null) {
            @Override
            public void onBeaconsRanged(List<BCBeacon> beacons) {
                for (BCBeacon beacon : beacons) {
                    if (rangedBeacons.putIfAbsent(beacon.getName(), beacon) == null) ranged.countDown();
                }
            }
        });

        // The sphynx layout after the vendor's id 04 01: mode 4 and type 1, then (from the ad's
        // byte 5) tx power at 19, measured power at 20, battery at 21, the address at 22.
        byte[] sphynx = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x04, 0x01, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                -4, -60, 87, (byte) 0xC4, (byte) 0xBE, (byte) 0x84, 0x00, 0x00, 0x07, 0, 0};
        BleScanner scanner = new BleScanner(new BleScanCallback());
        // -65 dBm against -59 dBm measured at one metre: 10^(6/20) = 1.995 m, the near band.
        scanner.new ScanResultCallback().onScanResult(1,
                scanResult("00:11:22:33:44:55", -65, iBeaconRecord(UUID_STRING, 1, 2, -59)));
        // The scan address differs from Stand 7's. It is matched through the address in ad bytes
        // 22 to 27, C4 BE 84 00 00 07.
        scanner.new ScanResultCallback().onScanResult(1, scanResult("00:11:22:33:44:77", -66, sphynx));
        beaconManager.startScanner();

        assertTrue("no ranging report of both", ranged.await(5, TimeUnit.SECONDS));
        BCBeacon beacon = rangedBeacons.get("Hall A");
        // The iBeacon key is UUID:major:minor.
        assertEquals(UUID_STRING + ":1:2", beacon.getIBeaconKey());
        assertEquals("Hall A", beacon.getName());
        assertNotNull(beacon.getAccuracy());
        assertEquals(1.995, beacon.getAccuracy(), 0.001);
        assertEquals(BCBeacon.BCProximity.BC_PROXIMITY_NEAR, beacon.getProximity());

        // -66 dBm against the sphynx ad's -60 dBm: 1.995 m again.
        BCBeacon stand = rangedBeacons.get("Stand 7");
        assertEquals(1.995, stand.getAccuracy(), 0.001);
        assertEquals(BCBeacon.BCProximity.BC_PROXIMITY_NEAR, stand.getProximity());
        // 87 and -4 come from the ad's bytes 21 and 19.
        assertEquals(Integer.valueOf(87), stand.getBatteryLevelFromBCAdData());
        assertEquals(Integer.valueOf(-4), stand.getTXPowerLevelFromBCAdData());
    }
}
