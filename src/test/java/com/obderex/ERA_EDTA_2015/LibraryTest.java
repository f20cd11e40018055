package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obderex.ERA_EDTA_2015.Activity.ActivityEmaterialsLibrary;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Talks;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The e-materials library of a logged-in user: job 41 (e-mail a material) and job 26's
 * follow button, which follows a speaker not yet followed.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	static final String STUB = System.getProperty("era.addressMain", "http://127.0.0.1:8765/").replaceAll("/$", "");

	interface Condition {
		boolean holds() throws Exception;
	}

	static boolean await(Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) return true;
			Thread.sleep(200);
		}
		return condition.holds();
	}

	ActivityEmaterialsLibrary library;

	@Before
	public void logInAndOpenTheLibrary() throws Exception {
		HttpURLConnection reset = (HttpURLConnection) new URL(STUB + "/_stub/reset").openConnection();
		reset.setRequestMethod("POST");
		reset.setDoOutput(true);
		try (OutputStream out = reset.getOutputStream()) {
			out.write(new byte[0]);
		}
		reset.getResponseCode();

		new AppPreferences(RuntimeEnvironment.getApplication());
		AppPreferences.userHasReg(true);
		new SecurePreferences(RuntimeEnvironment.getApplication(), "user-login", "SECURE_PREFS_KEY", true);
		SecurePreferences.put("username", "anna.schmidt@example.org");
		SecurePreferences.put("password", "anna2015");
		library = Robolectric.buildActivity(ActivityEmaterialsLibrary.class).setup().get();
	}

	@After
	public void closeTheProgressDialog() {
		// The progress dialog is held in a static field that outlives this test's screens.
		Utilities.dismissProgressDialog();
	}

	@Test
	public void theEmailButtonSendsTheMail() throws Exception {
		library.Email_onClick(null);

		assertTrue("no mail reached the SMTP server", await(new Condition() {
			@Override
			public boolean holds() throws Exception {
				return PushMessagesTest.get(STUB + "/_stub/mail").contains("sender@mail.example");
			}
		}));
	}

	@Test
	public void followingASpeakerNotYetFollowedSubscribesToHim() throws Exception {
		Talks talk = new Talks();
		talk.setTalk_id(1001);
		talk.setSession_id(101);
		talk.setSpeaker_id(41);
		talk.setTitle("Measuring dialysis dose");
		talk.setStart_time("2015-05-28 09:00:00");
		talk.setEnd_time("2015-05-28 09:30:00");
		ArrayList<Talks> talks = new ArrayList<>();
		talks.add(talk);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.reloadTalks(talks);
		db.close();
		Order order = new Order();
		order.setTalk_id(1001);
		View follow = new View(library);
		follow.setTag(order);

		library.FollowSpeaker_OnClick(follow);

		assertTrue("speaker 41 was not followed", await(new Condition() {
			@Override
			public boolean holds() throws Exception {
				return PushMessagesTest.get(STUB + "/_stub/state").replace(" ", "").contains("\"subscriptions\":[41]");
			}
		}));
	}
}
