/*
 * Puts talks on the personal timeline from two places, a session's talk list and a presentation
 * screen, then reads the timeline across all its days through overAllDays. The one results grid
 * found for the "dialysis" search is reused after later screens have opened, first listing
 * sessions and then talks. After each change a newly opened timeline is scanned again. Removing
 * one talk from its presentation and adding a third from the results grid are both checked this
 * way.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: talks put on the personal timeline from a session and a presentation, read by day, one taken off. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTimelineTest {

    private static String title(View row) {
        return text(row, R.id.txtTalkName);
    }

    /** The talk rows of the timeline on all its days, by title, from the first day to the last. */
    private static Map<String, View> overAllDays(ActivityMyTimeline timeline) {
        View back = timeline.findViewById(R.id.btnDayBack);
        View next = timeline.findViewById(R.id.btnDayNext);
        // The timeline may open on any day, so it clicks back until the back button hides, which
        // reaches the first day before the forward scan starts.
        while (back.getVisibility() == View.VISIBLE) {
            back.performClick();
        }
        Map<String, View> rows = new HashMap<>();
        while (true) {
            for (View row : rows((GridView) timeline.findViewById(R.id.grdMyTimelineItems))) {
                // Rows are keyed by title, so two rows with the same title on different days would
                // leave only the later one; the titles used here are distinct.
                rows.put(title(row), row);
            }
            // The check comes after the current day is read, so the last day, where next is
            // hidden, is still collected.
            if (next.getVisibility() != View.VISIBLE) {
                return rows;
            }
            next.performClick();
        }
    }

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        ActivitySearch.searchText = null;
    }

    @Test
    public void talksAddedFromASessionAndAPresentationShowByDayAndOneIsRemoved() {
        startApp();
        ActivitySearchResults results = searchFor(open(ActivitySearch.class), "dialysis");
        GridView grid = results.findViewById(R.id.grdResults);
        ActivitySession session = openFirst(grid, ActivitySession.class);
        View dose = rows((GridView) session.findViewById(R.id.grdSessionDetailsTalkItems)).get(0);
        assertEquals("Measuring dialysis dose", title(dose));
        dose.findViewById(R.id.chkToTimeline).performClick();

        // The same results grid is switched to list talks, so its rows from here on hold Talks.
        tap(results.findViewById(R.id.btnByTalks));
        for (View row : rows(grid)) {
            if (title(row).equals("Home haemodialysis programmes")) {
                row.performClick();
            }
        }
        ActivityPresentation home = follow(ActivityPresentation.class);
        assertEquals("Home haemodialysis programmes", text(home, R.id.txtTalkName));
        home.findViewById(R.id.chkToTimeline).performClick();
        assertEquals("Remove from timeline", text(home, R.id.txtAddRemoveTimeline));

        ActivityMyTimeline timeline = open(ActivityMyTimeline.class);
        Map<String, View> shown = overAllDays(timeline);
        // Timeline days are kept as one space-separated string, so two entries mean the two talks
        // fall on two different days.
        assertEquals("two talks on two days", 2, AppPreferences.getTimelineDays().split(" ").length);
        // The map's key order is not defined, so the titles are sorted before they are compared.
        assertEquals(new ArrayList<>(Arrays.asList("Home haemodialysis programmes", "Measuring dialysis dose")),
                sorted(shown.keySet()));

        shown.get("Home haemodialysis programmes").performClick();
        ActivityPresentation again = follow(ActivityPresentation.class);
        again.findViewById(R.id.chkToTimeline).performClick();
        assertEquals("Add to timeline", text(again, R.id.txtAddRemoveTimeline));
        // Taking the home haemodialysis talk off from its presentation leaves only the talk added
        // from the session.
        assertEquals(Arrays.asList("Measuring dialysis dose"), sorted(overAllDays(open(ActivityMyTimeline.class)).keySet()));

        // The grid still lists talks, and the row is picked by its Talks item rather than by the
        // text it shows.
        row(grid, t -> ((Talks) t).getTitle().equals("Results of a dialysis outcomes trial")).performClick();
        follow(ActivityPresentation.class).findViewById(R.id.chkToTimeline).performClick();
        View trial = overAllDays(open(ActivityMyTimeline.class)).get("Results of a dialysis outcomes trial");
        // The assertion message expects a session without a category to draw its bar in light
        // grey.
        assertEquals("the bar of a session without category", Color.LTGRAY,
                ((ColorDrawable) trial.findViewById(R.id.imgCatColor).getBackground()).getColor());
    }

    private static List<String> sorted(java.util.Collection<String> titles) {
        // The titles are copied into a new list before sorting, so the map's key set is not sorted
        // in place.
        List<String> list = new ArrayList<>(titles);
        java.util.Collections.sort(list);
        return list;
    }
}
