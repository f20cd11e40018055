/*
 * Runs a programme search from the scientific sessions menu. A two-letter query is turned away
 * with a dialog and no new screen, while a longer query lists the matching sessions. The by-talks
 * switch then relists the same grid as talks, and one talk opens its presentation. A second search
 * for "trial" checks that a talk without a speaker shows an empty speaker text.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: a text search of the programme, by sessions and by talks, into a presentation. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeSearchTest {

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
        ActivitySearch search = follow(ActivitySearch.class);
        EditText text = search.findViewById(R.id.editSearch);

        // The two-letter "di" is treated like no text at all: no results screen starts, and a
        // dialog asks the user to try again.
        text.setText("di");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // getNextStartedActivity returns null when nothing was started, which shows that the
        // search stopped before opening results.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("You didn't enter any text to search...\n\nPlease try again",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());

        ActivitySearchResults results = searchFor(search, "dialysis");
        GridView grid = results.findViewById(R.id.grdResults);
        // Matching ignores letter case here, since "Dialysis adequacy" is found by "dialysis". A
        // session counts when its name holds the word anywhere, as the home dialysis symposium
        // shows.
        assertEquals(new HashSet<>(Arrays.asList("Dialysis adequacy", "Sponsored symposium: home dialysis")),
                new HashSet<>(texts(grid, R.id.txtSessionName)));

        // btnByTalks refills the same grid, so the grid taken above now holds talk rows with
        // txtTalkName.
        tap(results.findViewById(R.id.btnByTalks));
        assertEquals(new HashSet<>(Arrays.asList("Measuring dialysis dose", "Home haemodialysis programmes",
                "Results of a dialysis outcomes trial")), new HashSet<>(texts(grid, R.id.txtTalkName)));
        // Rows are scanned by text, because the set comparison above fixes no order.
        for (View row : rows(grid)) {
            if (text(row, R.id.txtTalkName).equals("Measuring dialysis dose")) {
                row.performClick();
            }
        }
        ActivityPresentation talk = follow(ActivityPresentation.class);
        assertEquals("Maria Rossi", text(talk, R.id.txtSpeakerName));
        assertEquals("Dialysis adequacy", text(talk, R.id.txtSessionName));

        // Unlike the set checks above, the expected speaker list below is ordered, so the talks'
        // order in the grid matters here.
        ActivitySearchResults trials = searchFor(open(ActivitySearch.class), "trial");
        tap(trials.findViewById(R.id.btnByTalks));
        assertEquals("the second talk has no speaker", Arrays.asList("Costa Ana", ""),
                texts((GridView) trials.findViewById(R.id.grdResults), R.id.txtSessionDetailsTalkSpeaker));
    }
}
