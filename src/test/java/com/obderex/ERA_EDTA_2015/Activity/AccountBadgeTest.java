/*
 * Tests of the badge screens. Before each test the server is reset. Each test then walks the
 * registration screens with the JobSteps helpers and checks the dialogs shown, the next screen
 * started, the stored preferences and the account record held on the server. connectAfterLogin()
 * and badgeLogin() are the two ways to reach the badge screen. installScanner() and scan() stand
 * in for the external barcode scanner and its result.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5, 6 and 40: an account without a badge connects one after its login; a delegate logs in
 * with badge and country only; the messages for a missing confirmation and a badge that does not
 * match; a badge read by the barcode scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBadgeTest {

    /**
     * Mary logs in with a password and has no badge yet; her e-mail is also used on the
     * badge-login path in the scan test.
     */
    private static final String MARY = "mary.jones@example.org";
    /**
     * The mismatch text is shared by the connect path and the badge-login path.
     */
    private static final String NO_MATCH = "Your badge number and country do not match. If the issue continues, please visit the Digital Service Area.";

    /**
     * Runs before every test, so a badge connected by one test is not seen by the next.
     */
    @Before
    public void freshServer() {
        resetServer();
    }

    /** Mary's login, answered without a party: the badge screen opens to connect one. */
    private static ActivityRegistrationLoginBadgeCountry connectAfterLogin() {
        logIn(toLogin(), MARY, "mary2015");
        return follow(ActivityRegistrationLoginBadgeCountry.class);
    }

    /** Login with badge: the e-mail on the recovery screen, then its "Login with badge". */
    private static ActivityRegistrationLoginBadgeCountry badgeLogin() {
        tap(toLogin().findViewById(R.id.btnForgotPassword));
        ActivityRegistrationChangePassword recovery = follow(ActivityRegistrationChangePassword.class);
        ((EditText) recovery.findViewById(R.id.editRegEmail)).setText(ANNA);
        tap(recovery.findViewById(R.id.btnLoginWithBadge));
        return follow(ActivityRegistrationLoginBadgeCountry.class);
    }

    /** The host's barcode scanner app, as the scan integration looks it up. */
    private static void installScanner() {
        // Robolectric's package manager lists no activity for the SCAN intent by default; this
        // entry, registered for the SCAN action with the default category, makes it resolve.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /** Taps the scan button and hands the scanner's answer back to the screen as the host does. */
    private static void scan(Activity screen, int resultCode, String contents) {
        screen.findViewById(R.id.btnRegBadgeScan).performClick();
        // The tap must have started the scanner for a result; the shadow hands back that pending
        // request.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals(0xc0de, request.requestCode);
        // A canceled scan carries no data intent at all.
        Intent answer = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        // receiveResult looks up the request code stored for this intent and delivers the answer
        // to the screen's onActivityResult.
        shadowOf(screen).receiveResult(request.intent, resultCode, answer);
    }

    private static String badgeField(Activity screen) {
        return ((EditText) screen.findViewById(R.id.etBarcodeNo)).getText().toString();
    }

    @Test
    public void aScannedBadgeFillsInItsLastSixDigits() {
        installScanner();
        tap(toLogin().findViewById(R.id.btnForgotPassword));
        ActivityRegistrationChangePassword recovery = follow(ActivityRegistrationChangePassword.class);

        tap(recovery.findViewById(R.id.btnCreateAccount));
        ActivityRegistrationCreateAnAccount create = follow(ActivityRegistrationCreateAnAccount.class);
        // From "ERA2015-DE-456789" only the last six digits, 456789, go into the badge field.
        scan(create, Activity.RESULT_OK, "ERA2015-DE-456789");
        assertEquals("456789", badgeField(create));

        ((EditText) recovery.findViewById(R.id.editRegEmail)).setText(MARY);
        tap(recovery.findViewById(R.id.btnLoginWithBadge));
        ActivityRegistrationLoginBadgeCountry badge = follow(ActivityRegistrationLoginBadgeCountry.class);
        scan(badge, Activity.RESULT_OK, "ERA2015-GB-345678");
        assertEquals("345678", badgeField(badge));

        // With no data, the screen shows a toast and the badge field keeps the value scanned
        // before.
        scan(badge, Activity.RESULT_CANCELED, null);
        assertEquals("No scan data received. Please, try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("345678", badgeField(badge));
    }

    @Test
    public void connectingABadgeLinksItToTheAccountAndRegistersTheUserOnceTheMessageIsRead() {
        enterBadge(connectAfterLogin(), "345678", null);

        Dialog welcome = dialogSaying("You have successfully logged in.");
        // No screen opens while the welcome dialog is up; home follows only once the message is
        // closed.
        noNextScreen();
        welcome.findViewById(R.id.btnCloseThisMessage).performClick();
        nextStarted(ActivityHome.class);
        noNextScreen();
        assertTrue(AppPreferences.isUserReg());
        assertEquals("345678", account(MARY).get("badge").getAsString());
    }

    @Test
    public void connectingNeedsTheDelegateConfirmationAndAKnownBadge() {
        ActivityRegistrationLoginBadgeCountry badge = connectAfterLogin();
        ((EditText) badge.findViewById(R.id.etBarcodeNo)).setText("345678");
        tap(badge.findViewById(R.id.btnContinue));
        dialogSaying("To continue, please confirm that you are a registered delegate of ERA-EDTA 2015.");

        // 999999 is a badge the server does not know, so nothing is linked and the account's badge
        // stays JSON null.
        enterBadge(badge, "999999", null);
        dialogSaying(NO_MATCH);
        noNextScreen();
        assertFalse(AppPreferences.isUserReg());
        assertTrue(account(MARY).get("badge").isJsonNull());
    }

    @Test
    public void badgeLoginTakesTheDelegatesDataAndOpensHomeAsDelegateWithItsHintOnce() {
        enterBadge(badgeLogin(), "123456", "Germany");

        Intent home = nextStarted(ActivityHome.class);
        // Building home twice from the same intent simulates opening it again; an unchanged dialog
        // count shows that the hint was marked as shown the first time.
        Robolectric.buildActivity(ActivityHome.class, home).setup();
        dialogSaying("You have logged in with your badge number only. You can order E-materials but you cannot confirm your orders unless you log in with your username and password. These can be found in 'My Congress - My account' section.");
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ActivityHome.class, home).setup();
        assertEquals("the delegate hint shows once", shown, ShadowDialog.getShownDialogs().size());
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertTrue(AppPreferences.isUserLoggedInAsDelegate());
        assertFalse(AppPreferences.isUserReg());
        assertEquals("5001", prefs.getPartyId());
        assertEquals("Anna", prefs.getUserName());
        assertEquals("123456", prefs.getBadgeNo());
    }

    @Test
    public void badgeLoginWithAnotherCountrySaysTheyDoNotMatch() {
        // Anna's badge is used with a country that is not hers, so the delegate login is refused.
        enterBadge(badgeLogin(), "123456", "United Kingdom");

        dialogSaying(NO_MATCH);
        noNextScreen();
        assertFalse(AppPreferences.isUserLoggedInAsDelegate());
    }
}
