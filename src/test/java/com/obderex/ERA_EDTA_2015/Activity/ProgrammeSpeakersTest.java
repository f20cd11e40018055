/*
 * Drives the speakers screen end to end: after the app's start it checks the full speaker grid and
 * narrows it with a search. It then follows the one matching row into the speaker's details and
 * from there into one talk of that speaker. The timeline checkbox of that talk is checked twice,
 * in the database through DatabaseHelper and on the presentation screen. Each step reads the
 * activity the click before it opened, so the assertions hold only in this order.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the speakers, searched by name, a speaker's talks, one on the timeline and one opened. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeSpeakersTest {

    @Test
    public void aSpeakerFoundByNameShowsTheirTalks() {
        startApp();
        ActivitySpeakers speakers = open(ActivitySpeakers.class);
        GridView grid = speakers.findViewById(R.id.grdSpeakers);
        assertEquals(5, grid.getAdapter().getCount());

        EditText search = speakers.findViewById(R.id.editSearch);
        search.setText("Lind");
        // The query is submitted through the IME search action, as the keyboard's search key would
        // submit it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<View> found = rows(grid);
        assertEquals(1, found.size());
        assertEquals("Sofia", text(found.get(0), R.id.txtSpeakerName));
        // The row shows the first name only, and its talk count of 4 must match the four titles
        // collected on the details screen.
        assertEquals("4", text(found.get(0), R.id.speakerPresentationNo));

        found.get(0).performClick();
        ActivitySpeakerInformation info = follow(ActivitySpeakerInformation.class);
        // The details screen puts the last name first, while the presentation screen at the end
        // shows "Sofia Lind".
        assertEquals("Lind Sofia", text(info, R.id.speakerName));
        List<View> talks = rows((GridView) info.findViewById(R.id.grdTalks));
        List<String> titles = new ArrayList<>();
        for (View talk : talks) {
            titles.add(text(talk, R.id.txtTalkName));
        }
        assertEquals(4, titles.size());
        assertTrue(titles.contains("Membranous nephropathy"));

        View first = talks.get(0);
        first.findViewById(R.id.chkToTimeline).performClick();
        DatabaseHelper db = new DatabaseHelper(info);
        // The row's tag is the Talks it shows, and its id is what isItOnTimeline looks up, so the
        // database and not only the checkbox must hold the talk.
        assertTrue(db.isItOnTimeline(((com.obderex.ERA_EDTA_2015.Model.Talks) first.getTag()).getTalk_id()));
        db.close();

        first.performClick();
        ActivityPresentation talk = follow(ActivityPresentation.class);
        assertEquals(titles.get(0), text(talk, R.id.txtTalkName));
        assertEquals("Sofia Lind", text(talk, R.id.txtSpeakerName));
        // The talk was put on the timeline from the speaker screen, so its presentation already
        // offers removal.
        assertEquals("Remove from timeline", text(talk, R.id.txtAddRemoveTimeline));
    }
}
