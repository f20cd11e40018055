/*
 * Reaches a talk through a search for "adequacy", the first session found and that session's first
 * talk. It then checks the talk's details and its e-materials button background, the Q&A message,
 * and the floor the room map opens on. message reads the text of the latest dialog, so each check
 * of it must come right after the step that shows that dialog.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /**
     * Reads txtMessage from whichever dialog was shown last; earlier dialogs are not looked at.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        // Clearing runs in @After, which runs even when the test fails, so a failing run does not
        // leave its query for the next test.
        ActivitySearch.searchText = null;
    }

    @Test
    public void aStartedTalkWithEmaterialShowsItsDetailsAndLeadsToItsRoom() {
        startApp();
        ActivitySearchResults results = searchFor(open(ActivitySearch.class), "adequacy");
        ActivitySession session = openFirst((GridView) results.findViewById(R.id.grdResults), ActivitySession.class);
        ActivityPresentation talk = openFirst((GridView) session.findViewById(R.id.grdSessionDetailsTalkItems), ActivityPresentation.class);

        // The registration notice is already the latest dialog when the talk screen opens, before
        // any tap on it.
        assertEquals("You need to be registered to be able to order materials.", message());
        assertEquals("Measuring dialysis dose", text(talk, R.id.txtTalkName));
        assertEquals("Maria Rossi", text(talk, R.id.txtSpeakerName));
        assertEquals("Dialysis adequacy", text(talk, R.id.txtSessionName));
        assertEquals("S1", text(talk, R.id.txtSessionNumber));
        assertEquals("Auditorium", text(talk, R.id.txtRoomName));
        assertEquals("Add to timeline", text(talk, R.id.txtAddRemoveTimeline));
        // The availability button is checked by the drawable resource its background was created
        // from, here the order variant.
        assertEquals(R.drawable.button_ematerials_order,
                shadowOf(talk.findViewById(R.id.btnAvailability).getBackground()).getCreatedFromResId());

        tap(talk.findViewById(R.id.btnQandA));
        assertEquals("Available for Q&A", message());

        talk.findViewById(R.id.lytRoom).performClick();
        // theFloor holds the floor as text, so "0" is compared as a string.
        assertEquals("0", follow(ActivityTheMaps.class).theFloor);
    }
}
