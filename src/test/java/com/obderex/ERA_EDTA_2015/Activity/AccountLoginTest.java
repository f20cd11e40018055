/*
 * Logs in through the e-mail login screen and checks what a successful login stores locally and
 * what it marks on the stub server. The failure test reuses one login screen for three wrong
 * entries in a row. Each entry shows its own dialog with no spinner left running. Two of the
 * dialogs offer a second button that leads to password change or account creation.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: log in with e-mail and password, and the errors the login screen shows on a wrong entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    @Test
    public void emailLoginKeepsTheSessionAndOpensHomeRegistered() {
        loggedIn(ANNA, ANNA_PASSWORD);

        assertTrue(AppPreferences.isUserReg());
        // The user id, party id and session cookie are kept on the app side, and the server flags
        // the account as logged in.
        assertEquals("7001", new AppPreferences(RuntimeEnvironment.getApplication()).getId());
        assertEquals("5001", new AppPreferences(RuntimeEnvironment.getApplication()).getPartyId());
        assertNotNull(SecurePreferences.getString("myCookie"));
        assertTrue(account(ANNA).get("loggedIn").getAsBoolean());
    }

    @Test
    public void wrongEntriesShowTheirErrorsAndLeadToRecoveryOrRegistration() {
        ActivityRegistrationLoginEmail login = toLogin();

        // An empty password gets the fill-in message and leaves no spinner running.
        logIn(login, ANNA, "");
        dialogSaying("You need to fill in something in the fields.");
        noSpinner();

        logIn(login, ANNA, "wrong");
        Dialog mismatch = dialogSaying("The username and password do not match.");
        noSpinner();
        // btnMessage2 is the dialog's second action: from the mismatch dialog it opens password
        // change, and from the unknown-user dialog it opens account creation.
        tap(mismatch.findViewById(R.id.btnMessage2));
        nextStarted(ActivityRegistrationChangePassword.class);

        logIn(login, "nobody@example.org", "secret");
        Dialog unknown = dialogSaying("The username you entered does not exist.");
        noSpinner();
        tap(unknown.findViewById(R.id.btnMessage2));
        nextStarted(ActivityRegistrationCreateAnAccount.class);

        // No further screen is pending after the two followed dialogs, and the user is still not
        // registered.
        noNextScreen();
        assertFalse(AppPreferences.isUserReg());
    }
}
