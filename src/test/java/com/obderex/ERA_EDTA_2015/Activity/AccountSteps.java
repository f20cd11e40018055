package com.obderex.ERA_EDTA_2015.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps the account job tests share: start the app as the launcher does, tap as a finger does
 * (the screens act on touch events), follow the screen the app starts, wait for the app's
 * background work, and read the stand-in server's state.
 */
final class AccountSteps {

    private AccountSteps() {
    }

    /** Runs the main looper and waits (real time: the splash and the requests use threads) until done holds. */
    static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run (main looper and its threads) for millis of real time. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** A finger's tap: down then up on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen the app started (waiting for it), checked to be cls. */
    static Intent nextScreen(Class<? extends Activity> cls) {
        final Intent[] next = new Intent[1];
        waitUntil(cls.getSimpleName() + " to be started", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the next screen the app started, as the system would. */
    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextScreen(cls)).setup().get();
    }

    /** The app's start from the launcher, up to the screen it moves on to. */
    static <T extends Activity> T launch(Class<T> next) {
        Robolectric.buildActivity(ActivityStart.class).setup();
        return open(next);
    }

    /** A new user's way to the login screen: first launch, terms accepted, the tour and the services. */
    static ActivityRegistrationLoginEmail toLogin() {
        ActivityTandC terms = launch(ActivityTandC.class);
        tap(terms.findViewById(R.id.btnAccept));
        tap(open(ActivityWhatsNew.class).findViewById(R.id.btnContinue));
        tap(open(ActivitySponsoredServices.class).findViewById(R.id.btnContinue));
        return open(ActivityRegistrationLoginEmail.class);
    }

    /** Types the e-mail and password on the login screen and taps Continue. */
    static void logIn(ActivityRegistrationLoginEmail login, String email, String password) {
        ((EditText) login.findViewById(R.id.editRegEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        tap(login.findViewById(R.id.btnContinue));
    }

    /** A user who logged in with e-mail and password and closed the welcome message, on the way Home. */
    static Intent loggedIn(String email, String password) {
        ActivityRegistrationLoginEmail login = toLogin();
        logIn(login, email, password);
        dialogSaying("You have successfully logged in.").findViewById(R.id.btnCloseThisMessage).performClick();
        return nextScreen(ActivityHome.class);
    }

    /** Picks a country in a registration screen's country list, as a user's choice does. */
    static void chooseCountry(Activity screen, String name) {
        Spinner countries = (Spinner) screen.findViewById(R.id.countriesSelect);
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> names = (ArrayAdapter<String>) countries.getAdapter();
        countries.setSelection(names.getPosition(name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the badge screen (number, country, "I am a registered delegate") and taps Continue. */
    static void enterBadge(Activity screen, String badge, String country) {
        if (country != null) {
            chooseCountry(screen, country);
        }
        ((EditText) screen.findViewById(R.id.etBarcodeNo)).setText(badge);
        ToggleButton delegate = (ToggleButton) screen.findViewById(R.id.tglRegConfirmDelegate);
        if (!delegate.isChecked()) {
            delegate.performClick();
        }
        tap(screen.findViewById(R.id.btnContinue));
    }

    static final String THANK_YOU = "Thank you for registering. A total of 3 e-points have been added to your account for congress app registration.\n\n Access your account via 'My congress' on the homepage.";

    /** The badge check on "Create an account", up to the form it fills in from the delegate's data. */
    static ActivityRegistrationStep2 form(String badge, String country) {
        tap(toLogin().findViewById(R.id.btnCreateAccount));
        enterBadge(open(ActivityRegistrationCreateAnAccount.class), badge, country);
        return open(ActivityRegistrationStep2.class);
    }

    static EditText field(ActivityRegistrationStep2 form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Passwords, "not a healthcare professional", the e-materials terms, then Register. */
    static void register(ActivityRegistrationStep2 form, String password) {
        field(form, R.id.txtPassword).setText(password);
        field(form, R.id.txtPassword2).setText(password);
        tap(form.findViewById(R.id.btnAreYouHCProf));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNotHCProf));
        ((ToggleButton) form.findViewById(R.id.tglEmatTandC)).performClick();
        tap(form.findViewById(R.id.btnRegister));
    }

    /** No "Loading..." spinner is left over the screen, so the user can go on. */
    static void noSpinner() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a spinner is left over the screen", d instanceof ProgressDialog && d.isShowing());
        }
    }

    /** No further screen was started. */
    static void noNextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null) {
            fail("Unexpected screen " + next.getComponent());
        }
    }

    /** Waits for the app to show a dialog whose message reads text, and returns that dialog. */
    static Dialog dialogSaying(String text) {
        final Dialog[] shown = new Dialog[1];
        waitUntil("a dialog saying \"" + text + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtMessage);
            if (message != null && message.getText().toString().trim().equals(text.trim())) {
                shown[0] = d;
                return true;
            }
            return false;
        });
        return shown[0];
    }

    /** The stand-in server's view of an account, from GET /_stub/state. */
    static JsonObject account(String email) {
        for (com.google.gson.JsonElement e : state().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject state() {
        return JsonParser.parseString(http("GET", "_stub/state")).getAsJsonObject();
    }

    /** A request to the stand-in server (test side), answering the body. */
    static String http(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("era.addressMain") + path).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(out);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            throw new AssertionError("Stand-in server: " + method + " " + path, e);
        }
    }
}
