package com.obderex.ERA_EDTA_2015.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps the job tests share: the app's own start and e-mail login, a finger's tap, waits on
 * the screens' background work, the screens the app starts, and reads of the stand-in server.
 */
public final class JobSteps {

    /**
     * Accounts the server holds. Tests log in with these exact pairs.
     */
    public static final String ANNA = "anna.schmidt@example.org", ANNA_PASSWORD = "anna2015";
    public static final String JOHN = "john.smith@example.org", JOHN_PASSWORD = "john2015";

    private JobSteps() {
    }

    /** A finger down and up on the view, as the screens' touch listeners expect. */
    public static void tap(View view) {
        // Both events share one down time, and the up comes 50 ms later. Listeners that act on
        // ACTION_UP therefore see a whole gesture.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // MotionEvent.obtain takes events from a pool, so they go back to it once dispatched.
        down.recycle();
        up.recycle();
        // Runs whatever the touch posted to the main looper before the caller checks the result.
        idle();
    }

    public static void idle() {
        // Robolectric's paused main looper runs only when told to. This runs the tasks that are
        // due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and waits (real time: the splash and the requests use threads) until
     * the condition holds (the background requests post back to the looper).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 seconds of real time. The condition is tried after each idle, so one
        // that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which is the only way out of the loop besides the condition holding.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app run (main looper and its threads) for millis of real time. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition only reads the clock, but waitFor still runs the looper on every pass, so
        // posted work goes on meanwhile.
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** The next screen the app starts. */
    static Intent nextStarted() {
        // The one-slot array lets the lambda keep the intent it saw. getNextStartedActivity
        // removes the intent it returns, so the same call must both test and store it.
        final Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the app starts, which must be of the class given. */
    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        // An intent with no component fails here by name, rather than with a null dereference on
        // the next line.
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** No further screen was started. */
    static void noNextScreen() {
        // Unlike nextStarted, this does not wait. Only work the looper runs now counts, and any
        // intent found is consumed.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            fail("Unexpected screen " + next.getComponent());
        }
    }

    /** Opens the next screen the app starts, which must be of the class given. */
    static <T extends Activity> T follow(Class<T> screen) {
        return open(screen, nextStarted(screen));
    }

    /** Opens a screen with the intent another screen (or the test, as that screen builds it) gives. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so it is showing when returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        // An explicit intent for the class, with no extras.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The message of the latest dialog, once a dialog showing one is up. */
    static TextView waitForMessage() {
        final TextView[] text = new TextView[1];
        waitFor("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog counts only while showing and only if it has txtMessage. Others, such as a
            // progress spinner, are passed over until one appears.
            text[0] = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtMessage);
            return text[0] != null;
        });
        return text[0];
    }

    /** Waits for the app to show a dialog whose message reads text, and returns that dialog. */
    static Dialog dialogSaying(String text) {
        final Dialog[] shown = new Dialog[1];
        waitFor("a dialog saying \"" + text + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtMessage);
            // Both sides are trimmed, so leading or trailing whitespace in the shown text does not
            // break the match.
            if (message != null && message.getText().toString().trim().equals(text.trim())) {
                shown[0] = d;
                return true;
            }
            return false;
        });
        return shown[0];
    }

    /** No "Loading..." spinner is left over the screen, so the user can go on. */
    static void noSpinner() {
        // Only a ProgressDialog still showing fails. Dismissed dialogs stay in the history and are
        // ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a spinner is left over the screen", d instanceof ProgressDialog && d.isShowing());
        }
    }

    // ---------------------------------------------------------------- start, login, registration

    /** Runs ActivityStart until its splash moves on (the event data loaded into the DB). */
    static void startApp() {
        Robolectric.buildActivity(ActivityStart.class).setup();
        // The splash moves on only after its loads. The started intent is consumed here but not
        // opened.
        nextStarted();
        idle();
    }

    /** The app's start from the launcher, up to the screen it moves on to. */
    static <T extends Activity> T launch(Class<T> next) {
        Robolectric.buildActivity(ActivityStart.class).setup();
        return follow(next);
    }

    /** First start: the terms accepted and the feature tour passed, the sponsored services. */
    static ActivitySponsoredServices toSponsoredServices() {
        // Each step opens the screen the previous tap started. Changing the order of the
        // first-start screens breaks every test built on this.
        tap(launch(ActivityTandC.class).findViewById(R.id.btnAccept));
        tap(follow(ActivityWhatsNew.class).findViewById(R.id.btnContinue));
        return follow(ActivitySponsoredServices.class);
    }

    /** A new user's way to the login screen: first launch, terms accepted, the tour and the services. */
    static ActivityRegistrationLoginEmail toLogin() {
        tap(toSponsoredServices().findViewById(R.id.btnContinue));
        return follow(ActivityRegistrationLoginEmail.class);
    }

    /** First start up to the login, where "Later" opens Home. */
    static ActivityHome homeWithoutAccount() {
        // btnHome is the login screen's "Later".
        tap(toLogin().findViewById(R.id.btnHome));
        return follow(ActivityHome.class);
    }

    /** Types the e-mail and password on the login screen and taps Continue. */
    static void logIn(ActivityRegistrationLoginEmail login, String email, String password) {
        ((EditText) login.findViewById(R.id.editRegEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        tap(login.findViewById(R.id.btnContinue));
    }

    /**
     * First start, terms accepted, the feature tour and the sponsored services passed, then the
     * e-mail login; closing the success message starts Home, whose intent is returned.
     */
    static Intent loggedIn(String email, String password) {
        logIn(toLogin(), email, password);
        TextView message = waitForMessage();
        // Only the exact success text passes. A refused login fails here, and the failure shows
        // the app's own message.
        assertEquals("You have successfully logged in.", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        // Home's intent is returned unopened, so a caller can inspect it or open it.
        return nextStarted(ActivityHome.class);
    }

    /** The e-mail login as loggedIn, and Home opened. */
    public static ActivityHome logIn(String email, String password) {
        return open(ActivityHome.class, loggedIn(email, password));
    }

    /** Picks a country in a registration screen's country list, as a user's choice does. */
    static void chooseCountry(Activity screen, String name) {
        Spinner countries = (Spinner) screen.findViewById(R.id.countriesSelect);
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> names = (ArrayAdapter<String>) countries.getAdapter();
        countries.setSelection(names.getPosition(name));
        idle();
    }

    /** Fills in the badge screen (number, country, "I am a registered delegate") and taps Continue. */
    static void enterBadge(Activity screen, String badge, String country) {
        // Null leaves the country list's current selection as it is.
        if (country != null) {
            chooseCountry(screen, country);
        }
        ((EditText) screen.findViewById(R.id.etBarcodeNo)).setText(badge);
        ToggleButton delegate = (ToggleButton) screen.findViewById(R.id.tglRegConfirmDelegate);
        // A click toggles the button, so it is clicked only when unchecked; clicking a checked one
        // would untick it.
        if (!delegate.isChecked()) {
            delegate.performClick();
        }
        tap(screen.findViewById(R.id.btnContinue));
    }

    /**
     * Exact text, including the blank line and the space before "Access".
     */
    static final String THANK_YOU = "Thank you for registering. A total of 3 e-points have been added to your account for congress app registration.\n\n Access your account via 'My congress' on the homepage.";

    /** The badge check on "Create an account", up to the form it fills in from the delegate's data. */
    static ActivityRegistrationStep2 form(String badge, String country) {
        tap(toLogin().findViewById(R.id.btnCreateAccount));
        enterBadge(follow(ActivityRegistrationCreateAnAccount.class), badge, country);
        return follow(ActivityRegistrationStep2.class);
    }

    static EditText field(ActivityRegistrationStep2 form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Passwords, "not a healthcare professional", the e-materials terms, then Register. */
    static void register(ActivityRegistrationStep2 form, String password) {
        register(form, password, password);
    }

    /** The same with a confirmation password of its own. */
    static void register(ActivityRegistrationStep2 form, String password, String confirmation) {
        field(form, R.id.txtPassword).setText(password);
        field(form, R.id.txtPassword2).setText(confirmation);
        tap(form.findViewById(R.id.btnAreYouHCProf));
        // Takes the latest dialog to be the healthcare question the previous tap opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNotHCProf));
        ((ToggleButton) form.findViewById(R.id.tglEmatTandC)).performClick();
        tap(form.findViewById(R.id.btnRegister));
    }

    // ---------------------------------------------------------------- lists and e-materials

    /** The rows an adapter view shows, made by its adapter as the list would make them. */
    static List<View> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null adapter gives no rows. Rows are built fresh with no view to reuse, so they are
        // not the list's on-screen views; their clicks reach whatever listeners the adapter sets
        // on them.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The text of the view of that id in each row the list shows, in order. */
    static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The text of the view of that id within the view (a row). */
    static String text(View parent, int id) {
        // The view must be a TextView or a subclass, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The colour a map screen's map view draws at its centre (the tile it shows; needs native graphics). */
    static int mapColour(Activity screen) {
        View map = screen.findViewById(R.id.mapview);
        // Bitmap.createBitmap throws on a zero width or height, so the map must be laid out first.
        // For a 480x800 view the pixel read is (240, 400).
        Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        return picture.getPixel(map.getWidth() / 2, map.getHeight() / 2);
    }

    /** Taps the list's first row and opens the screen it starts. */
    static <T extends Activity> T openFirst(AdapterView<?> list, Class<T> screen) {
        // An empty list throws here rather than waiting for rows.
        rows(list).get(0).performClick();
        return follow(screen);
    }

    /** The programme search: the words typed and the keyboard's search key; the results it opens. */
    static ActivitySearchResults searchFor(ActivitySearch search, String words) {
        EditText field = search.findViewById(R.id.editSearch);
        field.setText(words);
        // Fires the field's editor-action handling as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return follow(ActivitySearchResults.class);
    }

    /** The row the list's adapter makes for the first item whose tag passes the test. */
    static View row(AdapterView<?> list, Predicate<Object> tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The predicates cast the tag, so every row tested before the match must carry a tag
            // of that type.
            if (tag.test(row.getTag())) return row;
        }
        // Reports how many rows were searched.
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
        tap(view);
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
        // Waits only for at least one running session, then looks for the one wanted.
        waitFor("the running sessions", () -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
        View session = row(sessions, t -> ((Sessions) t).getSession_id() == sessionId);
        tap(session);
        GridView talks = session.findViewById(R.id.grdTalks);
        for (int talkId : talkIds) {
            // Each click toggles the tick, so a talk id given twice ends up unticked.
            row(talks, t -> ((Talks) t).getTalk_id() == talkId).findViewById(R.id.chkOrder).performClick();
        }
        tap(parallel.findViewById(R.id.btnOrder));
        waitForMessage();
        // btnMessage2 is the confirming button of the order question.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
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
        // Waits for exactly count orders; more or fewer than that times out.
        waitFor("the orders to review", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            ViewGroup item = orders.getAdapter().getView(i, null, orders).findViewById(R.id.lytTheTalkItem);
            // The tick is taken as the item layout's last child, so it must stay last in that
            // layout.
            item.getChildAt(item.getChildCount() - 1).performClick();
        }
        tap(review.findViewById(R.id.btnOrder));
        assertEquals("Are you sure that you want to confirm these orders?", waitForMessage().getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        final TextView[] text = new TextView[1];
        // Until the answer replaces it, the latest dialog is still the question, so the wait skips
        // any message starting "Are you sure".
        waitFor("the answer", () -> (text[0] = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)) != null
                && !text[0].getText().toString().startsWith("Are you sure"));
        return text[0];
    }

    // ---------------------------------------------------------------- the stand-in server

    public static JsonObject serverState() {
        return JsonParser.parseString(get("_stub/state")).getAsJsonObject();
    }

    /** The stand-in server's view of an account (null where it has none). */
    static JsonObject account(String email) {
        // Accounts are matched on the exact e-mail, case included.
        for (com.google.gson.JsonElement e : serverState().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) return e.getAsJsonObject();
        }
        return null;
    }

    public static String get(String path) {
        return request("GET", path);
    }

    public static void resetServer() {
        request("POST", "_stub/reset");
    }

    private static String request(String method, String path) {
        try {
            // The path is appended to era.addressMain as it stands, so the property must end with
            // "/"; for example, it plus "_stub/state".
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("era.addressMain") + path).openConnection();
            c.setRequestMethod(method);
            // The body is read whole and decoded as UTF-8. Any failure, including an error status
            // that makes getInputStream throw, is rethrown naming the method and path.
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
