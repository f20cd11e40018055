/*
 * Tests the SDK's GATT commands against Robolectric's Bluetooth shadows, with the test acting as
 * the beacon. An interceptor on the beacon's device adds the test's GATT service to each new
 * connection. It also wraps the SDK's callback in OnBinderThread, which records every
 * characteristic write and replays each event 50 ms later on its own thread. The first test waits
 * for the data request on the control characteristic, checks its bytes, indicates an answer, and
 * expects that answer before completion. The second test advertises a version other than the
 * cloud's and polls the latest beacon version until it is confirmed, then checks the first and
 * last writes.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.awaitSynced;
import static com.valtenor.sdk.SiteEntryTest.hear;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's GATT commands over Robolectric's Bluetooth shadows, with the test answering as the
 * beacon. A data request connects, finds the beacon's service, turns on indications, writes the
 * request to the control characteristic, and hands the indicated answer to the caller before it
 * reports completion. A crowd-sourced version check, for a beacon whose ad shows another version
 * than the cloud's, logs in to the beacon, writes the cloud's settings and version to it, and
 * confirms that version with the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconGattTest {

    /**
     * The beacon the first test hears and whose device gets the GATT interceptor; the version test
     * uses its own address.
     */
    static final String ADDRESS = "C4:BE:84:00:00:04";
    /**
     * The UUIDs of the service and characteristics the test's GATT server offers.
     */
    static final UUID SERVICE = UUID.fromString("DDBFBA71-9C58-4B5F-BE23-E5FDEEF11EF4");
    static final UUID INDICATOR = UUID.fromString("EB459771-C9D6-4841-8748-DF477740AC0B");
    static final UUID CONTROL = UUID.fromString("67A29537-CA4A-4536-ABEC-8B5C0A5B425B");
    static final UUID WATER = UUID.fromString("9993F233-AC1E-4139-84C2-62DB29EA081C");
    static final UUID MILK = UUID.fromString("233E302C-8BD5-42C7-9868-2F8D67555051");

    /**
     * Kept so tearDown can destroy the SDK service; it stays null if startSdk throws.
     */
    private ServiceController<ValteNorSDKService> service;

    /**
     * Android hands GATT events to the app on a binder thread, after the call that caused them
     * returns; Robolectric's shadows call back at once, inside the call. This passes them on later,
     * from another thread.
     */
    static final class OnBinderThread extends BluetoothGattCallback {
        /**
         * The SDK's own callback, which gets every event after the delay.
         */
        private final BluetoothGattCallback app;
        /** What the SDK wrote to the beacon: characteristic, then the bytes. */
        final List<Object[]> writes = new CopyOnWriteArrayList<>();
        /**
         * A single thread delivers the events in the order they arrived.
         */
        private final ExecutorService binder = Executors.newSingleThreadExecutor();

        OnBinderThread(BluetoothGattCallback app) {
            this.app = app;
        }

        /**
         * Waits 50 ms and then runs the event; an interrupt during the wait drops the event
         * instead of running it.
         */
        private void later(Runnable event) {
            binder.execute(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                event.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            later(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            later(() -> app.onCharacteristicRead(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Recorded at once, and the bytes are copied, so a later setValue on the same
            // characteristic cannot change the record.
            writes.add(new Object[] {characteristic.getUuid(), characteristic.getValue().clone()});
            later(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            later(() -> app.onCharacteristicChanged(gatt, characteristic));
        }
    }

    @After
    public void tearDown() {
        // Null when startSdk failed before assigning, so there is nothing to destroy.
        if (service != null) service.destroy();
    }

    @Test
    public void requestedDataIsWrittenAndTheIndicatedAnswerReachesTheCaller() throws Exception {
        // Starts the SDK, waits for the cloud to sync beacon CONGRESS_UUID:1:9, and then has it
        // heard from ADDRESS at -60 dBm. The SDK's beacon is then tied to the device the
        // interceptor answers for.
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        BCBeacon beacon = awaitSynced(CONGRESS_UUID + ":1:9");
        hear(ADDRESS, -60, CONGRESS_UUID, 1, 9);

        // The beacon's GATT server: its service, with the indicator and control characteristics.
        final AtomicReference<BluetoothGatt> connection = new AtomicReference<>();
        // The indicator has the indicate property and the descriptor at
        // 00002902-0000-1000-8000-00805f9b34fb. That is the standard client characteristic
        // configuration descriptor, which a client writes to turn indications on.
        final BluetoothGattCharacteristic indicator = new BluetoothGattCharacteristic(INDICATOR,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indicator.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(indicator);
        gattService.addCharacteristic(control);
        // The interceptor runs on each new GATT connection to ADDRESS. It offers the service,
        // allows notifications on the indicator, and keeps the connection so the test can indicate
        // on it later.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        // The callback is wrapped before any event is delivered, so every later
                        // callback to the SDK arrives late and on another thread.
                        shadowOf(gatt).setGattCallback(new OnBinderThread(shadowOf(gatt).getGattCallback()));
                        shadowOf(gatt).addDiscoverableService(gattService);
                        shadowOf(gatt).allowCharacteristicNotification(indicator);
                        connection.set(gatt);
                    }
                });

        final List<String> answers = new CopyOnWriteArrayList<>();
        final List<BCError> completed = new CopyOnWriteArrayList<>();
        // Asks the USB host endpoint for one item, "SERIAL". Answers and completion statuses are
        // gathered in lists that are safe to read from the test thread.
        beacon.requestDataArrayFromBeaconEndpoint(BCBeacon.BCBeaconEndpoint.BC_BEACON_ENDPOINT_USB_HOST, Collections.singletonList("SERIAL"),
                new BCBeaconCommandCallback() {
                    @Override public void onDidUpdateProgress(int percent) {}
                    @Override public void onDidUpdateStatus() {}

                    @Override
                    public void onDidResponseData(String responseData) {
                        answers.add(responseData);
                    }

                    @Override
                    public void onDidComplete(BCError error) {
                        completed.add(error);
                    }
                });

        // Holds once a connection exists and the SDK has written anything to the control
        // characteristic.
        assertTrue("the request was not written", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return connection.get() != null && control.getValue() != null;
            }
        }, 20000, null));
        // The request layout: byte 1 is 0xF0, byte 2 is the text length, and the text follows. For
        // "SERIAL" that is 6, then 6 bytes, 9 bytes in all with byte 0; byte 0 is not checked.
        byte[] request = control.getValue();
        assertEquals((byte) 0xF0, request[1]);
        assertEquals(6, request[2]);
        assertArrayEquals("SERIAL".getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(request, 3, request.length));

        // The beacon indicates its answer: the length, then the bytes.
        byte[] answer = "SN000004".getBytes(StandardCharsets.UTF_8);
        // A length byte, then the text: "SN000004" is 8 bytes, so the array is 9 long with 8 at
        // index 0.
        byte[] indication = new byte[answer.length + 1];
        indication[0] = (byte) answer.length;
        System.arraycopy(answer, 0, indication, 1, answer.length);
        indicator.setValue(indication);
        // Calling the wrapper's onCharacteristicChanged delivers the answer to the SDK 50 ms later
        // on the wrapper's thread.
        shadowOf(connection.get()).getGattCallback().onCharacteristicChanged(connection.get(), indicator);

        assertTrue("the request did not complete", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !completed.isEmpty();
            }
        }, 10000, null));
        // Exactly one answer, decoded back to the text, and a completion with status code 0.
        assertEquals(Collections.singletonList("SN000004"), answers);
        assertEquals(0, completed.get(0).getStatusCode());
    }

    @Test
    public void versionCheckWritesTheCloudsVersionToTheBeaconAndConfirmsIt() throws Exception {
        final String address = "C4:BE:84:00:00:05";
        // Starts the SDK with the crowd-sourced beacon update option on.
        service = startSdk(SiteEntryTest.APP_TOKEN, null,
                Collections.singletonMap("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES", "true"));
        final ServiceLocator sdk = ServiceLocator.SingletonHolder.INSTANCE;
        // Both the region's proximity UUID and beacon 2:1 must be loaded before an advertisement
        // can be matched to a cloud beacon.
        assertTrue("the cloud's regions and beacons were not loaded", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return sdk.getBeaconRegionManager().getProximityUUIDStrings().contains(CONGRESS_UUID)
                        && sdk.getBeaconManager().getBeaconByIBeaconKey(CONGRESS_UUID + ":2:1") != null;
            }
        }, 15000, null));

        // The server has three characteristics: control and milk are writable, and water is
        // readable.
        final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic water = new BluetoothGattCharacteristic(WATER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // Preset, so any read of water returns these four bytes.
        water.setValue(new byte[] {0x11, 0x22, 0x33, 0x44});
        final BluetoothGattCharacteristic milk = new BluetoothGattCharacteristic(MILK,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(control);
        gattService.addCharacteristic(water);
        gattService.addCharacteristic(milk);
        // Keeps the wrapper of the connection so its write log can be read once the version is
        // confirmed.
        final AtomicReference<OnBinderThread> beaconSide = new AtomicReference<>();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        beaconSide.set(new OnBinderThread(shadowOf(gatt).getGattCallback()));
                        shadowOf(gatt).setGattCallback(beaconSide.get());
                        shadowOf(gatt).addDiscoverableService(gattService);
                    }
                });

        // The beacon advertises firmware 0.3.0 and version 2; the cloud holds version 1.
        final byte[] record = BeaconRegionTest.valteNorIBeaconRecord(CONGRESS_UUID, 2, 1, -59);
        // Changes bytes of the record from valteNorIBeaconRecord so the ad shows firmware 0.3.0
        // and version 2.
        record[7] = 0x03;
        record[10] = 0x00;
        record[11] = 0x30;
        record[22] = 2;
        String hex = CONGRESS_UUID.replace("-", "");
        // Copies the last 8 bytes of the UUID into record bytes 23 to 30. For i = 0, hex
        // characters 16 and 17 go to byte 23.
        for (int i = 0; i < 8; i++) {
            record[23 + i] = (byte) Integer.parseInt(hex.substring(16 + 2 * i, 18 + 2 * i), 16);
        }
        // Feeds the ad straight to the SDK's scanner callback, from address at -60 dBm.
        ValteNorSDKService.getValteNorBLEScanner().new ScanResultCallback().onScanResult(1, scanResult(address, -60, record));

        // Asked through a beacon of the caller's own: the SDK's beacon serves the command's calls.
        final BCBeacon beacon = new BCBeacon();
        // A new BCBeacon that carries only the SDK beacon's id; the SDK's own beacon of that id
        // serves the call.
        beacon.setBeaconID(sdk.getBeaconManager().getBeaconByIBeaconKey(CONGRESS_UUID + ":2:1").getBeaconID());
        final AtomicReference<BCBeaconVersion> latest = new AtomicReference<>();
        final BCBeaconCallback versions = new FirmwareAndVersionsTest.NoBeaconCallback() {
            @Override
            public void onDidGetLatestBeaconVersion(BCBeaconVersion beaconVersion) {
                latest.set(beaconVersion);
            }
        };
        // The SDK asks its beacons for crowd-sourced updates every 30 seconds.
        assertTrue("the cloud's version was not confirmed", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                // getAndSet(null) clears each answer once it is read, so every poll judges a fresh
                // answer. Until one has a confirmation time, the test asks again; the first poll
                // finds nothing and only asks.
                BCBeaconVersion version = latest.getAndSet(null);
                if (version != null && version.getConfirmedAt() != null) return true;
                beacon.getLatestBeaconVersion(versions);
                return false;
            }
        }, 60000, null));

        List<Object[]> writes = beaconSide.get().writes;
        // The first write must go to the milk characteristic.
        assertEquals(MILK, writes.get(0)[0]);
        // The last write must go to control, carrying the write-version opcode and 1, the cloud's
        // version.
        byte[] lastWrite = (byte[]) writes.get(writes.size() - 1)[1];
        assertEquals(CONTROL, writes.get(writes.size() - 1)[0]);
        assertArrayEquals(new byte[] {(byte) BCBeaconFirmware$BCBeaconOpcode.BC_BEACON_OPCODE_WRITE_VERSION_LINE_3.getValue(), 1},
                lastWrite);
    }
}
