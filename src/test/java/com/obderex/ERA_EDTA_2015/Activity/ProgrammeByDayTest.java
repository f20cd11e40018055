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

import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the scientific programme by day, from the app's start to a session's details. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeByDayTest {

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (View row : rows(grid)) {
            names.add(((TextView) row.findViewById(R.id.txtSessionName)).getText().toString());
        }
        return names;
    }

    @Test
    public void sessionsOfEachDayLeadToTheSessionDetails() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnScientificLectures));
        ActivityScientificSessionsMenu menu = follow(programme, ActivityScientificSessionsMenu.class);
        tap(menu.findViewById(R.id.btnSessionsByDay));
        ActivityViewSessions byDay = follow(menu, ActivityViewSessions.class);

        GridView grid = byDay.findViewById(R.id.grdSessions);
        TextView day = byDay.findViewById(R.id.txtDayTitle);
        String firstDay = day.getText().toString();
        List<String> first = names(grid);
        assertFalse(first.isEmpty());
        assertFalse("posters are not scientific sessions", first.toString().contains("Poster"));

        View next = byDay.findViewById(R.id.btnDayNext);
        (next.getVisibility() == View.VISIBLE ? next : byDay.findViewById(R.id.btnDayBack)).performClick();
        assertFalse(firstDay.equals(day.getText().toString()));
        List<String> second = names(grid);
        assertFalse(second.isEmpty());
        assertFalse(second.equals(first));

        View row = rows(grid).get(0);
        row.performClick();
        ActivitySession session = follow(byDay, ActivitySession.class);
        assertEquals(second.get(0), ((TextView) session.findViewById(R.id.txtSessionDetailsName)).getText().toString());
        GridView talks = session.findViewById(R.id.grdSessionDetailsTalkItems);
        assertTrue(talks.getAdapter().getCount() > 0);
    }
}
