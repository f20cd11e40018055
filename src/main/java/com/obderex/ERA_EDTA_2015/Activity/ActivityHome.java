/*
 * Home screen of the congress app. It builds the main menu of image buttons and sends each tap to
 * another screen or to one of several message dialogs. When the user is registered and online at
 * start-up, it resyncs the account with the server through a chain of AsyncTask requests. The
 * chain starts with a profile check, which either stores the returned profile or, on HTTP 401,
 * logs in again with the stored credentials; both paths then fetch the profile properties and the
 * attended sessions. The logout, profile, properties and attendance requests send the stored
 * cookie as a header. Every request except logout passes its response to
 * Utilities.StoreRestoreTheSession.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtenor.sdk.BCBeacon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Beacons.BeaconsHandler;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.ServiceTimedBeacons;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner AsyncTask classes read _appPrefsSecure and _appPrefs from this instance, so onCreate
 * assigns both before it starts the first request; a task run before that would hit a null field
 * inside its catch-all try block.
 */
public class ActivityHome extends Activity {
	private ImageButton btnTheCongress;
	private ImageButton btnCongressProgramme;
	private ImageButton btnSpeakers;
	private ImageButton btnEmaterials;
	private ImageButton btnMyTimeline;
	private ImageButton btnMyCongress;
	private ImageButton btnExhibitors;
	private ImageButton btnNews;
	private ImageButton btnQandA;
	private ImageButton btnImgRestart;
	private LinearLayout btnMoreInfo;
	private LinearLayout btnTwitter;
	private LinearLayout btnResetTimes;
	private RelativeLayout lytForBanner;

	private LocationManager mLocationManager;

	private BluetoothAdapter mBtAdapter;
	private List<BCBeacon> mBeacons;

	public static boolean messageShowing = false;
	
	public boolean DSAMessageShown = false;
	private static View popup;
	private static boolean checkInApi = false;
	public static int Width = 0;
	public static int Height = 0;

	/**
	 * Grey used literally ("#909090") by the More info and side-link buttons when they return to
	 * their normal text colour.
	 */
	static String color = "#909090";
	ProgressDialog progressDialog;
	AppPreferences _appPrefs;
	/**
	 * Secure preference store read by the requests for the keys "myCookie", "username" and
	 * "password".
	 */
	SecurePreferences _appPrefsSecure;
	BeaconsHandler beaconsHandler;
	Long lastTimeTriggered = null;

	/**
	 * Listener for a Bluetooth prompt: only the positive button acts, launching the system request
	 * to enable Bluetooth; any other button just lets the dialog close.
	 */
	private DialogInterface.OnClickListener mBluetoothDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent enableBluetoothIntent = new Intent(
						"android.bluetooth.adapter.action.REQUEST_ENABLE");
				startActivity(enableBluetoothIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same pattern for location: the positive button opens the system location settings screen,
	 * and other buttons do nothing.
	 */
	private DialogInterface.OnClickListener mLocationServicesClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent enableLocationServicesIntent = new Intent(
						"android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(enableLocationServicesIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Both preference wrappers are built from the application context, so they hold no
		// reference to this activity.
		_appPrefs = new AppPreferences(getApplicationContext());
		_appPrefsSecure = new SecurePreferences(getApplicationContext(),
				"user-login", "SECURE_PREFS_KEY_PLACEHOLDER", true);

		// Connectivity is checked only once here, so going online later on this screen does not
		// trigger a resync.
		boolean isNetworkAvailable = Utilities
				.isNetworkAvailable(ActivityHome.this);
		
		// Request the user's data only if registered and online.
		if (AppPreferences.isUserReg() && isNetworkAvailable) {
			// The progress dialog is shown before the chain starts. It is closed later by the
			// attendance step or by the failure paths of the profile check and the login, so any
			// change to the chain must keep one of those paths reachable. The "relogin" argument
			// is not read by doInBackground.
			Utilities.showProgressDialog(ActivityHome.this);
			new CheckTheSessionGet().execute("relogin");
		}

		// Finish a second instance started from the launcher when the task
		// already exists
		if (!isTaskRoot()) {
			// A launcher start with ACTION_MAIN into a task that already has a root would stack a
			// second home screen, so that instance finishes. finish() only schedules removal: the
			// rest of onCreate still runs for it, and the resync above has already been started.
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}

		btnTheCongress = (ImageButton) findViewById(R.id.star1);
		btnCongressProgramme = (ImageButton) findViewById(R.id.btnCongressProgramme);
		btnSpeakers = (ImageButton) findViewById(R.id.btnSpeakers);
		btnEmaterials = (ImageButton) findViewById(R.id.btnEmaterials);
		btnMyTimeline = (ImageButton) findViewById(R.id.btnMyTimeline);
		btnMyCongress = (ImageButton) findViewById(R.id.btnMyCongress);
		btnExhibitors = (ImageButton) findViewById(R.id.btnExhibitors);
		btnNews = (ImageButton) findViewById(R.id.btnNews);
		btnQandA = (ImageButton) findViewById(R.id.btnQandA);
		btnImgRestart = (ImageButton) findViewById(R.id.btnImgRestart);
		btnMoreInfo = (LinearLayout) findViewById(R.id.btnMoreInfo);
		btnTwitter = (LinearLayout) findViewById(R.id.btnTwitter);
		btnResetTimes = (LinearLayout) findViewById(R.id.btnResetTimes);

		lytForBanner = (RelativeLayout) findViewById(R.id.lytForBanner);

		// ////////////////////////////
		// FIRST-RUN MESSAGES        //
		// ////////////////////////////
		if (AppPreferences.isUserLoggedInAsDelegate()) {
			// Delegate (badge-only) logins get a one-time notice, and the flag is set right after
			// the notice is shown, so it reappears only if that flag is cleared.
			if (!AppPreferences.isDelegateHomeMessageDisplayOnce()) {
				String delegateMsg = "You have logged in with your badge number only. You can order E-materials but you cannot confirm your orders unless you log in with your username and password. These can be found in 'My Congress - My account' section.";

				Utilities.Message(ActivityHome.this, delegateMsg);
				AppPreferences.setDelegateHomeMessageDisplayOnce(true);
			}
		} else {
			// For everyone else the first-run flag is set whether or not the welcome dialog was
			// shown. A user who registered before first reaching this screen never sees it, and an
			// unregistered user sees it once.
			if (!_appPrefs.isMessageShowedOnce()) {
				if (!AppPreferences.isUserReg()) {
					// if user has not registered and has not logged in
					// either as its email account nor with its badge
					// number
					String welcomeMessage = "Please register to enjoy all of the available app features, such as the E-material service, My congress module and Q&A. These features are not available without registration.";
					showRegistrationMessage(ActivityHome.this, welcomeMessage, true,
							"Register", "Close");
				}
				AppPreferences.setMessageShowed(true);
			}
		}
		// ////////////////////////////////////////
		// ---------- BUTTON LISTENERS -----------
		// ////////////////////////////////////////
		btnCongressProgramme.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every home button uses the same pattern. ACTION_DOWN returns true so the view
				// keeps receiving the gesture, and ACTION_UP acts. ACTION_UP reaches this view
				// even when the finger is lifted outside it, so a press and release anywhere still
				// navigates. Other actions leave handled false.
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnCongressProgramme
							.setImageResource(R.drawable.edta1_programme_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnCongressProgramme
							.setImageResource(R.drawable.edta1_programme);
					// An explicit activity class fixes the target component, so the application
					// context is enough to build the Intent; the screen still opens in this task
					// because startActivity is called on the activity.
					Intent intent = new Intent(getApplicationContext(),
							ActivityCongressProgramme.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});

		btnSpeakers.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Unlike most buttons, Speakers swaps in no pressed image on ACTION_DOWN; it
					// only sets the normal image on release.
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSpeakers.setImageResource(R.drawable.edta1_speakers);
					Intent intent = new Intent(getApplicationContext(),
							ActivitySpeakers.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
		btnNews.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnNews.setImageResource(R.drawable.edta1_news_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNews.setImageResource(R.drawable.edta1_news);
					Intent intent = new Intent(getApplicationContext(),
							ActivityNews.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
		btnQandA.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnQandA.setImageResource(R.drawable.edta1_qa_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnQandA.setImageResource(R.drawable.edta1_qa);
					Intent intent = new Intent(getApplicationContext(),
							ActivityQandA.class);
					intent.putExtra("from", "home");
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
		btnEmaterials.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnEmaterials
							.setImageResource(R.drawable.edta1_ematerials_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// E-materials is gated on registration: unregistered users get the
					// registration dialog instead of the screen. The normal image is restored
					// afterwards in either case.
					if (AppPreferences.isUserReg()) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityEmaterials.class);
						startActivity(intent);
					} else {
						String eMaterialsRegMsg = "To use this service you are required to register with your badge barcode number.";
						showRegistrationMessage(ActivityHome.this,
								eMaterialsRegMsg, true, "Register", "Close");
					}
					btnEmaterials.setImageResource(R.drawable.edta1_ematerials);
					handled = true;
				}
				return handled;
			}
		});
		lytForBanner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The banner opens a two-button notice. Its first button ("Close") only
					// dismisses it, and its second ("Continue") opens the sponsor web screen.
					String sMessage = "You are now entering a Samplepharma website which contains product promotional material.";
					showShireDotComMessage(ActivityHome.this, sMessage, true,
							"Close", "Continue");
					handled = true;
				}
				return handled;
			}
		});
		btnTheCongress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// The congress button opens the shared context menu keyed "congress"; More
					// info below uses the same helper with "more_info".
					Utilities.showContextMenu(ActivityHome.this, "congress");
					handled = true;
				}
				return handled;
			}
		});
		btnMyTimeline.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnMyTimeline
							.setImageResource(R.drawable.edta1_mytimeline_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btnMyTimeline.setImageResource(R.drawable.edta1_mytimeline);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnMyTimeline.setImageResource(R.drawable.edta1_mytimeline);
					Intent intent = new Intent(getApplicationContext(),
							ActivityMyTimeline.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});

		btnMyCongress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnMyCongress
							.setImageResource(R.drawable.edta1_mycongress_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnMyCongress.setImageResource(R.drawable.edta1_mycongress);
					Intent intent = new Intent(getApplicationContext(),
							ActivityMyCongress.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});

		btnMoreInfo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The icon and label of the compound More info button are looked up on every
					// event rather than cached. DOWN darkens both; UP opens the menu first and
					// then restores the normal icon and grey text.
					ImageButton btnImgMoreInfo = (ImageButton) findViewById(R.id.btnImgMoreInfo);
					TextView btnTxtMoreInfo = (TextView) findViewById(R.id.btnTxtMoreInfo);
					btnImgMoreInfo
							.setBackgroundResource(R.drawable.m_more_info_selected);
					btnTxtMoreInfo.setTextColor(Color.parseColor("#000000"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Utilities.showContextMenu(ActivityHome.this, "more_info");
					ImageButton btnImgMoreInfo = (ImageButton) findViewById(R.id.btnImgMoreInfo);
					TextView btnTxtMoreInfo = (TextView) findViewById(R.id.btnTxtMoreInfo);
					btnImgMoreInfo
							.setBackgroundResource(R.drawable.m_more_info);
					btnTxtMoreInfo.setTextColor(Color.parseColor("#909090"));
					handled = true;
				}
				return handled;
			}
		});

		btnExhibitors.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExhibitors
							.setImageResource(R.drawable.edta1_exhibitors_pressed);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExhibitors.setImageResource(R.drawable.edta1_exhibitors);
					Intent intent = new Intent(getApplicationContext(),
							ActivityExhibitors.class);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
		btnTwitter.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Same highlight-and-restore steps as More info. On release the target screen
					// is not opened directly: the notice is shown first, and only its OK button
					// opens the screen.
					ImageButton btnImgTwitter = (ImageButton) findViewById(R.id.btnImgTwitter);
					TextView btnTxtTwitter = (TextView) findViewById(R.id.btnTxtTwitter);
					btnImgTwitter
							.setBackgroundResource(R.drawable.m_twitter_selected);
					btnTxtTwitter.setTextColor(Color.parseColor("#000000"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageButton btnImgTwitter = (ImageButton) findViewById(R.id.btnImgTwitter);
					TextView btnTxtTwitter = (TextView) findViewById(R.id.btnTxtTwitter);
					btnImgTwitter.setBackgroundResource(R.drawable.m_twitter);
					btnTxtTwitter.setTextColor(Color.parseColor("#909090"));
					
					String message = "You are now leaving the official Samplecongress part of the congress app.\n\nSamplepharma is not responsible for any content outside of the app.";
					TwitterMessage(ActivityHome.this, message);
					handled = true;

				}
				return handled;
			}
		});

		// The beacon handler is given this activity and an app token. onStart, onStop and onPause
		// below only call super, so nothing here stops or restarts the handler with the lifecycle.
		beaconsHandler = new BeaconsHandler();
		beaconsHandler.initBeaconHandlerWithAppToken(ActivityHome.this,
				"VALTENOR_APP_TOKEN_PLACEHOLDER");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home move the task to the background instead of finishing, so this screen and
		// its state stay alive. Requiring a repeat count of 0 ignores auto-repeat while the key is
		// held. The menu key opens the log-out sheet, and any other key gets the default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeApp();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			showLogOutMenu(ActivityHome.this);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			closeApp();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void showLogOutMenu(final Context context) {
		// Bottom sheet holding the log-out and cancel buttons; the transparent window background
		// lets only the layout's own drawing show.
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_context_menu);
		Button btnCancelTheCongress = (Button) dialog
				.findViewById(R.id.btnCancelTheCongress);
		final Button btnLogOut = (Button) dialog.findViewById(R.id.btnLogOut);
		
		btnLogOut.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					handled = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Log out does not act by itself: it opens the yes/no confirmation and closes
					// this sheet. The logout request starts from the confirmation's first button.
					String sMessage = "Logging out will clear all your app data. Are you sure that you want to do that? ";
					showMessage(context, sMessage, true, "Yes", "No");
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		btnCancelTheCongress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		// The sheet is pinned bottom-left and sized to the full display width and to the height
		// minus the status bar; for example, a 1080x1920 screen with a 75-pixel status bar gives
		// 1080x1845.
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM
				| Gravity.LEFT;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int statusHeight = Utilities.getStatusBarHeight(context);
		dialog.getWindow().setLayout(screenWidth, (screenHeight - statusHeight));
		dialog.show();
	}

	/**
	 * Logout confirmation. Releasing btn1 starts RequestLogout whatever text it carries, and btn2
	 * only closes the dialog. With twobtn false the second button and its divider are hidden,
	 * which leaves logout as the only choice.
	 */
	public void showMessage(Context context, String sMessage, boolean twobtn,
			String buttontext1, String buttontext2) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.popup_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
		LinearLayout lytVerticalGrayLine = (LinearLayout) dialog
				.findViewById(R.id.lytVerticalGrayLine);
		text.setText(sMessage);
		btn1.setText(buttontext1);
		btn2.setText(buttontext2);

		if (!twobtn) {
			lytVerticalGrayLine.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}

		btn1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Press feedback: blue background with white text on DOWN, reset to white and
					// black on CANCEL. The CANCEL branch returns false because handled is never
					// set there.
					btn1.setBackgroundColor(Color.parseColor("#0076be"));
					btn1.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn1.setBackgroundColor(Color.parseColor("#ffffff"));
					btn1.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d("CONGRESS", "Logging out");
					
					// The argument is not read: RequestLogout rebuilds its URL itself. The dialog
					// is dismissed at once, before the request finishes.
					new RequestLogout().execute(Utilities.addressMain);

					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		btn2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn2.setBackgroundColor(Color.parseColor("#0076be"));
					btn2.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn2.setBackgroundColor(Color.parseColor("#ffffff"));
					btn2.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d("CONGRESS", "We said NO.");
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		dialog.show();
	}

	/**
	 * Notice for the sponsor banner. Unlike the other dialogs, here the second button is the one
	 * that acts: releasing it opens the sponsor web screen, while the first only dismisses.
	 * Passing false hides the second button, leaving no way to continue.
	 */
	public void showShireDotComMessage(Context context, String sMessage,
			boolean shireMessage, String buttontext1, String buttontext2) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.popup_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
		LinearLayout lytVerticalGrayLine = (LinearLayout) dialog
				.findViewById(R.id.lytVerticalGrayLine);
		text.setText(sMessage);
		btn1.setText(buttontext1);
		btn2.setText(buttontext2);

		if (!shireMessage) {
			lytVerticalGrayLine.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}

		btn2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn2.setBackgroundColor(Color.parseColor("#0076be"));
					btn2.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn2.setBackgroundColor(Color.parseColor("#ffffff"));
					btn2.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// open the sponsor's website screen
					Intent intent = new Intent(getApplicationContext(),
							ActivityDotComShire.class);

					startActivity(intent);
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		btn1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn1.setBackgroundColor(Color.parseColor("#0076be"));
					btn1.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn1.setBackgroundColor(Color.parseColor("#ffffff"));
					btn1.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d("CONGRESS", "User said Close.");
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		dialog.show();
	}

	/**
	 * Same layout as the logout confirmation, but the first button opens the email registration
	 * and login screen and the second only closes. Callers pass "Register" and "Close".
	 */
	public void showRegistrationMessage(Context context, String sMessage,
			boolean shireMessage, String buttontext1, String buttontext2) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.popup_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
		LinearLayout lytVerticalGrayLine = (LinearLayout) dialog
				.findViewById(R.id.lytVerticalGrayLine);
		text.setText(sMessage);
		btn1.setText(buttontext1);
		btn2.setText(buttontext2);

		if (!shireMessage) {
			lytVerticalGrayLine.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}

		btn1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn1.setBackgroundColor(Color.parseColor("#0076be"));
					btn1.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn1.setBackgroundColor(Color.parseColor("#ffffff"));
					btn1.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// open the registration screen
					Intent intent = new Intent(getApplicationContext(),
							ActivityRegistrationLoginEmail.class);
					startActivity(intent);
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		btn2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn2.setBackgroundColor(Color.parseColor("#0076be"));
					btn2.setTextColor(Color.parseColor("#ffffff"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn2.setBackgroundColor(Color.parseColor("#ffffff"));
					btn2.setTextColor(Color.parseColor("#000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d("CONGRESS", "User said Close.");
					dialog.dismiss();
					handled = true;
				}

				return handled;
			}
		});

		dialog.show();
	}

	/**
	 * Single-button notice. OK dismisses the notice and then opens the target screen. Because a
	 * Dialog is cancelable by default, back or an outside touch closes it without opening that
	 * screen.
	 */
	public void TwitterMessage(Context context, String sMessage) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(sMessage);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setText("OK");
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent twee = new Intent(getApplicationContext(),
						ActivityTwitter1.class);
				startActivity(twee);
			}
		});
		dialog.show();
	}

	/**
	 * moveTaskToBack(true) sends the whole task to the background whether or not this activity is
	 * the root. The activity is not destroyed, so returning shows the same screen.
	 */
	public void closeApp() {
		moveTaskToBack(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Starts ServiceTimedBeacons; the View argument is not read.
	 */
	public void startNewService(View view) {
		startService(new Intent(this, ServiceTimedBeacons.class));
	}

	/**
	 * Stopping with an Intent for the same class ends the started service however many times it
	 * was started.
	 */
	public void stopNewService(View view) {
		stopService(new Intent(this, ServiceTimedBeacons.class));
	}

	public Long currentMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Logs the user out, clearing local data first and then notifying the server.
	 */
	class RequestLogout extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			// The uri argument is ignored; the URL is always Utilities.addressMain plus "logout".
			String additionUrl = "logout";
			String url = Utilities.addressMain + additionUrl;

			// The preferences are cleared and the registration flag reset before the request is
			// sent, so the device is logged out locally even if the server call fails.
			AppPreferences.clearUserPreferences();
			AppPreferences.userHasReg(false);

			// A new client is built per request and no cookie store is shared between tasks, so
			// each request sets the Cookie header from secure preferences itself.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			try {
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				String cookie = _appPrefsSecure.getString("myCookie");
				httppost.setHeader("Cookie", cookie);
				response = httpclient.execute(httppost);

				StatusLine statusLine = response.getStatusLine();

				if (Utilities.debug) {
					Log.d("CONGRESS", "Get the HTTP status");
				}
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if (Utilities.debug) {
						Log.d("CONGRESS", "HTTP status SC_OK");
					}
				} else {
					// LOG OUT FAILED
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();

					responseString = out.toString();
					response.getEntity().getContent().close();
					if (Utilities.debug) {
						Log.d("CONGRESS", "Response error: " + responseString);
					}
					throw new IOException(statusLine.getReasonPhrase());

				}
			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request!" + e);
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// Any non-null result starts a fresh ActivityHome. Given doInBackground, that covers a
			// 200 and an error status with a readable body. The new instance checks isUserReg()
			// again before deciding whether to resync.
			if (response != null) {
				try {
					Intent home = new Intent(getApplicationContext(),
							ActivityHome.class);
					startActivity(home);

				} catch (Exception e) {
					if (Utilities.debug) {
						Log.d("CONGRESS", "" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Fetches the user's attended sessions for the event.
	 */
	public class RequestProfileSessionAttendanceGet extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String additionUrl = "profile/attendedSessions?eventSlug=";
			String url = Utilities.addressMain + additionUrl
					+ Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			HttpGet httpget;
			try {
				httpget = new HttpGet(url);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");

				String cookie = _appPrefsSecure.getString("myCookie");
				httpget.setHeader("Cookie", cookie);
				response = httpclient.execute(httpget);

				// The response is passed to StoreRestoreTheSession before its status is checked,
				// so that call also sees 401 and error replies.
				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();

				// Both 200 and 401 bodies are returned for parsing. Any other status closes the
				// content stream and throws, which yields null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK
						|| statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// request failed
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request!");
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			try {
				if (response != null) {
					if (Utilities.debug) {
						Log.d("CONGRESS", response);
					}
					ArrayList<AttendedSessions> attendedSessions = new ArrayList<AttendedSessions>();

					JSONArray responseJSON = new JSONArray(response);

					int responseLength = responseJSON.length();

					// Each array element becomes one AttendedSessions, and sessionId is copied
					// only when present and non-null. For example,
					// [{"sessionId":12},{"sessionId":null}] yields two entries, the second with
					// its id unset. An empty array still sends an empty list to the database.
					for (int i = 0; i < responseLength; i++) {
						JSONObject sessionAttendedJSON = responseJSON
								.getJSONObject(i);

						AttendedSessions attendedSession = new AttendedSessions();

						if (sessionAttendedJSON.has("sessionId")
								&& !sessionAttendedJSON.isNull("sessionId")) {
							attendedSession.setSession_id(sessionAttendedJSON
									.getInt("sessionId"));
						}

						attendedSessions.add(attendedSession);
					}

					// The database helper is opened with this activity and closed right after the
					// attended-session list is handed over.
					DatabaseHelper db = new DatabaseHelper(ActivityHome.this);

					db.reloadAttendedSessions(attendedSessions);

					db.close();
				}
				// This dismisses the progress dialog opened in onCreate (so does a failed re-login). It
				// is skipped when parsing throws, but it still runs when the response is null.
				Utilities.dismissProgressDialog();
			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "" + e.getMessage());
				}
			}

		}
	}

	/**
	 * Fetches the profile properties, using the same status rules as the attendance request: 200
	 * and 401 bodies are parsed, anything else yields null.
	 */
	public class RequestProfilePropertiesGet extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String additionUrl = "profile/properties?eventSlug=";
			String url = Utilities.addressMain + additionUrl
					+ Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			HttpGet httpget;
			try {
				httpget = new HttpGet(url);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");

				String cookie = _appPrefsSecure.getString("myCookie");
				httpget.setHeader("Cookie", cookie);
				response = httpclient.execute(httpget);

				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK
						|| statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// request failed
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request!");
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				try {
					if (Utilities.debug) {
						Log.d("CONGRESS", response);
					}
					JSONObject responseJSON = new JSONObject(response);

					// "member" sets the membership flag three ways: present and null gives false,
					// present and non-null gives true, and absent leaves the stored flag
					// unchanged.
					if (responseJSON.has("member")
							&& responseJSON.isNull("member")) {
						AppPreferences.setIsERAEDTAMember(false);
					}

					if (responseJSON.has("member")
							&& !responseJSON.isNull("member")) {
						AppPreferences.setIsERAEDTAMember(true);
					}

					// The next three flags are only ever set to true, when their value is 1; a 0
					// or a missing key leaves the stored value as it was. getInt on a non-numeric
					// value throws, and the catch then skips every later key.
					if (responseJSON.has("shire-nephrology")) {
						if (responseJSON.getInt("shire-nephrology") == 1) {
							AppPreferences.setUserRegisteredNephrology(true);
						}
					}

					if (responseJSON.has("shire-ke")) {
						if (responseJSON.getInt("shire-ke") == 1) {
							AppPreferences.setUserRegisteredDKE(true);
						}
					}
					if (responseJSON.has("shire-opt-in")) {
						if (responseJSON.getInt("shire-opt-in") == 1) {
							AppPreferences.setUserShireOptIn(true);
						}
					}
				} catch (Exception e) {
					if (Utilities.debug) {
						Log.d("CONGRESS", "" + e.getMessage());
					}
				}

			}
		}
	}

	/**
	 * Posts a "downloaded-app" action for the event. Unlike the other server calls, it sends no
	 * Cookie header.
	 */
	public class RequestActionUserDownloadedAppPost extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String additionUrl = "actions";
			String url = Utilities.addressMain + additionUrl;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			try {
				// Gson turns the map into a flat JSON object of the three strings. HashMap gives
				// no fixed key order, and the JSON object does not need one.
				Map<String, String> data = new HashMap<String, String>();
				data.put("description", "description");
				data.put("eventSlug", Utilities.eventSlug);
				data.put("actionSlug", "downloaded-app");

				Gson gson = new GsonBuilder().create();
				String json = gson.toJson(data, Map.class);

				if (Utilities.debug) {
					Log.d("CONGRESS", json);
				}

				StringEntity params = new StringEntity(json);

				httppost.setEntity(params);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				// execute the POST request to the server
				response = httpclient.execute(httppost);

				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();
				Log.d("CONGRESS", "Get the HTTP status " + statusLine.getStatusCode());

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if (Utilities.debug) {
						Log.d("CONGRESS", "HTTP status SC_OK");
					}
				} else {
					// request failed
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request! " + e);
				}
				// doInBackground runs off the UI thread, so the error message is posted with
				// runOnUiThread; the extra Thread only makes that post.
				new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities
										.Message(
												ActivityHome.this,
												"Something went wrong, please visit Digital services area.");
							}
						});
					}
				}.start();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				try {
					if (Utilities.debug) {
						Log.d("CONGRESS", "Logged back in.");
					}
					// The flag is set only when a 200 body came back, so a failed post leaves it
					// unchanged.
					AppPreferences.setHomeActionRegisteredOnce(true);
				} catch (Exception e) {
					Log.d("CONGRESS", "" + e.getMessage());
				}

			}
		}
	}

	/**
	 * Logs in again with the stored credentials; CheckTheSessionGet starts it when the profile
	 * check returns 401.
	 */
	public class RequestUserLoginPost extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String additionUrl = "login";
			String url = Utilities.addressMain + additionUrl;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			try {

				// The credentials come from secure preferences and are serialised with the event
				// slug as {"eventSlug","password","email"}. The body is encoded as UTF-8, so
				// non-ASCII passwords keep their characters.
				String username = _appPrefsSecure.getString("username");
				String password = _appPrefsSecure.getString("password");

				Map<String, String> data = new HashMap<String, String>();
				data.put("eventSlug", Utilities.eventSlug);
				data.put("password", password);
				data.put("email", username);

				Gson gson = new GsonBuilder().create();
				String json = gson.toJson(data, Map.class);

				StringEntity params = new StringEntity(json, "UTF-8");

				httppost.setEntity(params);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				// execute the POST request to the server
				response = httpclient.execute(httppost);

				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();
				Log.d("CONGRESS", "Get the HTTP status "
						+ statusLine.getStatusCode());

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if (Utilities.debug) {
						Log.d("CONGRESS", "HTTP status SC_OK");
					}
				} else {
					// login failed
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request! " + e);
				}
				// On failure the progress dialog from onCreate is closed here, because the
				// attendance step that normally closes it will not start. The user then gets the
				// help message.
				Utilities.dismissProgressDialog();
				new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities
										.Message(
												ActivityHome.this,
												"Something went wrong, please visit Digital services area.");
							}
						});
					}
				}.start();

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				try {
					if (Utilities.debug) {
						Log.d("CONGRESS", "Logged back in.");
					}
					// On success the same two follow-ups run as after a valid session check; the
					// attendance one closes the progress dialog.
					new RequestProfilePropertiesGet()
							.execute("showme");
					new RequestProfileSessionAttendanceGet()
							.execute("showme");
				} catch (Exception e) {
					Log.d("CONGRESS", "" + e.getMessage());
				}

			}
		}
	}

	/**
	 * Starts the resync chain by fetching the user's profile for the event with the stored cookie.
	 */
	public class CheckTheSessionGet extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			String additionUrl = "profile?eventSlug=";
			String url = Utilities.addressMain + additionUrl
					+ Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			HttpResponse response;
			ByteArrayOutputStream out;

			HttpGet httpget;
			try {
				httpget = new HttpGet(url);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");

				String cookie = _appPrefsSecure.getString("myCookie");
				httpget.setHeader("Cookie", cookie);
				response = httpclient.execute(httpget);

				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();
				
				// The check has three outcomes. A 200 returns the profile body. A 401 starts
				// RequestUserLoginPost and returns null, so onPostExecute here does nothing and
				// the login continues the resync. Any other status or an exception closes the
				// progress dialog and returns null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					if (Utilities.debug) {
						Log.d("CONGRESS", "Not logged in, do the login.");
					}
					new RequestUserLoginPost().execute("whatever");
				} else {
					// request failed
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("CONGRESS", "Couldn't make a successful request! " + e);
				}
				Utilities.dismissProgressDialog();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				try {
					if (Utilities.debug) {
						Log.d("CONGRESS", response);
					}
					JSONObject responseJSON = new JSONObject(response);

					// Each profile field is saved only when its key is present, so a missing key
					// keeps the previously stored value.
					if (responseJSON.has("firstName")) {
						_appPrefs.saveUserName(responseJSON
								.getString("firstName"));
					}
					if (responseJSON.has("lastName")) {
						_appPrefs.saveUserLastName(responseJSON
								.getString("lastName"));
					}
					if (responseJSON.has("email")) {
						_appPrefs.saveUserEmail(responseJSON.getString("email"));
					}
					if (responseJSON.has("badge")) {
						_appPrefs.saveBadgeNo(responseJSON.getString("badge"));
					}
					if (responseJSON.has("countryId")) {
						_appPrefs.saveCountryCode(responseJSON
								.getString("countryId"));
					}
					DatabaseHelper db = new DatabaseHelper(
							ActivityHome.this.getApplicationContext());

					// The country name is looked up from the stored code, which may predate this
					// response if "countryId" was absent. If the code is not an integer, parseInt
					// throws and the catch logs it, so the two follow-up requests below are not
					// started.
					String countryName = db
							.getThatCountryName(Integer.parseInt(_appPrefs
									.getCountryCode()));

					_appPrefs.saveCountryName(countryName);

					// Properties and attendance are fetched as after a re-login; the attendance
					// step closes the progress dialog opened in onCreate.
					new RequestProfilePropertiesGet()
							.execute("showme");
					new RequestProfileSessionAttendanceGet()
							.execute("showme");
				} catch (Exception e) {
					if (Utilities.debug) {
						Log.d("CONGRESS", "" + e.getMessage());
					}
				}
			}
		}
	}
}
