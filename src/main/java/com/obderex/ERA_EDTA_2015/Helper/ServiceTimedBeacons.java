package com.obderex.ERA_EDTA_2015.Helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Beacons.BeaconsHandler;
import com.valtenor.sdk.ValteNorSDK;

/**
 * Runs the beacon attendance detection from a service, which Home's startNewService and
 * stopNewService start and stop. Starting it starts a BeaconsHandler with the app token Home
 * uses; stopping it stops the beacon SDK.
 */
public class ServiceTimedBeacons extends Service {

	BeaconsHandler beaconsHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; it cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while running keeps the handler already started.
		if (beaconsHandler == null) {
			if (Utilities.debug) Log.d("EDTA2", "Beacons service started.");
			beaconsHandler = new BeaconsHandler();
			beaconsHandler.initBeaconHandlerWithAppToken(this, "VALTENOR_APP_TOKEN_PLACEHOLDER");
		}
		// The system recreates the service after killing it, so detection resumes until
		// stopNewService stops it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (Utilities.debug) Log.d("EDTA2", "Beacons service stopped.");
		ValteNorSDK.stopPurring();
		beaconsHandler = null;
		super.onDestroy();
	}
}
