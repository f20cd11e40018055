/*
 * Shows a menu of sponsored-service tiles and, on the first-run path, a Continue button that sends
 * the user on to registration or the home screen. onCreate binds every view first. It then picks
 * the header or the footer from two AppPreferences flags, and finally attaches one touch listener
 * per view. Most listeners follow one pattern: ACTION_DOWN paints a pressed color and returns true
 * so the listener keeps receiving the rest of the gesture, ACTION_CANCEL restores the resting
 * color, and ACTION_UP starts the target Activity. Because these listeners consume the touch
 * events, the screen needs no click listeners.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

public class ActivitySponsoredServices extends Activity {

	/**
	 * Static, so one reference is shared by every instance of this Activity and is overwritten on
	 * each onCreate; the Continue listener reads this field rather than its View argument.
	 */
	static Button btnContinue;
	RelativeLayout btnFreeEmatService, btnFreeWiFiService,
			btnInternetService, btnServiceArea,
			btnShireHospitalityArea, btnShireNephrologyCom;
	
	/**
	 * Also static and reassigned on each onCreate; header and footer are shown as an exclusive
	 * pair, so exactly one of them is visible after onCreate.
	 */
	static RelativeLayout footer, btnShireKnowledgeExchange, header;
	static TextView txtShireKE;
	static LinearLayout lytBackToHome;

	/**
	 * Supplies the first-run flags that choose header or footer and the registration flags that
	 * choose where Continue leads.
	 */
	AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before every findViewById below, because the ids are resolved in the hierarchy
		// inflated from this layout.
		setContentView(R.layout.sponsored_services);

		_appPrefs = new AppPreferences(getApplicationContext());

		header = (RelativeLayout) findViewById(R.id.lytHeaderSponsoredServices);
		footer = (RelativeLayout) findViewById(R.id.lytFooterSponsoredServices);
		
		// Selecting header
		lytBackToHome = (LinearLayout) findViewById(R.id.lytBackToHome);

		txtShireKE = (TextView) findViewById(R.id.txtShireKE);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnFreeEmatService = (RelativeLayout) findViewById(R.id.btnFreeEmatServiceLink);
		btnFreeWiFiService = (RelativeLayout) findViewById(R.id.btnFreeWiFi);
		btnInternetService = (RelativeLayout)  findViewById(R.id.btnInternetService);
		btnServiceArea = (RelativeLayout)  findViewById(R.id.btnServiceArea);
		btnShireHospitalityArea = (RelativeLayout)  findViewById(R.id.btnShireHospitalityArea);
		btnShireNephrologyCom = (RelativeLayout)  findViewById(R.id.btnShireNephrologyCom);
		btnShireKnowledgeExchange = (RelativeLayout)  findViewById(R.id.btnShireKnowledgeExchange);
		
		// The footer with Continue appears only when both flags are false: the user neither
		// deferred the feature tour nor has visited before. If either flag is true, the header
		// with the back-to-home control is shown instead. Example: seen-later false and visited
		// true gives header visible, footer gone.
		if (!_appPrefs.isAppFeaturesSeenLater()
				&& !_appPrefs.isAppVisited()) {
			footer.setVisibility(View.VISIBLE);
			header.setVisibility(View.GONE);
		} else {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
		}

		btnContinue.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returned as the consumed flag: true for DOWN and UP, false for CANCEL and for
				// any other action such as MOVE.
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnContinue
							.setBackgroundColor(Color.parseColor("#0080c7"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnContinue
							.setBackgroundColor(Color.parseColor("#71267e"));
					btnContinue.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;

					// Opens the email registration/login screen only when the user has neither
					// registered nor postponed registration; if either flag is set, it goes
					// straight to ActivityHome. Example: isUserReg false and isUserRegLater true
					// opens ActivityHome.
					if(!_appPrefs.isUserReg() && !_appPrefs.isUserRegLater()){
						Intent i = new Intent(getApplicationContext(),
								ActivityRegistrationLoginEmail.class);
						startActivity(i);
					}else{
						Intent i = new Intent(getApplicationContext(),
								ActivityHome.class);
						startActivity(i);
					}
					// These colors are set after startActivity returns, because starting the new
					// screen is asynchronous and this view is still on screen.
					btnContinue
							.setBackgroundColor(Color.parseColor("#0080c7"));
					btnContinue.setTextColor(Color.WHITE);
				}
				return isOnTouchFired;
			}
		});
		
		// This listener handles only DOWN and UP. The pressed drawable set on DOWN is replaced
		// with a transparent background on UP, after ActivityHome has been started.
		lytBackToHome.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					lytBackToHome.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;

					Log.d("EDTA", "Going back to Home Activity.");
					
					Intent i = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(i);
					lytBackToHome.setBackgroundColor(Color.TRANSPARENT);
				}
				return isOnTouchFired;
			}
		});

		// The tiles from here on share one scheme: DOWN paints the highlight, CANCEL restores
		// white, and UP starts the tile's Activity using the application context.
		btnFreeEmatService.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnFreeEmatService
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnFreeEmatService
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Intent i = new Intent(getApplicationContext(),
							ActivityFreeEmatService.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		btnFreeWiFiService.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnFreeWiFiService
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnFreeWiFiService
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Intent i = new Intent(getApplicationContext(),
							ActivityFreeWiFi.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		btnInternetService.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnInternetService
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnInternetService
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Intent i = new Intent(getApplicationContext(),
							ActivityFreeWiFi.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		btnServiceArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnServiceArea
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnServiceArea
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Intent i = new Intent(getApplicationContext(),
							ActivityDigitalServiceArea.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		btnShireHospitalityArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnShireHospitalityArea
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnShireHospitalityArea
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					Intent i = new Intent(getApplicationContext(),
							ActivityShireHospitalityArea.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		btnShireNephrologyCom.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnShireNephrologyCom
							.setBackgroundColor(Color.parseColor("#8db4e2"));
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnShireNephrologyCom
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					
					Log.d("EDTA", "Going back to CongressProgramme Activity.");

					Intent i = new Intent(getApplicationContext(),
							ActivityShireNephrology.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});
		
		// This tile's label is a separate TextView. DOWN therefore inverts both the tile
		// background and the label text color. CANCEL and UP both restore the white background and
		// black text, and UP does so before the knowledge-exchange Activity starts.
		btnShireKnowledgeExchange.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouchFired = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isOnTouchFired = true;
					btnShireKnowledgeExchange
							.setBackgroundColor(Color.parseColor("#71267e"));
					txtShireKE.setTextColor(Color.WHITE);
				}

				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouchFired = false;
					btnShireKnowledgeExchange
							.setBackgroundColor(Color.WHITE);
					txtShireKE.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isOnTouchFired = true;
					btnShireKnowledgeExchange
							.setBackgroundColor(Color.WHITE);
					txtShireKE.setTextColor(Color.BLACK);
					// The Activity is started only after the colors are reset, so the tile already
					// looks unpressed if the user comes back to this screen.
					Intent i = new Intent(getApplicationContext(),
							ActivityShireKnowledgeExchange.class);
					startActivity(i);
				}
				return isOnTouchFired;
			}
		});

	}

}
