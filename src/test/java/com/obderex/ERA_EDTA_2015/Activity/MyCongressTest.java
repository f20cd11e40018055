/*
 * Tests My congress: each test logs in a fixed account through the shared steps (first launch,
 * terms, tour, services, e-mail login), opens the dashboard and one of its screens, and compares
 * what it shows with the server's data after a reset. E-points, profile fields and attended
 * session ids are fixed by that reset state. The rating tests reach the rating screen of session
 * 101 through rateSession101 and read the ratings back from the app database with
 * getAllCurrentRatings, so they check what is stored, not what is drawn.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.CurrentRating;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 28-31: the My congress dashboard and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCongressTest {

    @Before
    public void freshServer() {
        // The reset puts e-points and attended sessions back to their starting values before every
        // test.
        resetServer();
    }

    @Test
    public void theDashboardShowsTheServersEPoints() {
        ActivityHome home = logIn(ANNA, ANNA_PASSWORD);
        ActivityMyCongress myCongress = tapInto(home.findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        TextView available = myCongress.findViewById(R.id.noAvailableEPoints);
        // The e-points come from a background request, so the wait is on the available count; the
        // used count is read only after that has arrived.
        waitFor("the e-points", () -> available.getText().toString().equals("3"));
        assertEquals("0", text(myCongress, R.id.noUsedEPoints));
    }

    @Test
    public void myAccountShowsTheMembersProfile() {
        ActivityMyCongress myCongress = tapInto(logIn(JOHN, JOHN_PASSWORD).findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        ActivityMyAccount account = tapInto(myCongress.findViewById(R.id.btnMyAccount), ActivityMyAccount.class);
        TextView member = account.findViewById(R.id.txtERAMember);
        // Both the member flag and the first name are filled by the profile request; waiting on
        // both means the other fields are set too, and equalsIgnoreCase accepts either case of
        // "yes".
        waitFor("the profile", () -> member.getText().toString().equalsIgnoreCase("yes") && text(account, R.id.txtRegName).equals("John"));
        assertEquals("Smith", text(account, R.id.txtRegLastName));
        assertEquals("United Kingdom", text(account, R.id.txtRegCountry));
        assertEquals(JOHN, text(account, R.id.txtRegEmail));
        assertEquals("234567", text(account, R.id.txtBadgeNo));
        ActivityEraEdtaMembership membership = tapInto(account.findViewById(R.id.txtGoToEraEdtaPage), ActivityEraEdtaMembership.class);
        // The membership screen's link opens a web screen whose WebView must have loaded the
        // society's benefits page.
        ActivityDotComEraEdta page = tapInto(membership.findViewById(R.id.txtLinkToEra), ActivityDotComEraEdta.class);
        assertEquals("http://www.examplesociety.example/page-15-33-0-33-benefits.html",
                shadowOf((WebView) page.findViewById(R.id.wvHostCity)).getLastLoadedUrl());
    }

    @Test
    public void theEPointsPageListsTheServersActions() {
        ActivityMyCongress myCongress = tapInto(logIn(ANNA, ANNA_PASSWORD).findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        ActivityMyAccount account = tapInto(myCongress.findViewById(R.id.btnMyAccount), ActivityMyAccount.class);
        ActivityEmaterialsEarnEPoints earn = tapInto(account.findViewById(R.id.btnViewEpointsPage), ActivityEmaterialsEarnEPoints.class);
        GridView actions = earn.findViewById(R.id.grdView);
        // The action list loads in the background, and the wait holds until it contains exactly
        // four actions.
        waitFor("the actions", () -> actions.getAdapter() != null && actions.getAdapter().getCount() == 4);
        View first = actions.getAdapter().getView(0, null, actions);
        assertEquals("Register for e-materials in the app", text(first, R.id.txtText));
        assertEquals("3", text(first, R.id.txtValue));
        // The checkbox state is judged by the drawable's source resource: the first action (the
        // 3-point registration) is ticked and the second is not.
        assertEquals(R.drawable.check_box_true, shadowOf(((ImageButton) first.findViewById(R.id.imgBox)).getDrawable()).getCreatedFromResId());
        View second = actions.getAdapter().getView(1, null, actions);
        assertEquals(R.drawable.check_box_false, shadowOf(((ImageButton) second.findViewById(R.id.imgBox)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void attendedSessionsAreTheServersList() {
        ActivityMyCongress myCongress = tapInto(logIn(ANNA, ANNA_PASSWORD).findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        ActivityMyCongressAttendedSessions attended = tapInto(myCongress.findViewById(R.id.btnMyAttendedSessions),
                ActivityMyCongressAttendedSessions.class);
        GridView sessions = attended.findViewById(R.id.grdSessions);
        // Only an adapter is waited for, not a count, so the list must be complete when it is
        // attached.
        waitFor("the attended sessions", () -> sessions.getAdapter() != null);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) ids.add(((Sessions) sessions.getAdapter().getItem(i)).getSession_id());
        // Comparing sets ignores the order of the sessions and any repeated ids.
        assertEquals(new HashSet<>(Arrays.asList(101, 102, 121)), ids);
    }

    @Test
    public void ratingATalkOfAnAttendedSessionIsKept() {
        ActivityMyCongressMyRatingsRate rate = rateSession101();
        GridView talks = rate.findViewById(R.id.grdRatings);
        // row finds a talk by the Talks tag its row carries, not by its position in the grid.
        View talk = row(talks, t -> ((Talks) t).getTalk_id() == 1001);
        ((RatingBar) talk.findViewById(R.id.rateSpeaker)).setRating(4f);
        ((RatingBar) talk.findViewById(R.id.rateContent)).setRating(5f);
        View other = row(talks, t -> ((Talks) t).getTalk_id() == 1002);
        ((RatingBar) other.findViewById(R.id.rateContent)).setRating(2f);
        // The ratings are read back with no looper run after setRating, so each rating change must
        // be stored at once; a talk with no stored rating leaves its variable null and the
        // assertion throws.
        CurrentRating kept = null, second = null;
        for (CurrentRating r : new DatabaseHelper(rate).getAllCurrentRatings()) {
            if (r.getTalkId() == 1001) kept = r;
            if (r.getTalkId() == 1002) second = r;
        }
        assertEquals("4", kept.getRatingSpeaker());
        assertEquals("5", kept.getRatingContent());
        // A category that was never rated is stored as an empty string, not as zero.
        assertEquals("the other talk's speaker is not rated", "", second.getRatingSpeaker());
        assertEquals("2", second.getRatingContent());
    }

    // A row view reused for another talk saves a comment typed there for that talk alone.
    @Test
    public void aCommentTypedInAReusedRowIsKeptForItsOwnTalkOnly() {
        ActivityMyCongressMyRatingsRate rate = rateSession101();
        GridView talks = rate.findViewById(R.id.grdRatings);
        // The comment test relies on the adapter putting talk 1001 first and 1002 second.
        View row = talks.getAdapter().getView(0, null, talks);
        ((EditText) row.findViewById(R.id.editOtraComments)).setText("Clear slides");
        // Passing row as the convert view rebinds it to the second talk, as scrolling does; the
        // text typed afterwards must go to talk 1002 while 1001 keeps "Clear slides".
        talks.getAdapter().getView(1, row, talks);
        ((EditText) row.findViewById(R.id.editOtraComments)).setText("Too short");
        CurrentRating first = null, second = null;
        for (CurrentRating r : new DatabaseHelper(rate).getAllCurrentRatings()) {
            if (r.getTalkId() == 1001) first = r;
            if (r.getTalkId() == 1002) second = r;
        }
        assertEquals("the first talk keeps its own comment", "Clear slides", first.getComment());
        assertEquals("Too short", second.getComment());
    }

    /**
     * Shared path to the rating screen of session 101 for Anna, whose attended sessions include
     * 101.
     */
    private ActivityMyCongressMyRatingsRate rateSession101() {
        ActivityMyCongress myCongress = tapInto(logIn(ANNA, ANNA_PASSWORD).findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        ActivityMyCongressMyRatings ratings = tapInto(myCongress.findViewById(R.id.btnMyRatings), ActivityMyCongressMyRatings.class);
        GridView sessions = ratings.findViewById(R.id.grdSessions);
        // As with the attended sessions, only an adapter is waited for before the rows are
        // searched.
        waitFor("the sessions to rate", () -> sessions.getAdapter() != null);
        // Clicking the session's row starts the rating screen, which follow builds from that
        // intent.
        row(sessions, t -> ((Sessions) t).getSession_id() == 101).performClick();
        return follow(ActivityMyCongressMyRatingsRate.class);
    }
}
