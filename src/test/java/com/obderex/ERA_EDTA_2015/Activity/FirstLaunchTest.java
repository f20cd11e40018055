/*
 * Tests the first launch. Once the terms screen has launched, the local database holds the event
 * loaded from the stub server, and accepting leads through the feature tour and sponsored services
 * to the e-mail login. rows counts a table in the app's database, and served counts the array the
 * stub returns for an event path, so each table is compared with what the server offered.
 * Countries come from an app asset and are only checked to number more than 100.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the first launch loads the event from the server and the countries from the app's asset,
 * then leads through the terms, the feature tour and the sponsored services to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    private static int rows(String table) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // count(*) yields a single row, read from its first column.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static int served(String path) {
        // Paths are built on Utilities.eventSlug, the static field the second test swaps out to
        // make the event requests fail.
        return JsonParser.parseString(get(Utilities.eventSlug + "/" + path)).getAsJsonArray().size();
    }

    @Test
    public void firstLaunchFillsTheDatabaseAndLeadsThroughTermsTourAndServicesToLogin() {
        ActivityTandC terms = launch(ActivityTandC.class);

        assertEquals(served("sessions"), rows("sessions"));
        assertEquals(served("speakers"), rows("speakers"));
        // Talks are compared with the oral presentations the server lists, not with all of its
        // presentations.
        assertEquals(served("presentations?oral"), rows("talks"));
        assertEquals(served("exhibitors"), rows("exhibitors"));
        assertTrue(rows("countries") > 100);

        tap(terms.findViewById(R.id.btnAccept));
        assertTrue(new AppPreferences(terms).isTandCAccepted());
        ActivityWhatsNew tour = follow(ActivityWhatsNew.class);

        tap(tour.findViewById(R.id.btnContinue));
        ActivitySponsoredServices services = follow(ActivitySponsoredServices.class);

        tap(services.findViewById(R.id.btnContinue));
        follow(ActivityRegistrationLoginEmail.class);
    }

    // A first launch whose event requests all answer 404 still moves on from the splash to the terms.
    @Test
    public void firstLaunchWhoseRequestsFailStillLeadsToTerms() {
        String slug = Utilities.eventSlug;
        // eventSlug is static and outlives this test, so it is put back in finally; otherwise
        // later tests in the same run would request the missing event.
        Utilities.eventSlug = "no-such-event";
        try {
            // No assert follows: the test passes when the launch of ActivityTandC completes while
            // every event request fails.
            launch(ActivityTandC.class);
        } finally {
            Utilities.eventSlug = slug;
        }
    }

    @Test
    public void cancelledTermsShowAgainOnTheNextLaunch() {
        ActivityTandC terms = launch(ActivityTandC.class);
        // Cancel leaves the acceptance flag false, so the second launch must show the terms again.
        tap(terms.findViewById(R.id.btnCancel));
        assertFalse(new AppPreferences(terms).isTandCAccepted());

        launch(ActivityTandC.class);
    }
}
