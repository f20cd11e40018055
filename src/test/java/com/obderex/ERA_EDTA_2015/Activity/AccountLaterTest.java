/*
 * Checks the path where the user skips the login: Home opens without an account, a preference
 * keeps that choice, and features that need an account show a register prompt instead of opening.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: "Later" on the login screen opens the app without an account; the account features ask
 * to register, and the next launch does not ask for the login again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLaterTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    @Test
    public void laterOpensHomeWithoutAnAccountAndIsRemembered() {
        ActivityHome home = homeWithoutAccount();
        // The later choice is read through an AppPreferences instance while the registered flag is
        // read statically, and the two must disagree: later is set, registered is not.
        assertTrue(new AppPreferences(RuntimeEnvironment.getApplication()).isUserRegLater());
        assertFalse(AppPreferences.isUserReg());
        dialogSaying("Please register to enjoy all of the available app features, such as the E-material service, My congress module and Q&A. These features are not available without registration.");

        tap(home.findViewById(R.id.btnEmaterials));
        dialogSaying("To use this service you are required to register with your badge barcode number.");
        noNextScreen();

        // A new launch of the tour, then the sponsored services, leads straight to Home with no
        // login screen in between, because the later choice was kept.
        tap(launch(ActivityWhatsNew.class).findViewById(R.id.btnContinue));
        tap(follow(ActivitySponsoredServices.class).findViewById(R.id.btnContinue));
        follow(ActivityHome.class);
    }
}
