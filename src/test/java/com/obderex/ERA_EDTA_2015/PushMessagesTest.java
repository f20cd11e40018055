/*
 * Covers push messages with Robolectric in two tests. The first broadcasts a receive intent
 * addressed to the app's package with a "message" extra. It runs the main looper so the receiver
 * handles it, then expects ReceiveActivity to start and show that text. The second only creates
 * ActivityStart and then polls in order: for a stored registration id, for that id at the stub
 * push backend's "_stub/state", and for the splash to start its next screen.
 */
package com.obderex.ERA_EDTA_2015;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.get;
import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityStart;
import com.obderex.ERA_EDTA_2015.Activity.ReceiveActivity;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 38, receive a push message: the app registers for push messages on its first start and
 * shows an incoming message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	@Test
	public void anIncomingPushMessageIsShownOnReceiveActivity() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The category is the app's own package, so the broadcast goes to this app's receiver.
		push.addCategory(app.getPackageName());
		push.putExtra("message", "The closing session starts at 16:00 in Hall A.");

		app.sendBroadcast(push);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ReceiveActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent, so the screen gets the same "message" extra.
		ReceiveActivity screen = Robolectric.buildActivity(ReceiveActivity.class, started).setup().get();
		assertEquals("The closing session starts at 16:00 in Hall A.",
				((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void theFirstStartRegistersForPushMessagesWithThePushBackend() {
		Application app = RuntimeEnvironment.getApplication();
		AppPreferences prefs = new AppPreferences(app);

		// Only create() runs here, not the full setup, so the start screen goes through onCreate
		// alone.
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).create().get();

		// getRegID gives "" until registration has stored an id, so the test polls for any other
		// value.
		waitFor("a registration id", () -> !prefs.getRegID().equals(""));
		String regId = prefs.getRegID();
		// The id is posted after it is stored.
		waitFor("the registration id at the push backend", () -> get("_stub/state").contains(regId));

		// The splash moves on by itself; it is let finish here, not in a later test.
		waitFor("the splash to move on", () -> shadowOf(start).peekNextStartedActivity() != null);
		// The static progress dialog is closed here, because this class has no @After method to do
		// it.
		Utilities.dismissProgressDialog();
	}
}
