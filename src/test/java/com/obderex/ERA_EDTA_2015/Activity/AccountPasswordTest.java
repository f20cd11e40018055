/*
 * Tests password recovery started from the login screen against the stub server. The test checks
 * three things: the dialog the app shows, the recovery requests the server records, and the stub
 * mailbox. recover opens recovery from a fresh login screen, types the address and submits it,
 * leaving the resulting dialog for the caller to inspect.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8: "Forgot password" asks the server to send a reset mail; an address without an account
 * offers to create one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    /**
     * Returns the recovery screen after submitting; the outcome of the request is read from the
     * dialog it raises, not from this return value.
     */
    private static ActivityRegistrationChangePassword recover(String email) {
        tap(toLogin().findViewById(R.id.btnForgotPassword));
        ActivityRegistrationChangePassword recovery = follow(ActivityRegistrationChangePassword.class);
        ((EditText) recovery.findViewById(R.id.editRegEmail)).setText(email);
        tap(recovery.findViewById(R.id.btnContinue));
        return recovery;
    }

    @Test
    public void aRecoveryRequestMailsTheAccountAndLeadsBackToTheLogin() {
        recover(ANNA);
        dialogSaying("An email has been sent to you with further instructions.").findViewById(R.id.btnCloseThisMessage).performClick();
        nextStarted(ActivityRegistrationLoginEmail.class);

        // Exactly one recovery request is recorded for the account, and the single stubbed mail
        // goes to that address with the request's token in its body, which ties the mail to that
        // request.
        JsonArray requests = serverState().getAsJsonArray("passwordRecoveries");
        assertEquals(1, requests.size());
        assertEquals(ANNA, requests.get(0).getAsJsonObject().get("email").getAsString());
        // The stub mailbox at _stub/mail is fetched with the get helper and parsed as a JSON array
        // of sent mails.
        JsonArray mail = JsonParser.parseString(get("_stub/mail")).getAsJsonArray();
        assertEquals(1, mail.size());
        JsonObject reset = mail.get(0).getAsJsonObject();
        assertEquals(ANNA, reset.getAsJsonArray("to").get(0).getAsString());
        assertTrue(reset.get("body").getAsString().contains(requests.get(0).getAsJsonObject().get("token").getAsString()));
    }

    @Test
    public void anAddressWithoutAnAccountOffersToCreateOne() {
        recover("nobody@example.org");
        tap(dialogSaying("An E-materials account does not exist with this email address. Please create a new E-materials account.")
                .findViewById(R.id.btnMessage2));
        nextStarted(ActivityRegistrationCreateAnAccount.class);
        // An unknown address records no recovery request on the server.
        assertEquals(0, serverState().getAsJsonArray("passwordRecoveries").size());
    }
}
