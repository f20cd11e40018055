/*
 * Opens the poster sessions list from the congress programme and checks both poster sessions in
 * order. It narrows them by typing a word and firing the keyboard's search action, then opens the
 * remaining session and checks its title banner and its first poster.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the poster sessions, searched by a word, one opened with its posters. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammePostersTest {

    @Test
    public void aSearchNarrowsThePostersAndOneOpensWithItsPosters() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnPosterSessions));
        ActivityViewPosters posters = follow(ActivityViewPosters.class);
        GridView grid = posters.findViewById(R.id.grdPosters);
        assertEquals(Arrays.asList("Poster session: chronic kidney disease", "Poster session: hypertension"), texts(grid, R.id.txtSessionName));

        EditText search = posters.findViewById(R.id.editSearch);
        // The search runs through the editor action, as the keyboard's search key would send it,
        // and not through a button.
        search.setText("hypertension");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Poster session: hypertension"), texts(grid, R.id.txtSessionName));

        rows(grid).get(0).performClick();
        ActivitySession session = follow(ActivitySession.class);
        // A poster session's details screen shows the POSTER PRESENTATIONS banner. Its talk
        // adapter holds Talks items, and the first one's title is the poster matching the searched
        // word.
        assertEquals("POSTER PRESENTATIONS", text(session, R.id.txtSessionTitle));
        GridView talks = session.findViewById(R.id.grdSessionDetailsTalkItems);
        assertEquals("Salt intake and blood pressure", ((Talks) talks.getAdapter().getItem(0)).getTitle());
    }
}
