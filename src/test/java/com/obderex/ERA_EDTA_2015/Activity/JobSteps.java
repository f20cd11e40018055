package com.obderex.ERA_EDTA_2015.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps the job tests share: the app's own start and e-mail login, a tap, waits on the
 * screens' background requests, and reads of the stand-in server.
 */
final class JobSteps {

    static final String ANNA = "anna.schmidt@example.org", ANNA_PASSWORD = "anna2015";
    static final String JOHN = "john.smith@example.org", JOHN_PASSWORD = "john2015";

    private JobSteps() {
    }

    /** A finger down and up on the view, as the screens' touch listeners expect. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the background requests post back to it). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app starts. */
    static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen the app starts, which must be of the class given. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The message of the latest dialog, once a dialog showing one is up. */
    static TextView waitForMessage() {
        final TextView[] text = new TextView[1];
        waitFor("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            text[0] = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtMessage);
            return text[0] != null;
        });
        return text[0];
    }

    /** First start: the terms accepted and the feature tour passed, the sponsored services. */
    static ActivitySponsoredServices toSponsoredServices() {
        Robolectric.buildActivity(ActivityStart.class).setup();
        touch(follow(ActivityTandC.class).findViewById(R.id.btnAccept));
        touch(follow(ActivityWhatsNew.class).findViewById(R.id.btnContinue));
        return follow(ActivitySponsoredServices.class);
    }

    /** First start up to the login, where "Later" opens Home. */
    static ActivityHome homeWithoutAccount() {
        touch(toSponsoredServices().findViewById(R.id.btnContinue));
        touch(follow(ActivityRegistrationLoginEmail.class).findViewById(R.id.btnHome));
        return follow(ActivityHome.class);
    }

    /**
     * First start, terms accepted, the feature tour and the sponsored services passed, then the
     * e-mail login; closing the success message opens Home, which is returned.
     */
    static ActivityHome logIn(String email, String password) {
        touch(toSponsoredServices().findViewById(R.id.btnContinue));
        ActivityRegistrationLoginEmail login = follow(ActivityRegistrationLoginEmail.class);
        ((EditText) login.findViewById(R.id.editRegEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        touch(login.findViewById(R.id.btnContinue));
        TextView message = waitForMessage();
        assertEquals("You have successfully logged in.", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        return follow(ActivityHome.class);
    }

    /** The row the list's adapter makes for the first item whose tag passes the test. */
    static View row(AdapterView<?> list, Predicate<Object> tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.test(row.getTag())) return row;
        }
        throw new AssertionError("no such row in " + list.getAdapter().getCount());
    }

    /** The view of that id in the first row whose view of that id holds a tag that passes the test. */
    static View row(AdapterView<?> list, int tagged, Predicate<Object> tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(tagged);
            if (tag.test(view.getTag())) return view;
        }
        throw new AssertionError("no such row in " + list.getAdapter().getCount());
    }

    /** Taps the view and opens the screen it starts. */
    static <T extends Activity> T tapInto(View view, Class<T> screen) {
        touch(view);
        return follow(screen);
    }

    /**
     * E-materials, Order parallel sessions: opens the running session, ticks the talks, orders
     * them; returns the screen the order reloads.
     */
    static ActivityEmaterialsOrderParallelSessions orderFromRunningSession(ActivityHome home, int sessionId, int... talkIds) {
        ActivityEmaterials hub = tapInto(home.findViewById(R.id.btnEmaterials), ActivityEmaterials.class);
        ActivityEmaterialsOrderParallelSessions parallel = tapInto(hub.findViewById(R.id.btnOrderParallelSessions),
                ActivityEmaterialsOrderParallelSessions.class);
        GridView sessions = parallel.findViewById(R.id.grdCurrentSessions);
        waitFor("the running sessions", () -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
        View session = row(sessions, t -> ((Sessions) t).getSession_id() == sessionId);
        touch(session);
        GridView talks = session.findViewById(R.id.grdTalks);
        for (int talkId : talkIds) {
            row(talks, t -> ((Talks) t).getTalk_id() == talkId).findViewById(R.id.chkOrder).performClick();
        }
        touch(parallel.findViewById(R.id.btnOrder));
        waitForMessage();
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        return follow(ActivityEmaterialsOrderParallelSessions.class);
    }

    /**
     * Back to the hub, Order review: ticks the orders (count of them), confirms them; returns
     * the message that answers.
     */
    static TextView confirmAll(ActivityEmaterialsOrderParallelSessions parallel, int count) {
        ActivityEmaterials hub = tapInto(parallel.findViewById(R.id.btnLeft), ActivityEmaterials.class);
        ActivityEmaterialsOrderReview review = tapInto(hub.findViewById(R.id.btnOrderReview), ActivityEmaterialsOrderReview.class);
        GridView orders = review.findViewById(R.id.grdOrders);
        waitFor("the orders to review", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            ViewGroup item = orders.getAdapter().getView(i, null, orders).findViewById(R.id.lytTheTalkItem);
            item.getChildAt(item.getChildCount() - 1).performClick();
        }
        touch(review.findViewById(R.id.btnOrder));
        assertEquals("Are you sure that you want to confirm these orders?", waitForMessage().getText().toString());
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        final TextView[] text = new TextView[1];
        waitFor("the answer", () -> (text[0] = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)) != null
                && !text[0].getText().toString().startsWith("Are you sure"));
        return text[0];
    }

    // ---------------------------------------------------------------- the stand-in server

    static JsonObject serverState() {
        return JsonParser.parseString(get("_stub/state")).getAsJsonObject();
    }

    static JsonObject account(String email) {
        for (com.google.gson.JsonElement e : serverState().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) return e.getAsJsonObject();
        }
        throw new AssertionError("no account " + email);
    }

    static String get(String path) {
        return request("GET", path);
    }

    static void resetServer() {
        request("POST", "_stub/reset");
    }

    private static String request(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("era.addressMain") + path).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(method + " " + path, e);
        }
    }
}
