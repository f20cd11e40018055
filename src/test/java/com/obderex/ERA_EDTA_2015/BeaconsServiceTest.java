/*
 * Checks the service chain behind Home's beacon buttons through Robolectric's record of started
 * and stopped services. Starting from Home must start ServiceTimedBeacons, and that service's
 * start must in turn start the SDK service, which carries the app token extra. Stopping happens in
 * the reverse order. The BeaconsHandler in Home and the one in the service are read by reflection
 * into handlers, so that the @After step can detach their callbacks.
 */
package com.obderex.ERA_EDTA_2015;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obderex.ERA_EDTA_2015.Activity.ActivityHome;
import com.obderex.ERA_EDTA_2015.Helper.ServiceTimedBeacons;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Beacons.BeaconsHandler;
import com.valtenor.sdk.BCMicroLocationManager;
import com.valtenor.sdk.BCMicroLocationManagerCallback;
import com.valtenor.sdk.ValteNorSDK;
import com.valtenor.sdk.ValteNorSDKService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 39, attendance by beacons: Home's start and stop buttons run ServiceTimedBeacons, which
 * starts the beacon SDK with the app's token and stops it again. (What the running beacons then
 * record is LectureRoomAttendanceTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsServiceTest {

	private final List<BeaconsHandler> handlers = new ArrayList<>();

	@After
	public void closeTheProgressDialogAndTheBeaconHandlers() throws Exception {
		// The progress dialog and the SDK's micro-location manager are static and outlive this
		// test: the handlers started here must not answer the beacons of a later test.
		Utilities.dismissProgressDialog();
		// The callback field is private, so reflection reads it from each handler and passes that
		// same instance to stopUpdatingMicroLocation.
		Field callback = BeaconsHandler.class.getDeclaredField("mMicroLocationManagerCallback");
		callback.setAccessible(true);
		for (BeaconsHandler handler : handlers) {
			BCMicroLocationManager.getInstance().stopUpdatingMicroLocation((BCMicroLocationManagerCallback) callback.get(handler));
		}
	}

	/**
	 * Reads the private field named by field from owner and keeps it as a BeaconsHandler; a wrong
	 * field name throws NoSuchFieldException and fails the test.
	 */
	private void keep(Object owner, String field) throws Exception {
		Field handler = owner.getClass().getDeclaredField(field);
		handler.setAccessible(true);
		handlers.add((BeaconsHandler) handler.get(owner));
	}

	@Test
	public void homesButtonsStartAndStopTheBeaconSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		keep(home, "beaconsHandler");
		// Services started while Home was being set up are cleared, so the next started service is
		// the one the start button causes.
		shadowOf(app).clearStartedServices();

		home.startNewService(null);
		Intent timedBeacons = shadowOf(app).getNextStartedService();
		assertEquals(ServiceTimedBeacons.class.getName(), timedBeacons.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds it from the
		// recorded intent and drives its create and start command.
		ServiceController<ServiceTimedBeacons> service =
				Robolectric.buildService(ServiceTimedBeacons.class, timedBeacons).create().startCommand(0, 1);
		keep(service.get(), "beaconsHandler");

		Intent sdk = shadowOf(app).getNextStartedService();
		assertEquals(ValteNorSDKService.class.getName(), sdk.getComponent().getClassName());
		assertEquals("VALTENOR_APP_TOKEN_PLACEHOLDER", sdk.getStringExtra(ValteNorSDK.EXTRA_APP_TOKEN));

		home.stopNewService(null);
		assertEquals(ServiceTimedBeacons.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The SDK service shows up as stopped only after the timed service is destroyed, which
		// ties its stop to that service's teardown.
		service.destroy();
		assertEquals(ValteNorSDKService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
