package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.follow;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.open;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.rows;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.startApp;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: a text search of the programme, by sessions and by talks, into a presentation. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeSearchTest {

    private static Set<String> texts(GridView grid, int id) {
        Set<String> texts = new HashSet<>();
        for (View row : rows(grid)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        ActivitySearch.searchText = null;
    }

    @Test
    public void aWordFindsSessionsAndTalksAndATalkOpens() {
        startApp();
        ActivityScientificSessionsMenu menu = open(ActivityScientificSessionsMenu.class);
        tap(menu.findViewById(R.id.btnSearchProgramme));
        ActivitySearch search = follow(menu, ActivitySearch.class);
        EditText text = search.findViewById(R.id.editSearch);

        text.setText("di");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("You didn't enter any text to search...\n\nPlease try again",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());

        text.setText("dialysis");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActivitySearchResults results = follow(search, ActivitySearchResults.class);
        GridView grid = results.findViewById(R.id.grdResults);
        assertEquals(new HashSet<>(Arrays.asList("Dialysis adequacy", "Sponsored symposium: home dialysis")),
                texts(grid, R.id.txtSessionName));

        tap(results.findViewById(R.id.btnByTalks));
        assertEquals(new HashSet<>(Arrays.asList("Measuring dialysis dose", "Home haemodialysis programmes",
                "Results of a dialysis outcomes trial")), texts(grid, R.id.txtTalkName));
        for (View row : rows(grid)) {
            if (((TextView) row.findViewById(R.id.txtTalkName)).getText().toString().equals("Measuring dialysis dose")) {
                row.performClick();
            }
        }
        ActivityPresentation talk = follow(results, ActivityPresentation.class);
        assertEquals("Maria Rossi", ((TextView) talk.findViewById(R.id.txtSpeakerName)).getText().toString());
        assertEquals("Dialysis adequacy", ((TextView) talk.findViewById(R.id.txtSessionName)).getText().toString());
    }
}
