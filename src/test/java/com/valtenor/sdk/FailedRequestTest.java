package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A request the cloud refuses: the app-token check answered 401 reaches the SDK as an error with
 * that status, which marks the token invalid and leaves no verified app.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestTest {

    private ServiceController<ValteNorSDKService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void refusedAppTokenIsMarkedInvalid() throws Exception {
        service = startSdk("NOT_A_TOKEN_OF_THIS_CLOUD", null);

        // The status is set when the answer arrives, so it is polled for up to 15 seconds.
        assertTrue("the token was not marked invalid", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return ValteNorSDK.getAppTokenVerificationStatus()
                        == ValteNorSDK.BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_INVALID;
            }
        }, 15000, null));
        // A refused token leaves no current app behind.
        assertNull(ValteNorSDK.getCurrentApp());
    }
}
