/*
 * Runs the question-and-answer screens against a server whose state resetServer clears before each
 * test and serverState returns as JSON. Each test logs in as ANNA. Asking goes from Home to the
 * Q&A tab, the list of talks to ask about and then the ask screen. The outcome is checked twice,
 * once in the message shown and once in the questions the server holds. The refused case submits
 * an empty text and checks that nothing new was stored. Reading a thread goes from the user's
 * question list into the question screen and checks the text of its two posts.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.MyQuestions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 32 and 33: asking a presentation's speaker and reading the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class QandATest {

    @Before
    public void freshServer() {
        // Clears the server before each test so that a question one test sends does not show up in
        // another test's list or thread.
        resetServer();
    }

    @Test
    public void aQuestionToATalkOfAnAttendedSessionReachesTheServer() {
        ActivityHome home = logIn(ANNA, ANNA_PASSWORD);
        // Home's start brings the attended sessions, whose talks the tab offers
        waitFor("the attended sessions", () -> new DatabaseHelper(home).getAllAttendedSessions().size() == 3);
        ActivityQandA qanda = tapInto(home.findViewById(R.id.btnQandA), ActivityQandA.class);
        tap(qanda.findViewById(R.id.btnAskAQuestion));
        GridView talks = qanda.findViewById(R.id.grdTalksForQandA);
        // Talk 1021 is picked by its Talks item rather than by its position, and the row's own ask
        // button opens the ask screen.
        row(talks, t -> ((Talks) t).getTalk_id() == 1021).findViewById(R.id.btnAskQuestion).performClick();
        ActivityEmaterialsLibraryAaQ ask = follow(ActivityEmaterialsLibraryAaQ.class);
        assertEquals("Blood pressure targets in CKD", text(ask, R.id.txtAskQTalkName));
        ((EditText) ask.findViewById(R.id.txtAskQuestionText)).setText("Is 120 mmHg too low for the elderly?");
        tap(ask.findViewById(R.id.btnAskQuestion));
        assertEquals("Thank you! Your post has been sent.", waitForMessage().getText().toString());
        JsonObject asked = null;
        // Every stored question is scanned, and the last one for presentation 1021 is kept.
        for (JsonElement q : serverState().getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("presentationId").getAsInt() == 1021) asked = q.getAsJsonObject();
        }
        assertEquals("Is 120 mmHg too low for the elderly?", asked.get("content").getAsString());
        // The question must be tied to account 7001, the id the server holds for the logged-in
        // user.
        assertEquals(7001, asked.get("accountId").getAsInt());
    }

    @Test
    public void myQuestionsShowTheThreadWithTheSpeakersAnswer() {
        ActivityQandA qanda = tapInto(logIn(ANNA, ANNA_PASSWORD).findViewById(R.id.btnQandA), ActivityQandA.class);
        GridView questions = qanda.findViewById(R.id.grdQuestions);
        // The list arrives asynchronously, so the wait also allows for the adapter not having been
        // set yet.
        waitFor("my questions", () -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
        row(questions, t -> ((MyQuestions) t).getPresentation_id() == 1001).performClick();
        ActivityQuestion thread = follow(ActivityQuestion.class);
        GridView posts = thread.findViewById(R.id.grdQandA);
        waitFor("the thread", () -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            // Post views are built straight from the adapter, which works even for rows the grid
            // has not laid out.
            View post = posts.getAdapter().getView(i, null, posts);
            // Each post's text is read from txtSpeakerName, and both texts are joined, so the
            // checks below only need each text to appear somewhere in the two posts.
            shown.append(((TextView) post.findViewById(R.id.txtSpeakerName)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Which Kt/V target do you use for patients on three sessions a week?"));
        assertTrue(shown.toString(), shown.toString().contains("We aim for a single-pool Kt/V of at least 1.4."));
    }

    @Test
    public void aQuestionTheServerRefusesIsNotThanked() {
        ActivityHome home = logIn(ANNA, ANNA_PASSWORD);
        waitFor("the attended sessions", () -> new DatabaseHelper(home).getAllAttendedSessions().size() == 3);
        ActivityQandA qanda = tapInto(home.findViewById(R.id.btnQandA), ActivityQandA.class);
        tap(qanda.findViewById(R.id.btnAskAQuestion));
        row(qanda.findViewById(R.id.grdTalksForQandA), t -> ((Talks) t).getTalk_id() == 1021).findViewById(R.id.btnAskQuestion).performClick();
        ActivityEmaterialsLibraryAaQ ask = follow(ActivityEmaterialsLibraryAaQ.class);
        // The question is sent with its text field left empty.
        tap(ask.findViewById(R.id.btnAskQuestion));
        String answer = waitForMessage().getText().toString();
        // Only the prefix of the message is checked, not its rest.
        assertTrue(answer, answer.startsWith("Something went wrong"));
        for (JsonElement q : serverState().getAsJsonArray("questions")) {
            // Every question still on the server is for presentation 1001, so nothing was stored
            // for 1021.
            assertEquals(1001, q.getAsJsonObject().get("presentationId").getAsInt());
        }
    }
}
