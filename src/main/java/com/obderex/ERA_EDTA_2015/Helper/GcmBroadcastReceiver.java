package com.obderex.ERA_EDTA_2015.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obderex.ERA_EDTA_2015.Activity.ReceiveActivity;

/**
 * Receives the push messages sent to this app (action com.google.android.c2dm.intent.RECEIVE,
 * declared in the manifest with the C2D permission of Manifest.java) and shows the text of each
 * message's "message" extra on ReceiveActivity.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");

		// Messages of other kinds (deleted or failed messages) carry no text to show.
		if (message == null)
			return;

		if (Utilities.debug) Log.d("EDTA", "Push message received: " + message);

		Intent receive = new Intent(context, ReceiveActivity.class);
		// The text is passed on under the same "message" key it arrived with.
		receive.putExtra("message", message);
		// A receiver's Context is not an Activity, and starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		receive.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(receive);
	}
}
