package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.account;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.dialogSaying;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.http;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.logIn;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.loggedIn;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.nextScreen;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.noNextScreen;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.noSpinner;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.tap;
import static com.obderex.ERA_EDTA_2015.Activity.AccountSteps.toLogin;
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
    public void resetServer() {
        http("POST", "_stub/reset");
    }

    @Test
    public void emailLoginKeepsTheSessionAndOpensHomeRegistered() {
        loggedIn("anna.schmidt@example.org", "anna2015");

        assertTrue(AppPreferences.isUserReg());
        assertEquals("7001", new AppPreferences(RuntimeEnvironment.getApplication()).getId());
        assertEquals("5001", new AppPreferences(RuntimeEnvironment.getApplication()).getPartyId());
        assertNotNull(SecurePreferences.getString("myCookie"));
        assertTrue(account("anna.schmidt@example.org").get("loggedIn").getAsBoolean());
    }

    @Test
    public void wrongEntriesShowTheirErrorsAndLeadToRecoveryOrRegistration() {
        ActivityRegistrationLoginEmail login = toLogin();

        logIn(login, "anna.schmidt@example.org", "");
        dialogSaying("You need to fill in something in the fields.");
        noSpinner();

        logIn(login, "anna.schmidt@example.org", "wrong");
        Dialog mismatch = dialogSaying("The username and password do not match.");
        noSpinner();
        tap(mismatch.findViewById(R.id.btnMessage2));
        nextScreen(ActivityRegistrationChangePassword.class);

        logIn(login, "nobody@example.org", "secret");
        Dialog unknown = dialogSaying("The username you entered does not exist.");
        noSpinner();
        tap(unknown.findViewById(R.id.btnMessage2));
        nextScreen(ActivityRegistrationCreateAnAccount.class);

        noNextScreen();
        assertFalse(AppPreferences.isUserReg());
    }
}
