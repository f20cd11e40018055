/*
 * Checks later launches: one test finishes a first launch, removes sessions from the cached
 * database and relaunches online; the other switches the shadow network off and on around three
 * launches. The session count is read straight from the app's SQLite database through
 * DatabaseHelper and compared with what the server serves. Before each test the server is reset.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2: later launches refresh the event data when online and go straight on; offline they go on
 * with the cached data, or close when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    @Before
    public void freshServer() {
        // Each test starts from the server's reset state, so accounts and data left by earlier
        // tests don't change the counts.
        resetServer();
    }

    private static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static int sessions() {
        // count(*) always yields a single row, so moveToFirst succeeds even on an empty table; the
        // try block closes the cursor.
        try (Cursor c = db().rawQuery("SELECT count(*) FROM sessions", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Sets the network the app's network check sees (null: offline). */
    private static void network(NetworkInfo info) {
        // With null, the active network info is null, which is what the app's offline branch sees.
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void laterOnlineLaunchReplacesTheEventDataAndGoesStraightOn() {
        ActivityTandC terms = launch(ActivityTandC.class);
        tap(terms.findViewById(R.id.btnAccept));
        follow(ActivityWhatsNew.class);
        // The counter must read 9, as the test's "all first-launch loads" wait describes, so no
        // first-launch load can refill the table after the delete.
        waitFor("all first-launch loads", () -> AppPreferences.getLoadingCounterValue() == 9);
        // The rowid subquery limits the delete to three rows, since a plain SQLite DELETE takes no
        // LIMIT.
        db().execSQL("DELETE FROM sessions WHERE rowid IN (SELECT rowid FROM sessions LIMIT 3)");

        launch(ActivityRegistrationLoginEmail.class);
        // The expected number is read from the server itself, so the test holds whatever the
        // session list contains.
        int served = JsonParser.parseString(get(Utilities.eventSlug + "/sessions")).getAsJsonArray().size();
        // The count must return to exactly the served number, which only happens if the relaunch
        // reloads the sessions.
        waitFor("the sessions to be reloaded", () -> sessions() == served);
    }

    @Test
    public void offlineLaunchGoesOnOnceWithCachedDataAndClosesWithout() {
        // Kept so the same network can be restored later in the test.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        network(null);
        ActivityStart first = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // With no network and nothing cached, the start screen finishes itself; waitFor polls
        // isFinishing.
        waitFor("the app to close", first::isFinishing);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        noNextScreen();

        network(online);
        // Online again, the launch moves on to the terms and fills the sessions table.
        launch(ActivityTandC.class);
        assertTrue(sessions() > 0);

        network(null);
        launch(ActivityTandC.class);
        // Offline with cached data, the launch reaches the terms; three seconds of real time then
        // pass and no further screen may start.
        runFor(3000);
        noNextScreen();
    }
}
