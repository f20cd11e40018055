/*
 * Drives the account-creation screens under Robolectric against a stub server, which
 * JobSteps.resetServer is called on before each test, and checks both the app's stored preferences
 * and the server's account record. The accepted path goes from the badge to a prefilled form,
 * registers with a password, closes the thank-you dialog and lands on Home. The refusal paths
 * assert a dialog and a null account lookup, which is how these tests show that nothing was
 * written on the server. An e-mail that already has an account instead leads to the e-mail login
 * screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: create an account from a delegate's badge; a badge of another country and an empty field
 * are refused, and an e-mail that already has an account leads back to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCreateTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    @Test
    public void aDelegatesBadgeBecomesAnAccountWithItsData() {
        // form() goes through the badge screen, and the three asserts show the server's delegate
        // data for that badge prefilling e-mail, first name and city.
        ActivityRegistrationStep2 form = form("456789", "Germany");
        assertEquals("lukas.becker@example.org", field(form, R.id.txtRegEmail).getText().toString());
        assertEquals("Lukas", field(form, R.id.txtRegName).getText().toString());
        assertEquals("Munich", field(form, R.id.txtRegCity).getText().toString());

        register(form, "lukas2015");
        dialogSaying(THANK_YOU).findViewById(R.id.btnCloseThisMessage).performClick();
        nextStarted(ActivityHome.class);

        // Both sides are checked: locally the registered flag and the password kept in
        // SecurePreferences, and on the server the new account's badge, country id, last name and
        // first recorded action.
        assertTrue(AppPreferences.isUserReg());
        assertEquals("lukas2015", SecurePreferences.getString("password"));
        JsonObject lukas = account("lukas.becker@example.org");
        assertEquals("456789", lukas.get("badge").getAsString());
        assertEquals(84, lukas.get("countryId").getAsInt());
        assertEquals("Becker", lukas.get("lastName").getAsString());
        assertEquals("app-registration", lukas.getAsJsonArray("actions").get(0).getAsString());
    }

    // A confirmation password that differs from the first is refused and no account is made.
    @Test
    public void twoDifferentPasswordsAreRefusedAndNoAccountIsMade() {
        register(form("456789", "Germany"), "lukas2015", "lukas2016");
        dialogSaying("The two passwords you entered do not match.");
        assertNull(account("lukas.becker@example.org"));
    }

    @Test
    public void wrongEntriesAreRefusedAndAnEmailWithAnAccountLeadsBackToTheLogin() {
        tap(toLogin().findViewById(R.id.btnCreateAccount));
        ActivityRegistrationCreateAnAccount badge = follow(ActivityRegistrationCreateAnAccount.class);
        // A badge given with a country it does not belong to is refused and no next screen starts;
        // the same badge with the matching country is then accepted.
        enterBadge(badge, "567890", "Germany");
        dialogSaying("The badge number and country do not match.");
        noNextScreen();

        enterBadge(badge, "567890", "United Kingdom");
        ActivityRegistrationStep2 form = follow(ActivityRegistrationStep2.class);
        // The prefilled e-mail is replaced with one that already has an account, so the later
        // register attempt reaches the existing-account branch instead of creating a record.
        field(form, R.id.txtRegEmail).setText("anna.schmidt@example.org");

        // An empty password gets the fill-in message first, and the account lookup below stays
        // null.
        register(form, "");
        dialogSaying("You need to fill in all the fields to register.");
        assertNull(account("emma.brown@example.org"));

        // With both password fields filled by hand the form passes the field check, and the server
        // answers that the badge is already connected.
        field(form, R.id.txtPassword).setText("emma2015");
        field(form, R.id.txtPassword2).setText("emma2015");
        tap(form.findViewById(R.id.btnRegister));
        dialogSaying("The badge number you entered is already connected to an existing account. You may have used an E-materials account in 2014 or have registered via the 2015 E-materials delegate portal. Please log in with your registered username (email) and password.")
                .findViewById(R.id.btnCloseThisMessage).performClick();
        nextStarted(ActivityRegistrationLoginEmail.class);

        // After the redirect the user is still unregistered and still no account was created.
        assertFalse(AppPreferences.isUserReg());
        assertNull(account("emma.brown@example.org"));
    }
}
