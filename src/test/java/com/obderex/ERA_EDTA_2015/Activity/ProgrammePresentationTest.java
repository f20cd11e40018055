package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.follow;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.open;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.rows;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.startApp;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: a presentation's details, its availability and Q&A marks, and its room on the map. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammePresentationTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        ActivitySearch.searchText = null;
    }

    @Test
    public void aStartedTalkWithEmaterialShowsItsDetailsAndLeadsToItsRoom() {
        startApp();
        ActivitySearch search = open(ActivitySearch.class);
        EditText words = search.findViewById(R.id.editSearch);
        words.setText("adequacy");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActivitySearchResults results = follow(search, ActivitySearchResults.class);
        rows((GridView) results.findViewById(R.id.grdResults)).get(0).performClick();
        ActivitySession session = follow(results, ActivitySession.class);
        rows((GridView) session.findViewById(R.id.grdSessionDetailsTalkItems)).get(0).performClick();
        ActivityPresentation talk = follow(session, ActivityPresentation.class);

        assertEquals("You need to be registered to be able to order materials.", message());
        assertEquals("Measuring dialysis dose", text(talk, R.id.txtTalkName));
        assertEquals("Maria Rossi", text(talk, R.id.txtSpeakerName));
        assertEquals("Dialysis adequacy", text(talk, R.id.txtSessionName));
        assertEquals("S1", text(talk, R.id.txtSessionNumber));
        assertEquals("Auditorium", text(talk, R.id.txtRoomName));
        assertEquals("Add to timeline", text(talk, R.id.txtAddRemoveTimeline));
        assertEquals(R.drawable.button_ematerials_order,
                shadowOf(talk.findViewById(R.id.btnAvailability).getBackground()).getCreatedFromResId());

        tap(talk.findViewById(R.id.btnQandA));
        assertEquals("Available for Q&A", message());

        talk.findViewById(R.id.lytRoom).performClick();
        assertEquals("0", follow(talk, ActivityTheMaps.class).theFloor);
    }
}
