/*
 * Shows the e-materials terms under a header layout inflated at runtime, and records the user's
 * answer as two AppPreferences flags before returning to ActivityRegistrationStep2. The back arrow
 * and Cancel both clear the flags, and Accept sets both. All three start step 2 with
 * FLAG_ACTIVITY_CLEAR_TOP. If step 2 is already in the task, the activities above it, including
 * this one, are removed instead of a new copy being stacked on top.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTandCEMaterials extends Activity {
	Button btnCancel, btnAccept;
	TextView txtTandC;

	/**
	 * Static, so these are shared across instances and reassigned on each onCreate; imgLeft is the
	 * one the back listener swaps between its pressed and normal drawables.
	 */
	private static ImageButton imgLeft;
	private static ImageButton imgRight;

	private RelativeLayout lytHeader;

	private LinearLayout btnLeft;
	private LinearLayout btnRight;

	private TextView txtHeaderTitle;

	private AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandc_e_materials);

		_appPrefs = new AppPreferences(getApplicationContext());

		btnCancel = (Button) findViewById(R.id.btnClose);
		btnAccept = (Button) findViewById(R.id.btnAccept);

		txtTandC = (TextView) findViewById(R.id.txtTandC);
		txtTandC.setText(Html.fromHtml(getString(R.string.edta_ematerials_tandc)));

		// Get a LayoutInflater object
		LayoutInflater layoutInflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get header ID
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);

		// Inflate header onto the header layout.
		layoutInflater.inflate(R.layout.header, lytHeader, true);

		// Selecting header
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		// These lookups must follow the inflate call. The header views join the Activity's
		// hierarchy only once R.layout.header is attached to lytHeader with attachToRoot true, and
		// before that findViewById would return null.
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		imgRight = (ImageButton) findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);

		// Hiding right button
		btnRight.setVisibility(View.GONE);

		txtHeaderTitle.setText("E-materials");

		btnLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					// Back behaves like Cancel: both flags are cleared so that step 2 sees the
					// terms as neither accepted nor checked.
					_appPrefs.setTandCEmatAccepted(false);
					_appPrefs.setIsTandcEmatChecked(false);
					Intent i = new Intent(getApplicationContext(), ActivityRegistrationStep2.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return isOnTouchFired;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnCancel.setBackgroundColor(Color.parseColor("#71267e"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnCancel.setBackgroundColor(Color.parseColor("#0080c7"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					btnCancel.setBackgroundColor(Color.parseColor("#0080c7"));

					// Utilities.debug gates the log, so the line prints only when that flag is
					// true.
					if (Utilities.debug)
						Log.d("EDTA", "I don't want this.");

					_appPrefs.setTandCEmatAccepted(false);
					_appPrefs.setIsTandcEmatChecked(false);

					Intent i = new Intent(getApplicationContext(), ActivityRegistrationStep2.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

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
					btnAccept.setBackgroundColor(Color.parseColor("#71267e"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = true;
					btnAccept.setBackgroundColor(Color.parseColor("#0080c7"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					btnAccept.setBackgroundColor(Color.parseColor("#0080c7"));

					if (Utilities.debug)
						Log.d("EDTA", "Accepted TandC.");

					// The two flags are always written as a matching pair on this screen: true and
					// true on accept, false and false on back or cancel.
					_appPrefs.setTandCEmatAccepted(true);
					_appPrefs.setIsTandcEmatChecked(true);

					Intent i = new Intent(getApplicationContext(), ActivityRegistrationStep2.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
				return isOnTouchFired;
			}
		});
	}

}
