package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.follow;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.open;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.rows;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.startApp;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

    private static Set<String> names(ActivityFilterViewSessions results) {
        Set<String> names = new HashSet<>();
        for (View row : rows((GridView) results.findViewById(R.id.grdSessions))) {
            names.add(((TextView) row.findViewById(R.id.txtSessionName)).getText().toString());
        }
        return names;
    }

    @Test
    public void typeDaysAndEmaterialsNarrowTheSessions() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnAdvancedFilter));
        ActivityFilter filter = follow(programme, ActivityFilter.class);

        tap(filter.findViewById(R.id.lytPresentationType));
        ActivityFilterPresentationType types = follow(filter, ActivityFilterPresentationType.class);
        tap(types.findViewById(R.id.Symposium));
        tap(types.findViewById(R.id.btnRight));
        filter = follow(types, ActivityFilter.class);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isPTSymposium());
        assertFalse(prefs.isPTLecture());
        assertFalse(prefs.isPTPoster());
        assertEquals("Industry symposium", AppPreferences.getFilterPresentationType());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.txtPType).getVisibility());
        assertEquals("Industry symposium", ((TextView) filter.findViewById(R.id.txtPType)).getText().toString());

        tap(filter.findViewById(R.id.btnSearch));
        ActivityFilterViewSessions results = follow(filter, ActivityFilterViewSessions.class);
        assertEquals(new HashSet<>(Arrays.asList("Sponsored symposium: new therapies", "Sponsored symposium: home dialysis",
                "Sponsored symposium: nursing care")), names(results));

        tap(results.findViewById(R.id.btnLeft));
        filter = follow(results, ActivityFilter.class);
        filter.findViewById(R.id.tglDay3).performClick();
        filter.findViewById(R.id.tglDay4).performClick();
        filter.findViewById(R.id.tglEmatAvailable).performClick();
        tap(filter.findViewById(R.id.btnSearch));
        results = follow(filter, ActivityFilterViewSessions.class);
        assertEquals(new HashSet<>(Arrays.asList("Sponsored symposium: home dialysis")), names(results));

        rows((GridView) results.findViewById(R.id.grdSessions)).get(0).performClick();
        ActivitySession session = follow(results, ActivitySession.class);
        assertEquals("Sponsored symposium: home dialysis",
                ((TextView) session.findViewById(R.id.txtSessionDetailsName)).getText().toString());
    }
}
