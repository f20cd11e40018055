/*
 * Checks the log-out job on the My account screen with Robolectric. The test marks the user as
 * registered and opens ActivityMyAccount. It then taps Log out, checks the confirmation dialog's
 * message, and taps its first button. The user must end up unregistered, with ActivityHome as the
 * next started screen.
 */
package com.obderex.ERA_EDTA_2015;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityHome;
import com.obderex.ERA_EDTA_2015.Activity.ActivityMyAccount;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10, log out: My account's Log out button asks first, and "Yes" logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountLogOutTest {

	/**
	 * Runs even when an assertion fails, so a leftover dialog cannot reach the next test.
	 */
	@After
	public void closeTheProgressDialog() {
		// The progress dialog is held in a static field that outlives this test's screens.
		Utilities.dismissProgressDialog();
	}

	@Test
	public void theLogOutButtonAsksAndYesLogsOut() {
		// AppPreferences is built with the application before its static userHasReg and isUserReg
		// calls are used.
		new AppPreferences(RuntimeEnvironment.getApplication());
		AppPreferences.userHasReg(true);
		ActivityMyAccount screen = Robolectric.buildActivity(ActivityMyAccount.class).setup().get();

		tap(screen.findViewById(R.id.btnLogOut));

		// The latest dialog is the confirmation opened by the tap. Its message text, trailing
		// space included, must match exactly.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Logging out will clear all your app data. Are you sure that you want to do that? ",
				((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		// btnMessage1 is the button the test expects to confirm the log-out.
		tap(dialog.findViewById(R.id.btnMessage1));

		assertFalse(AppPreferences.isUserReg());
		// After confirming, the screen must start ActivityHome.
		assertEquals(ActivityHome.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
