/*
 * Starts the SDK and waits for beacon 1:1, then setUp wraps the beacon's operation listener so
 * each successful operation's Bundle is recorded in results before the original listener sees it.
 * Errors arrive through a callback that records only failures. The firmware test downloads the
 * image for the synced version and checks its bytes, then sets an unknown version and expects a
 * 404 with no new result. The paginator test loads page 1 and compares the parsed versions with
 * the reported Bundle. Both lists are copy-on-write because SDK threads append to them while the
 * test thread reads.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.awaitSynced;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A synced beacon's firmware image comes from the cloud for its model and latest firmware version,
 * a version the cloud lacks comes back as an error, and its version paginator gathers the
 * beacon's versions page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAndVersionsTest {

    private ServiceController<ValteNorSDKService> service;
    private BCBeacon beacon;
    private final List<BCError> errors = new CopyOnWriteArrayList<>();
    private final List<Bundle> results = new CopyOnWriteArrayList<>();

    /** A beacon callback that hears nothing, for overriding the calls a test waits for. */
    static class NoBeaconCallback implements BCBeaconCallback {
        @Override public void onDidUpdateBeacon() {}
        @Override public void onDidLoadBeaconInsights(BCBeaconInsights beaconInsights) {}
        @Override public void onDidGetBeaconVersion(BCBeaconVersion beaconVersion) {}
        @Override public void onDidGetLatestBeaconVersion(BCBeaconVersion beaconVersion) {}
        @Override public void onDidConfirmBeaconVersion() {}
        @Override public void onDidRefreshBeacon() {}
        @Override public void onDidGetLatestBeacon(BCBeacon latestBeacon) {}
        @Override public void onDidFailWithError(BCError error) {}
    }

    /**
     * Only failures are recorded here; successes reach results through the wrapped listener.
     */
    private final BCBeaconCallback callback = new NoBeaconCallback() {
        @Override
        public void onDidFailWithError(BCError error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        beacon = awaitSynced(CONGRESS_UUID + ":1:1");
        // The beacon hands the download's result to no callback: its listener is watched here.
        final OperationListener sdk = beacon.mOperationCallback;
        // Each call is passed on to the original listener so the SDK's own handling is unchanged,
        // and onSuccess is forwarded without being recorded.
        beacon.mOperationCallback = new OperationListener() {
            @Override
            public void onSuccess(Bundle output) {
                sdk.onSuccess(output);
            }

            @Override
            public void onOperationSuccess(BCOperation operation, Bundle output) {
                // The result is added before delegating, so it is recorded even if the SDK's
                // handler throws.
                results.add(output);
                sdk.onOperationSuccess(operation, output);
            }

            @Override
            public void onOperationError(BCOperation operation, BCError error) {
                sdk.onOperationError(operation, error);
            }
        };
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void firmwareOfTheBeaconsModelIsDownloadedAndAMissingOneFails() throws Exception {
        beacon.downloadOTAFile(null, callback);
        // The wait ends on a result or an error, so a failure shows as the errors message below
        // rather than as a timeout.
        assertTrue("no firmware came", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty() || !errors.isEmpty();
            }
        }, 10000, null));
        assertTrue("errors: " + errors, errors.isEmpty());
        // The outer Bundle holds a Bundle under the same key that the inner one uses for the byte
        // array.
        Bundle firmware = results.get(0).getParcelable(ValteNorSDK.EXTRA_BEACON_FIRMWARE);
        byte[] image = firmware.getByteArray(ValteNorSDK.EXTRA_BEACON_FIRMWARE);
        byte[] name = "firmware BC-310 4.0\n".getBytes(StandardCharsets.UTF_8);
        // The name line "firmware BC-310 4.0\n" is 20 bytes, so the image must be 20 + 256 = 276
        // bytes.
        assertEquals(name.length + 256, image.length);
        assertArrayEquals(name, java.util.Arrays.copyOf(image, name.length));
        // The cast makes the expected last byte -1 as a Java byte.
        assertEquals((byte) 255, image[image.length - 1]);

        // The same beacon, callback and lists are reused, so errors is still empty and results
        // holds one entry when this second download starts.
        beacon.setLatestFirmwareVersion("9.9");
        beacon.downloadOTAFile(null, callback);
        assertTrue("no error for a firmware the cloud lacks", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !errors.isEmpty();
            }
        }, 10000, null));
        // The error carries the HTTP status, and results staying at 1 shows the failed download
        // added nothing.
        assertEquals(404, errors.get(0).getStatusCode());
        assertEquals(1, results.size());
    }

    @Test
    public void versionPaginatorLoadsTheBeaconsVersions() throws Exception {
        final Paginator versions = beacon.getBeaconVersionPaginator();
        // Page numbers start at 1, and the page's result reaches the wrapped listener as a Bundle.
        versions.loadPage(1);
        assertTrue("no versions came", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty() || !errors.isEmpty();
            }
        }, 10000, null));
        assertTrue("errors: " + errors, errors.isEmpty());
        // The pagination state and the parsed versions are read directly from the paginator's
        // fields once the callback has run.
        assertEquals(1, versions.pagination.getPage());
        BCBeaconVersion version = versions.versions.get(0);
        assertEquals("b-1", version.getBeaconID());
        assertEquals(Integer.valueOf(1), version.getVersion());
        assertEquals(CONGRESS_UUID, version.getProximityUUID());
        assertEquals("4.0", version.getFirmwareVersion());
        // The reported list is read by its literal key, and its size must equal what the paginator
        // parsed.
        List<BCBeaconVersion> reported = results.get(0).getParcelableArrayList("ValteNorSDK_BEACON_VERSIONS");
        assertEquals(versions.versions.size(), reported.size());
    }
}
