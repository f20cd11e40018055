/*
 * Shows a terms screen with two touch-driven controls whose only lasting effect is one
 * AppPreferences flag: Accept sets it to true, Cancel sets it to false. On UP, each control
 * restores its label colors and then stores the flag. Neither control starts another Activity or
 * finishes this one, so the screen stays open after either choice.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTandCOneKey extends Activity {

	private LinearLayout btnCancel;
	private RelativeLayout btnAccept;
	private TextView cancel, accept;
	
	AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandc_onekey);

		_appPrefs = new AppPreferences(getApplicationContext());
		
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnAccept = (RelativeLayout) findViewById(R.id.btnAccept);

		cancel = (TextView) findViewById(R.id.btnCancelTxt);
		accept = (TextView) findViewById(R.id.btnAcceptTxt);

		btnCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;
				
				// Logs the raw action code of every event on the cancel control, including MOVE,
				// which can fire many times during a drag.
				Log.d("EDTA", String.valueOf(event.getAction()));

				// DOWN must return true so the listener keeps receiving the later CANCEL or UP
				// events of the same gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					cancel.setBackgroundColor(Color.parseColor("#0076be"));
					cancel.setTextColor(Color.WHITE);
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.d("EDTA", "Action Cancel");
					isOnTouchFired = false;
					cancel.setBackgroundColor(Color.parseColor("#ffffff"));
					cancel.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Log.d("EDTA", "Button cancel pressed. Going back to RegistrationStep3pt2 Activity.");

					cancel.setBackgroundColor(Color.parseColor("#ffffff"));
					cancel.setTextColor(Color.BLACK);
					
					// False is written even if the flag was true before, so Cancel revokes an
					// earlier acceptance.
					_appPrefs.setTandCOneKeyAccepted(false);
				}
				return isOnTouchFired;
			}
		});

		btnAccept.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					accept.setBackgroundColor(Color.parseColor("#0076be"));
					accept.setTextColor(Color.WHITE);
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					accept.setBackgroundColor(Color.parseColor("#ffffff"));
					accept.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Log.d("EDTA", "Button accept pressed. Going to RegistrationStep3pt2 Activity.");
					
					accept.setBackgroundColor(Color.parseColor("#ffffff"));
					accept.setTextColor(Color.BLACK);
					
					// The flag is stored only on UP, so a gesture that ends in CANCEL leaves the
					// previous value unchanged.
					_appPrefs.setTandCOneKeyAccepted(true);
				}
				return isOnTouchFired;
			}
		});
	}

}
