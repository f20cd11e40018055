/*
 * Walks from the app's start through the congress programme and the scientific sessions menu to
 * the sessions-by-day grid, and reads the first day's session names. It then moves one day and
 * checks that both the day title and the list changed. Finally it opens the first row of the new
 * day and checks its details screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the scientific programme by day, from the app's start to a session's details. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeByDayTest {

    @Test
    public void sessionsOfEachDayLeadToTheSessionDetails() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnScientificLectures));
        ActivityScientificSessionsMenu menu = follow(ActivityScientificSessionsMenu.class);
        tap(menu.findViewById(R.id.btnSessionsByDay));
        ActivityViewSessions byDay = follow(ActivityViewSessions.class);

        GridView grid = byDay.findViewById(R.id.grdSessions);
        TextView day = byDay.findViewById(R.id.txtDayTitle);
        String firstDay = day.getText().toString();
        List<String> first = texts(grid, R.id.txtSessionName);
        assertFalse(first.isEmpty());
        // The check runs on the joined list text, so any first-day session name containing
        // "Poster" fails it.
        assertFalse("posters are not scientific sessions", first.toString().contains("Poster"));

        // The first day shown may lie at either end of the range. The test moves forward when
        // btnDayNext is visible and backward otherwise, so exactly one day change is made either
        // way.
        View next = byDay.findViewById(R.id.btnDayNext);
        (next.getVisibility() == View.VISIBLE ? next : byDay.findViewById(R.id.btnDayBack)).performClick();
        assertFalse(firstDay.equals(day.getText().toString()));
        List<String> second = texts(grid, R.id.txtSessionName);
        assertFalse(second.isEmpty());
        assertFalse(second.equals(first));

        // After the day change the grid holds the second day's rows, so row 0 must be the session
        // named first in second.
        View row = rows(grid).get(0);
        row.performClick();
        ActivitySession session = follow(ActivitySession.class);
        assertEquals(second.get(0), text(session, R.id.txtSessionDetailsName));
        GridView talks = session.findViewById(R.id.grdSessionDetailsTalkItems);
        // The opened session must list at least one talk in its adapter.
        assertTrue(talks.getAdapter().getCount() > 0);
    }
}
