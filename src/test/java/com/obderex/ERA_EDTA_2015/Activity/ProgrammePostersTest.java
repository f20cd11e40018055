package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.follow;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.open;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.rows;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.startApp;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the poster sessions, searched by a word, one opened with its posters. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammePostersTest {

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (View row : rows(grid)) {
            names.add(((TextView) row.findViewById(R.id.txtSessionName)).getText().toString());
        }
        return names;
    }

    @Test
    public void aSearchNarrowsThePostersAndOneOpensWithItsPosters() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnPosterSessions));
        ActivityViewPosters posters = follow(programme, ActivityViewPosters.class);
        GridView grid = posters.findViewById(R.id.grdPosters);
        assertEquals(Arrays.asList("Poster session: chronic kidney disease", "Poster session: hypertension"), names(grid));

        EditText search = posters.findViewById(R.id.editSearch);
        search.setText("hypertension");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Poster session: hypertension"), names(grid));

        rows(grid).get(0).performClick();
        ActivitySession session = follow(posters, ActivitySession.class);
        assertEquals("POSTER PRESENTATIONS", ((TextView) session.findViewById(R.id.txtSessionTitle)).getText().toString());
        GridView talks = session.findViewById(R.id.grdSessionDetailsTalkItems);
        assertEquals("Salt intake and blood pressure", ((Talks) talks.getAdapter().getItem(0)).getTitle());
    }
}
