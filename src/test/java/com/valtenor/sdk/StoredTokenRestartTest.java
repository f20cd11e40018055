/*
 * Checks that the token and options given when the SDK first starts survive a restart of its
 * service, and that a boot-time start without them leaves the SDK with no token. The first test
 * starts the SDK, waits until the token is verified and destroys the service. It then calls
 * freshSdk, which stands for the fresh process, and starts the service with a null intent. The
 * second test drives the boot receiver and runs the service from the intent it asked to start.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.CONGRESS_UUID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.freshSdk;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * The token and options the SDK was started with are stored: the system's restart of the sticky
 * service (a null intent, in a fresh process) takes them up, verifies the token again and syncs
 * the app's beacons. At boot, before the app ever started the SDK, the service starts without a
 * token.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredTokenRestartTest {

    /**
     * Shared with tearDown so whichever service a test last built gets destroyed.
     */
    private ServiceController<ValteNorSDKService> service;

    @After
    public void tearDown() {
        // Null when a test failed before building a service.
        if (service != null) service.destroy();
    }

    @Test
    public void restartWithoutIntentUsesTheStoredTokenAndOptions() throws Exception {
        // The options map sets RSSI smoothing to "false"; the restart must bring back this value.
        service = startSdk(SiteEntryTest.APP_TOKEN, null, Collections.singletonMap("BC_OPTION_USE_RSSI_SMOOTHING", "false"));
        // await returns whether the condition came true within the 15000 given; a current app
        // appears only once the token was verified.
        assertTrue("the token was not verified", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return ValteNorSDK.getCurrentApp() != null;
            }
        }, 15000, null));
        // Destroys the first service before the restart, so only one instance is live.
        service.destroy();

        freshSdk();
        // A null intent is how the system restarts a sticky service, so the token and options can
        // only come from what was stored; the arguments are flags 0 and start id 2.
        service = Robolectric.buildService(ValteNorSDKService.class, null).create().startCommand(0, 2);

        assertTrue("the stored token was not verified again", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return ValteNorSDK.getAppTokenVerificationStatus()
                        == ValteNorSDK.BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_VERIFIED;
            }
        }, 15000, null));
        assertEquals(SiteEntryTest.APP_TOKEN, ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getAppToken());
        // False only because the stored "false" option was read back.
        assertFalse(ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().isUseRssiSmoothing());
        assertEquals("Congress app", ValteNorSDK.getCurrentApp().getName());
        final BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        assertTrue("the stored options did not sync the app's beacons", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                // The beacon key is the Congress UUID joined with 1 and 1 by colons; it shows up
                // only after the beacons synced.
                return beaconManager.getBeaconByIBeaconKey(CONGRESS_UUID + ":1:1") != null;
            }
        }, 15000, null));
    }

    @Test
    public void bootBeforeAnyStartRunsTheServiceWithoutAToken() throws Exception {
        freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Calling onReceive directly with ACTION_BOOT_COMPLETED acts as the boot broadcast; the
        // shadow then records the service intent the receiver started.
        new ValteNorSDKServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ValteNorSDKService.class.getName(), started.getComponent().getClassName());

        // Builds the service from the receiver's own intent, so the run sees exactly what boot
        // would send.
        service = Robolectric.buildService(ValteNorSDKService.class, started).create().startCommand(0, 1);

        assertEquals(ValteNorSDK.BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_NOT_PROVIDED,
                ValteNorSDK.getAppTokenVerificationStatus());
        assertNull(ValteNorSDK.getCurrentApp());
    }
}
