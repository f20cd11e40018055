/*
 * Opens the "Transplant outcomes" session as the first result of a search and checks its header
 * fields and the marks on each of its two talks. It then collapses the details panel, opens the
 * second talk, and finally checks a session whose second talk has no speaker. Talk rows are taken
 * from the GridView in order, so index 0 and index 1 follow the order in which the session lists
 * its talks.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a session's details and its talks with their e-material, NDT and Q&A marks, into a talk. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeSessionTest {

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        ActivitySearch.searchText = null;
    }

    @Test
    public void theSessionShowsItsDetailsAndTalks() {
        startApp();
        ActivitySearchResults results = searchFor(open(ActivitySearch.class), "Transplant");
        // The checks below require the first result for "Transplant" to be this session.
        ActivitySession session = openFirst((GridView) results.findViewById(R.id.grdResults), ActivitySession.class);

        assertEquals("Transplant outcomes", text(session, R.id.txtSessionDetailsName));
        assertEquals("Transplantation", text(session, R.id.txtSessionDetailsCat));
        assertEquals("Hall A", text(session, R.id.txtRoomName));
        assertEquals("ORAL PRESENTATIONS", text(session, R.id.txtSessionTitle));
        // Only the start time's length is checked, five characters, so the time itself is free to
        // vary.
        assertEquals(5, text(session, R.id.txtSessionDetailsTimeFrom).length());

        List<View> talks = rows((GridView) session.findViewById(R.id.grdSessionDetailsTalkItems));
        assertEquals(2, talks.size());
        View graft = talks.get(0);
        View donor = talks.get(1);
        assertEquals("Long-term graft survival", text(graft, R.id.txtTalkName));
        assertEquals("Novak Peter", text(graft, R.id.txtSessionDetailsTalkSpeaker));
        // The expected value is INVISIBLE, not GONE: a talk lacking a mark keeps that mark's
        // space, and GONE would fail these checks.
        assertEquals(View.VISIBLE, graft.findViewById(R.id.imgIndicatorEmat).getVisibility());
        assertEquals(View.INVISIBLE, graft.findViewById(R.id.imgIndicatorNDT).getVisibility());
        assertEquals("Living donor follow-up", text(donor, R.id.txtTalkName));
        assertEquals(View.INVISIBLE, donor.findViewById(R.id.imgIndicatorEmat).getVisibility());
        assertEquals(View.VISIBLE, donor.findViewById(R.id.imgIndicatorNDT).getVisibility());
        assertEquals(View.VISIBLE, donor.findViewById(R.id.imgIndicatorQandA).getVisibility());

        // A single click on tglDetailsInfo hides the details panel entirely, as GONE.
        session.findViewById(R.id.tglDetailsInfo).performClick();
        assertEquals(View.GONE, session.findViewById(R.id.lytDetailsInfo).getVisibility());

        // donor was taken before the toggle and is still a row of the talk grid, so clicking it
        // opens the second talk.
        donor.performClick();
        ActivityPresentation talk = follow(ActivityPresentation.class);
        assertEquals("Living donor follow-up", text(talk, R.id.txtTalkName));
        assertEquals("Sofia Lind", text(talk, R.id.txtSpeakerName));
        assertEquals("Transplant outcomes", text(talk, R.id.txtSessionName));
        assertEquals("S2", text(talk, R.id.txtSessionNumber));

        // The search, its first result and that session's talks are chained in one expression. The
        // expected list is ordered and holds an empty string for the talk without a speaker.
        ActivitySession trials = openFirst((GridView) searchFor(open(ActivitySearch.class), "trial").findViewById(R.id.grdResults), ActivitySession.class);
        assertEquals("the second talk has no speaker", Arrays.asList("Costa Ana", ""),
                texts((GridView) trials.findViewById(R.id.grdSessionDetailsTalkItems), R.id.txtSessionDetailsTalkSpeaker));
    }
}
