package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityFilter;
import com.obderex.ERA_EDTA_2015.Activity.ActivityFilterPresentationType;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 16, filter the programme: the presentation types chosen reach the preferences the filter
 * screen and the filter queries read.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterPresentationTypeTest {

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void theChosenTypesReachTheFilter() {
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		ActivityFilterPresentationType screen = Robolectric.buildActivity(ActivityFilterPresentationType.class).setup().get();

		tap(screen.findViewById(R.id.Lecture));
		tap(screen.findViewById(R.id.Poster));
		tap(screen.findViewById(R.id.btnRight));

		assertTrue(prefs.isPTLecture());
		assertTrue(prefs.isPTPoster());
		assertFalse(prefs.isPTSymposium());
		assertEquals("Lecture, Poster", AppPreferences.getFilterPresentationType());

		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityFilter.class.getName(), back.getComponent().getClassName());
		ActivityFilter filter = Robolectric.buildActivity(ActivityFilter.class, back).setup().get();
		TextView shown = (TextView) filter.findViewById(R.id.txtPType);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals("Lecture, Poster", shown.getText().toString());
	}
}
