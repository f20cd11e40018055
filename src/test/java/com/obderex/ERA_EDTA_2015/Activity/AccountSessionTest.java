/*
 * Tests what a start of Home does for a user who is already logged in. It checks the session with
 * the stub server, syncs the profile and the attended sessions into the local database, and logs
 * in again when the server has dropped the session. Resetting the server in the middle of a test
 * is how a dropped session is produced. attended counts rows in attended_sessions, and homeSynced
 * waits until that count is 3, so later steps start from a synced state.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 9 and 10: a logged-in user's later starts check the session (logging in again when the
 * server has dropped it, telling the user when that login fails) and sync the profile and
 * attendance; Home's menu logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    /**
     * Opens the app's database through its own helper, so the counts and the delete below act on
     * the tables the app writes.
     */
    private static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static int attended() {
        // count(*) yields exactly one row, so moveToFirst and column 0 give the number of rows;
        // try-with-resources closes the cursor.
        try (Cursor c = db().rawQuery("SELECT count(*) FROM attended_sessions", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Home as the login opens it, once its session check has synced the attended sessions. */
    private static ActivityHome homeSynced() {
        ActivityHome home = logIn(ANNA, ANNA_PASSWORD);
        waitFor("the attended sessions", () -> attended() == 3);
        return home;
    }

    @Test
    public void laterStartsSyncTheProfileAndLogInAgainWhenTheServerDroppedTheSession() {
        homeSynced();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Anna", prefs.getUserName());
        assertEquals("Germany", prefs.getCountryName());

        // The server reset drops the session, and the local rows are deleted too, so the wait
        // below can only pass once the new start has logged in again and synced.
        resetServer();
        db().execSQL("DELETE FROM attended_sessions");
        launch(ActivityHome.class);
        waitFor("the attended sessions after the new login", () -> attended() == 3);
        assertTrue(account(ANNA).get("loggedIn").getAsBoolean());
    }

    @Test
    public void aStartWhoseLoginNoLongerWorksSaysSoAndLeavesHomeUsable() {
        // The account here is registered within the test, so after the reset the login tried on
        // the next start fails, and Home must show the message with no spinner left.
        register(form("456789", "Germany"), "lukas2015");
        dialogSaying(THANK_YOU).findViewById(R.id.btnCloseThisMessage).performClick();
        nextStarted(ActivityHome.class);

        resetServer();
        launch(ActivityHome.class);
        dialogSaying("Something went wrong, please visit Digital services area.");
        noSpinner();
    }

    @Test
    public void logOutFromHomesMenuClearsTheUserAndEndsTheServerSession() {
        ActivityHome home = homeSynced();

        // A menu key press opens Home's menu dialog; the latest dialog is that menu, which holds
        // the log-out button.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogOut));
        // btnMessage1 accepts the warning, after which the user is cleared locally (empty user
        // name, not registered) and marked logged out on the server.
        tap(dialogSaying("Logging out will clear all your app data. Are you sure that you want to do that?").findViewById(R.id.btnMessage1));

        nextStarted(ActivityHome.class);
        assertFalse(AppPreferences.isUserReg());
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication()).getUserName());
        assertFalse(account(ANNA).get("loggedIn").getAsBoolean());
    }
}
