package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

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
		push.addCategory(app.getPackageName());
		push.putExtra("message", "The closing session starts at 16:00 in Hall A.");

		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ReceiveActivity.class.getName(), started.getComponent().getClassName());
		ReceiveActivity screen = Robolectric.buildActivity(ReceiveActivity.class, started).setup().get();
		assertEquals("The closing session starts at 16:00 in Hall A.",
				((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void theFirstStartRegistersForPushMessagesWithThePushBackend() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppPreferences prefs = new AppPreferences(app);

		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).create().get();

		long deadline = System.currentTimeMillis() + 20000;
		while (prefs.getRegID().equals("") && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		String regId = prefs.getRegID();
		assertTrue("no registration id stored", !regId.equals(""));
		// The id is posted after it is stored.
		String state = "";
		while (!state.contains(regId) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			state = get(System.getProperty("era.addressMain", "http://127.0.0.1:8765/") + "_stub/state");
		}
		assertTrue("the push backend did not get the registration id", state.contains(regId));

		// The splash moves on by itself; it is let finish here, not in a later test.
		while (shadowOf(start).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline + 20000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Utilities.dismissProgressDialog();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
