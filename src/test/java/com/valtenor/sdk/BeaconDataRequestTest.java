package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.await;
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
 * A data request to a ranged beacon goes over GATT (Robolectric's Bluetooth shadows, with the
 * test answering as the beacon): the SDK connects, finds the beacon's service, turns on
 * indications, writes the request to the control characteristic, and hands the indicated answer
 * to the caller before it reports completion.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconDataRequestTest {

    static final String ADDRESS = "C4:BE:84:00:00:04";
    static final UUID SERVICE = UUID.fromString("DDBFBA71-9C58-4B5F-BE23-E5FDEEF11EF4");
    static final UUID INDICATOR = UUID.fromString("EB459771-C9D6-4841-8748-DF477740AC0B");
    static final UUID CONTROL = UUID.fromString("67A29537-CA4A-4536-ABEC-8B5C0A5B425B");

    private ServiceController<ValteNorSDKService> service;

    /**
     * Android hands GATT events to the app on a binder thread, after the call that caused them
     * returns; Robolectric's shadows call back at once, inside the call. This passes them on later,
     * from another thread.
     */
    static final class OnBinderThread extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final ExecutorService binder = Executors.newSingleThreadExecutor();

        OnBinderThread(BluetoothGattCallback app) {
            this.app = app;
        }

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
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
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
        if (service != null) service.destroy();
    }

    @Test
    public void requestedDataIsWrittenAndTheIndicatedAnswerReachesTheCaller() throws Exception {
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        final BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        assertTrue("the cloud's beacons were not synced", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return beaconManager.getBeaconByIBeaconKey(CONGRESS_UUID + ":1:9") != null;
            }
        }, 15000, null));
        hear(ADDRESS, -60, CONGRESS_UUID, 1, 9);
        BCBeacon beacon = beaconManager.getBeaconByIBeaconKey(CONGRESS_UUID + ":1:9");

        // The beacon's GATT server: its service, with the indicator and control characteristics.
        final AtomicReference<BluetoothGatt> connection = new AtomicReference<>();
        final BluetoothGattCharacteristic indicator = new BluetoothGattCharacteristic(INDICATOR,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indicator.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(indicator);
        gattService.addCharacteristic(control);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        shadowOf(gatt).setGattCallback(new OnBinderThread(shadowOf(gatt).getGattCallback()));
                        shadowOf(gatt).addDiscoverableService(gattService);
                        shadowOf(gatt).allowCharacteristicNotification(indicator);
                        connection.set(gatt);
                    }
                });

        final List<String> answers = new CopyOnWriteArrayList<>();
        final List<BCError> completed = new CopyOnWriteArrayList<>();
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

        assertTrue("the request was not written", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return connection.get() != null && control.getValue() != null;
            }
        }, 20000, null));
        byte[] request = control.getValue();
        assertEquals((byte) 0xF0, request[1]);
        assertEquals(6, request[2]);
        assertArrayEquals("SERIAL".getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(request, 3, request.length));

        // The beacon indicates its answer: the length, then the bytes.
        byte[] answer = "SN000004".getBytes(StandardCharsets.UTF_8);
        byte[] indication = new byte[answer.length + 1];
        indication[0] = (byte) answer.length;
        System.arraycopy(answer, 0, indication, 1, answer.length);
        indicator.setValue(indication);
        shadowOf(connection.get()).getGattCallback().onCharacteristicChanged(connection.get(), indicator);

        assertTrue("the request did not complete", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !completed.isEmpty();
            }
        }, 10000, null));
        assertEquals(Collections.singletonList("SN000004"), answers);
        assertEquals(0, completed.get(0).getStatusCode());
    }
}
