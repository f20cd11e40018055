/*
 * Shows the terms and conditions and records the user's choice. The accept control stores
 * acceptance in AppPreferences and opens ActivityWhatsNew, while the cancel control sends the
 * whole task to the background. Both controls use touch listeners that recolor their label
 * TextViews on DOWN and restore them on CANCEL and UP.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTandC extends Activity {

	LinearLayout btnLeft;
	RelativeLayout btnRight;
	TextView cancel, accept, txtTandC;

	AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandc);

		btnLeft = (LinearLayout) findViewById(R.id.btnCancel);
		btnRight = (RelativeLayout) findViewById(R.id.btnAccept);

		cancel = (TextView) findViewById(R.id.btnCancelTxt);
		accept = (TextView) findViewById(R.id.btnAcceptTxt);
		txtTandC = (TextView) findViewById(R.id.txtTandC);

		_appPrefs = new AppPreferences(getApplicationContext());
		
		// Html.fromHtml turns the markup in the string resource into styled text, so tags in the
		// resource render as formatting rather than as literal characters.
		txtTandC.setText(Html.fromHtml(getString(R.string.edta_tandc)));

		btnLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					cancel.setBackgroundColor(Color.parseColor("#71267e"));
					cancel.setTextColor(Color.WHITE);
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					cancel.setBackgroundColor(Color.WHITE);
					cancel.setTextColor(Color.parseColor("#71267e"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					cancel.setBackgroundColor(Color.WHITE);
					cancel.setTextColor(Color.parseColor("#71267e"));
					// closeApp runs after the label colors are restored, so the control looks
					// unpressed if the task is later brought back to the front.
					closeApp();
				}
				return isOnTouchFired;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					accept.setBackgroundColor(Color.parseColor("#71267e"));
					accept.setTextColor(Color.WHITE);
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					accept.setBackgroundColor(Color.WHITE);
					accept.setTextColor(Color.parseColor("#71267e"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					accept.setBackgroundColor(Color.WHITE);
					accept.setTextColor(Color.parseColor("#71267e"));
					// The flag is stored before ActivityWhatsNew starts, so it is already set for
					// that screen and any later one that reads it.
					_appPrefs.tandcAccepted(true);

					Intent i = new Intent(getApplicationContext(),
							ActivityWhatsNew.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
	}

	/**
	 * moveTaskToBack(true) moves the task to the back whether or not this Activity is its root;
	 * nothing is finished, so returning to the app shows this screen again.
	 */
	public void closeApp() {
		moveTaskToBack(true);
	}
}
