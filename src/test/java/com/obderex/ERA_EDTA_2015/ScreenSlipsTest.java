/*
 * Tests screen-level cases with Robolectric, each building a screen and checking what it shows or
 * starts. The e-points panel must stay visible when only the spent count is zero. The filter must
 * show one day row per saved congress day. A Q&A talk must carry available_q_a=1 when opened from
 * the speaker page, the timeline or the search results. A result for request code 1 must leave the
 * login and create-account badge fields unchanged. Each test gets a fresh AppPreferences, and
 * afterwards the static progress dialog is dismissed.
 */
package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obderex.ERA_EDTA_2015.Activity.ActivityFilter;
import com.obderex.ERA_EDTA_2015.Activity.ActivityMyAccount;
import com.obderex.ERA_EDTA_2015.Activity.ActivityMyTimeline;
import com.obderex.ERA_EDTA_2015.Activity.ActivityRegistrationCreateAnAccount;
import com.obderex.ERA_EDTA_2015.Activity.ActivityRegistrationLoginBadgeCountry;
import com.obderex.ERA_EDTA_2015.Activity.ActivitySearchResults;
import com.obderex.ERA_EDTA_2015.Activity.ActivitySpeakerInformation;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.MyTimeline;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Slips on the screens' side of the jobs, each of which comes back as a failure here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSlipsTest {

	/**
	 * The Robolectric application, set again before each test.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Built only so the static AppPreferences calls in the tests have the application; the
		// object itself is not kept.
		new AppPreferences(app);
	}

	@After
	public void closeTheProgressDialog() {
		// The progress dialog is held in a static field that outlives this test's screens.
		Utilities.dismissProgressDialog();
	}

	/** Job 29: the e-points panel shows a user with points available and none used yet. */
	@Test
	public void myAccountShowsEPointsWhenOnlyTheUsedCountIsZero() {
		// Three points available and "0" used: the zero spent count alone must not hide the panel.
		AppPreferences.setUserEpointsAvailable("3");
		AppPreferences.setUserEpointsSpent("0");

		ActivityMyAccount screen = Robolectric.buildActivity(ActivityMyAccount.class).setup().get();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.lytEPointsCount).getVisibility());
	}

	/** Job 16: the filter has a day row for each congress day, not only the first. */
	@Test
	public void theFilterShowsARowForEachCongressDay() {
		// Three space-separated dates should give rows Day1 to Day3. The test checks Day2 and Day3
		// as visible and Day4 as gone.
		AppPreferences.saveDays("28.05.2015 29.05.2015 30.05.2015");

		ActivityFilter screen = Robolectric.buildActivity(ActivityFilter.class).setup().get();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.Day2).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Day3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.Day4).getVisibility());
	}

	/** Jobs 18-20: a Q&A talk opened from the speaker's page, the timeline or a search keeps its Q&A. */
	@Test
	public void aQandATalkKeepsItsQandAOnThePresentationScreen() {
		// Builds one speaker, session and talk, linked by ids 41 and 101. Only the talk's
		// allow_q_a of 1 is what the three screens must pass on.
		Speakers speaker = new Speakers();
		speaker.setSpeaker_id(41);
		speaker.setName("Anna");
		speaker.setLast_name("Schmidt");
		ArrayList<Speakers> speakers = new ArrayList<>();
		speakers.add(speaker);
		Sessions session = new Sessions();
		session.setSession_id(101);
		session.setVenue_id(1);
		session.setName("Dialysis adequacy");
		session.setLink("S01");
		session.setChair("");
		session.setType("0");
		session.setStart_time("2015-05-28 09:00:00");
		session.setEnd_time("2015-05-28 10:30:00");
		ArrayList<Sessions> sessions = new ArrayList<>();
		sessions.add(session);
		Talks talk = new Talks();
		talk.setTalk_id(1001);
		talk.setSession_id(101);
		talk.setSpeaker_id(41);
		talk.setTitle("Measuring dialysis dose");
		talk.setStart_time("2015-05-28 09:00:00");
		talk.setEnd_time("2015-05-28 09:30:00");
		talk.setAllow_q_a(1);
		ArrayList<Talks> talks = new ArrayList<>();
		talks.add(talk);
		// The rows are written to the database, so screens that look the talk up by id find it.
		new DatabaseHelper(app).reloadSpeakers(speakers);
		new DatabaseHelper(app).reloadSessions(sessions);
		new DatabaseHelper(app).reloadTalks(talks);
		Intent open = new Intent(app, ActivitySpeakerInformation.class);
		open.putExtra("speaker_id", 41);
		open.putExtra("from", "speakers");
		ActivitySpeakerInformation screen = Robolectric.buildActivity(ActivitySpeakerInformation.class, open).setup().get();
		// The click handler is called directly with a plain View whose tag is the talk, the object
		// the handler reads.
		View item = new View(screen);
		item.setTag(talk);

		screen.Talk_OnClick(item);
		// getIntExtra defaults to 0, so a missing available_q_a extra fails the check the same way
		// a 0 would.
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("available_q_a", 0));

		ActivityMyTimeline timeline = Robolectric.buildActivity(ActivityMyTimeline.class).setup().get();
		// The timeline entry carries only talk id 1001. The Q&A flag the assertion expects is on
		// the talk stored above.
		MyTimeline entry = new MyTimeline();
		entry.setTalk_id(1001);
		View timelineItem = new View(timeline);
		timelineItem.setTag(entry);
		timeline.TimelineItem_OnClick(timelineItem);
		assertEquals(1, shadowOf(timeline).getNextStartedActivity().getIntExtra("available_q_a", 0));

		// The search text is set before the search screen is built, so the screen has it when it
		// is created.
		AppPreferences.setSearchText("dialysis");
		ActivitySearchResults search = Robolectric.buildActivity(ActivitySearchResults.class).setup().get();
		View found = new View(search);
		found.setTag(talk);
		search.Talk_OnClick(found);
		assertEquals(1, shadowOf(search).getNextStartedActivity().getIntExtra("available_q_a", 0));
	}

	/** Jobs 5-7 and 40: a result for another request code is not a scan and leaves the badge alone. */
	@Test
	public void aResultForAnotherRequestIsNotTakenForAScan() {
		ActivityRegistrationLoginBadgeCountry login = Robolectric.buildActivity(ActivityRegistrationLoginBadgeCountry.class).setup().get();
		EditText loginBadge = (EditText) login.findViewById(R.id.etBarcodeNo);
		loginBadge.setText("123456");
		// Request code 1 with RESULT_OK and an empty intent must leave the typed "123456" in
		// place.
		login.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("123456", loginBadge.getText().toString());

		ActivityRegistrationCreateAnAccount create = Robolectric.buildActivity(ActivityRegistrationCreateAnAccount.class).setup().get();
		EditText createBadge = (EditText) create.findViewById(R.id.etBarcodeNo);
		createBadge.setText("234567");
		// The same check for the create-account screen, with "234567".
		create.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("234567", createBadge.getText().toString());
	}
}
