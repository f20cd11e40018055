package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Activity.ActivityHome;
import com.obderex.ERA_EDTA_2015.Activity.ActivityRegistrationLoginBadgeCountry;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Countries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Job 6, log in with the badge number only: from "Forgot password", "Login with badge" checks the
 * badge and country and logs the delegate in.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeLoginTest {

	@After
	public void closeTheProgressDialog() {
		// The progress dialog is held in a static field that outlives this test's screens.
		Utilities.dismissProgressDialog();
	}

	@Test
	public void aMatchingBadgeAndCountryLogTheDelegateIn() throws Exception {
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		Countries germany = new Countries();
		germany.setCountry_id(84);
		germany.setName("Germany");
		germany.setArea("Europe");
		germany.setCode("DE");
		ArrayList<Countries> countries = new ArrayList<>();
		countries.add(germany);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.reloadCountries(countries);
		db.close();
		// What "Login with badge" on the change-password screen sets.
		AppPreferences.setWhatAboutBadge("checkCode");

		ActivityRegistrationLoginBadgeCountry screen =
				Robolectric.buildActivity(ActivityRegistrationLoginBadgeCountry.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.etBarcodeNo)).setText("123456");
		((ToggleButton) screen.findViewById(R.id.tglRegConfirmDelegate)).setChecked(true);
		View next = screen.findViewById(R.id.btnContinue);
		long now = SystemClock.uptimeMillis();
		next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

		Intent started = null;
		long deadline = System.currentTimeMillis() + 20000;
		while (started == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(screen).getNextStartedActivity();
		}

		assertNotNull("no screen followed the badge check", started);
		assertEquals(ActivityHome.class.getName(), started.getComponent().getClassName());
		assertTrue(AppPreferences.isUserLoggedInAsDelegate());
		assertFalse(AppPreferences.isUserReg());
		assertEquals("Anna", prefs.getUserName());
		assertEquals("123456", prefs.getBadgeNo());
	}
}
