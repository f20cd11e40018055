package com.valtenor.sdk;

import static com.valtenor.sdk.BeaconDecodingTest.UUID_STRING;
import static com.valtenor.sdk.BeaconDecodingTest.iBeaconRecord;
import static com.valtenor.sdk.BeaconDecodingTest.scanResult;
import static com.valtenor.sdk.BeaconDecodingTest.syncedBeacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A monitored trigger fires on the ranged beacons its filter keeps, fills the event from the
 * surviving beacon, and stops firing once it has fired more than its repeat count.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTriggerTest {

    private BCBeaconManager beaconManager;
    private BCEventManager eventManager;

    @Before
    public void setUp() {
        // Cached instances are dropped so the locator builds fresh managers for this test.
        ServiceLocator.SingletonHolder.INSTANCE.instances.clear();
        beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        eventManager = BCEventManager.getInstance();
        // The event manager is a process-wide singleton; it joins this test's beacon manager the
        // way its constructor joins the first one.
        eventManager.mSiteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
        // This listener is how ranged beacons reach the event manager's triggers.
        beaconManager.setEventListener(new BeaconUpdateListener(eventManager));
    }

    @After
    public void tearDown() {
        beaconManager.stopScanner();
        // The event manager outlives the test, so its monitored events are cleared here.
        eventManager.removeAllMonitoredEvents();
        ServiceLocator.SingletonHolder.INSTANCE.instances.clear();
    }

    @Test
    public void triggerFiresOnceOnTheBeaconItsFilterKeeps() throws Exception {
        beaconManager.updateBeacons(Arrays.asList(
                syncedBeacon("{\"id\":\"near-1\",\"siteID\":\"site-1\",\"proximityUUID\":\"" + UUID_STRING + "\",\"major\":7,\"minor\":1}"),
                syncedBeacon("{\"id\":\"far-2\",\"siteID\":\"site-1\",\"proximityUUID\":\"" + UUID_STRING + "\",\"major\":7,\"minor\":2}")),
                null, false);

        BCTrigger trigger = new BCTrigger();
        trigger.setEventIdentifier("far-away");
        trigger.setFilters(Collections.<IBCEventFilter>singletonList(
                BCEventFilter.filterByProximity(BCBeacon.BCProximity.BC_PROXIMITY_FAR)));
        // A copy-on-write list is used because events can be added from the ranging thread while
        // the test reads the list.
        final List<BCTriggeredEvent> fired = new CopyOnWriteArrayList<>();
        eventManager.monitorEventWithTrigger(trigger, new BCEventManagerCallback() {
            @Override
            public void onTriggeredEvent(BCTriggeredEvent triggeredEvent) {
                fired.add(triggeredEvent);
            }
        });

        // This scanner is never started. Its callback is fed ads directly.
        BleScanner scanner = new BleScanner(new BleScanCallback());
        BleScanner.ScanResultCallback results = scanner.new ScanResultCallback();
        // -60 dBm is about 1.1 m (near), -80 dBm about 11 m (far), at -59 dBm measured power.
        results.onScanResult(1, scanResult("00:11:22:33:44:01", -60, iBeaconRecord(UUID_STRING, 7, 1, -59)));
        results.onScanResult(1, scanResult("00:11:22:33:44:02", -80, iBeaconRecord(UUID_STRING, 7, 2, -59)));
        // Ranging starts after both ads are in, so the first pass sees both beacons.
        beaconManager.startScanner();

        // Several ranging passes, one a second: only the first may fire (repeat count 0).
        long deadline = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        assertEquals(1, fired.size());
        BCTriggeredEvent event = fired.get(0);
        assertEquals(BCTriggeredEvent.BCTriggerState.BC_TRIGGER_STATE_TRIGGERED, event.getTriggerState());
        assertEquals(1, event.getTriggeredCount());
        assertEquals("far-away", event.getEvent().getEventIdentifier());
        assertEquals("far-2", event.getEvent().getBeaconID());
        assertEquals("site-1", event.getEvent().getSiteID());
        // An accuracy above 3 m shows the event came from the far beacon.
        assertTrue(event.getEvent().getAccuracy() > 3.0);
        // A trigger that has used up its repeats is no longer monitored.
        assertTrue(eventManager.getAllMonitoredEventIdentifiers().isEmpty());
    }
}
