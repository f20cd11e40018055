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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An iBeacon advertisement, as the BLE scan callback receives it, becomes a ranged beacon with its
 * iBeacon key, its distance from RSSI and measured power, and the proximity band of that distance.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconDecodingTest {

    static final String UUID_STRING = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    private BCBeaconManager beaconManager;

    /** Flags, then the Apple manufacturer data: 4C 00 02 15, UUID, major, minor, measured power. */
    static byte[] iBeaconRecord(String uuid, int major, int minor, int measuredPower) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) measuredPower;
        return record;
    }

    static ScanResult scanResult(String address, int rssi, byte[] record) {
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
        beaconManager.updateBeacons(Collections.singletonList(syncedBeacon(
                "{\"id\":\"beacon-1\",\"name\":\"Hall A\",\"proximityUUID\":\"" + UUID_STRING + "\",\"major\":1,\"minor\":2}")),
                null, false);

        final CountDownLatch ranged = new CountDownLatch(1);
        final AtomicReference<List<BCBeacon>> rangedBeacons = new AtomicReference<>();
        beaconManager.setSiteListener(new BCSiteManager.BeaconListener(null) {
            @Override
            public void onBeaconsRanged(List<BCBeacon> beacons) {
                if (beacons.size() > 0 && rangedBeacons.compareAndSet(null, beacons)) {
                    ranged.countDown();
                }
            }
        });

        BleScanner scanner = new BleScanner(new BleScanCallback());
        // -65 dBm against -59 dBm measured at one metre: 10^(6/20) = 1.995 m, the near band.
        scanner.new ScanResultCallback().onScanResult(1,
                scanResult("00:11:22:33:44:55", -65, iBeaconRecord(UUID_STRING, 1, 2, -59)));
        beaconManager.startScanner();

        assertTrue("no ranging report", ranged.await(5, TimeUnit.SECONDS));
        BCBeacon beacon = rangedBeacons.get().get(0);
        assertEquals(UUID_STRING + ":1:2", beacon.getIBeaconKey());
        assertEquals("Hall A", beacon.getName());
        assertNotNull(beacon.getAccuracy());
        assertEquals(1.995, beacon.getAccuracy(), 0.001);
        assertEquals(BCBeacon.BCProximity.BC_PROXIMITY_NEAR, beacon.getProximity());
    }
}
