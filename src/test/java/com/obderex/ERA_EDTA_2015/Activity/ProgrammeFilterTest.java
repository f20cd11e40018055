/*
 * Steps through the advanced filter. It chooses the symposium presentation type and checks that
 * the choice is saved in AppPreferences and shown on the filter screen. It then searches, narrows
 * the search further with two day toggles and the e-materials toggle, and opens the one remaining
 * session. The saved flags are read through a fresh AppPreferences on the application context, and
 * the type label through a static getter, so the checks read stored state, not the filter
 * activity's fields.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 16: the advanced filter by presentation type (the choice saved where the filter screen and
 * its queries read it), days and e-materials, into a session.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeFilterTest {

    @Test
    public void typeDaysAndEmaterialsNarrowTheSessions() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnAdvancedFilter));
        ActivityFilter filter = follow(ActivityFilter.class);

        tap(filter.findViewById(R.id.lytPresentationType));
        ActivityFilterPresentationType types = follow(ActivityFilterPresentationType.class);
        // Tapping the Symposium option and then btnRight confirms the choice and leads back to the
        // filter screen.
        tap(types.findViewById(R.id.Symposium));
        tap(types.findViewById(R.id.btnRight));
        filter = follow(ActivityFilter.class);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Exactly one type flag is set after choosing Symposium; the lecture and poster flags stay
        // off.
        assertTrue(prefs.isPTSymposium());
        assertFalse(prefs.isPTLecture());
        assertFalse(prefs.isPTPoster());
        // The saved label is "Industry symposium", not the option's id name, and the filter screen
        // shows txtPType with that same text.
        assertEquals("Industry symposium", AppPreferences.getFilterPresentationType());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.txtPType).getVisibility());
        assertEquals("Industry symposium", text(filter, R.id.txtPType));

        tap(filter.findViewById(R.id.btnSearch));
        ActivityFilterViewSessions results = follow(ActivityFilterViewSessions.class);
        // The results are compared as sets, so the order in which the results screen lists them
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Sponsored symposium: new therapies", "Sponsored symposium: home dialysis",
                "Sponsored symposium: nursing care")), new HashSet<>(texts((GridView) results.findViewById(R.id.grdSessions), R.id.txtSessionName)));

        tap(results.findViewById(R.id.btnLeft));
        filter = follow(ActivityFilter.class);
        // Each toggle is clicked once on top of the saved symposium type. Together with that type,
        // the three toggles leave only one of the three symposia.
        filter.findViewById(R.id.tglDay3).performClick();
        filter.findViewById(R.id.tglDay4).performClick();
        filter.findViewById(R.id.tglEmatAvailable).performClick();
        tap(filter.findViewById(R.id.btnSearch));
        results = follow(ActivityFilterViewSessions.class);
        assertEquals(new HashSet<>(Arrays.asList("Sponsored symposium: home dialysis")), new HashSet<>(texts((GridView) results.findViewById(R.id.grdSessions), R.id.txtSessionName)));

        // With a single result left, row 0 is that session.
        rows((GridView) results.findViewById(R.id.grdSessions)).get(0).performClick();
        ActivitySession session = follow(ActivitySession.class);
        assertEquals("Sponsored symposium: home dialysis",
                text(session, R.id.txtSessionDetailsName));
    }
}
