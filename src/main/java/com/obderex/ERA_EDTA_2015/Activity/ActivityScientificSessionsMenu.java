/*
 * Shows the scientific programme menu: a shared header with back and home controls, and four
 * buttons that open the session lists by day, room or category, or the search screen. onCreate
 * inflates the header into lytHeader, looks up every view, resets the coming-from and id
 * preferences, then attaches one touch listener to each control. Each listener shows a pressed
 * look on ACTION_DOWN and, on ACTION_UP, writes the chosen mode to AppPreferences before starting
 * the next activity. The four menu buttons also restore their resting look on ACTION_CANCEL.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.obderex.ERA_EDTA_2015.R;

public class ActivityScientificSessionsMenu extends Activity {

	/**
	 * Static, so these two references are shared by every instance of the class and are replaced
	 * each time onCreate runs.
	 */
	private static ImageButton imgLeft, imgRight;
	private LinearLayout btnLeft, btnRight;
	private RelativeLayout lytHeader, lytBtnAdvancedFilter;
	private TextView txtHeaderTitle;
	Context context;
	private Button btnSessionsByDay, btnSessionsByRoom, btnSessionsByCategory, btnSearchProgramme;
	/**
	 * Holds the navigation values (coming-from mode and id) that this menu writes before starting
	 * the next screen.
	 */
	AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scientific_sessions_menu);

		context = getApplicationContext();
		_appPrefs = new AppPreferences(context);

		btnSessionsByDay = (Button) findViewById(R.id.btnSessionsByDay);
		btnSessionsByRoom = (Button) findViewById(R.id.btnSessionsByRoom);
		btnSessionsByCategory = (Button) findViewById(R.id.btnSessionsByCategory);
		btnSearchProgramme = (Button) findViewById(R.id.btnSearchProgramme);

		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// The header layout must be inflated and attached to lytHeader before the btnLeft,
		// imgLeft, btnRight, imgRight and txtHeaderTitle lookups below, because those views come
		// from it; moving the lookups earlier would leave them null.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);

		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		imgRight = (ImageButton) findViewById(R.id.imgRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);

		// Sets the coming-from mode to an empty value and the id to "0" each time the menu is
		// created, so a value left by an earlier screen does not carry into the next choice.
		_appPrefs.setComingFrom("");
		_appPrefs.setTheId("0");

		txtHeaderTitle.setText("Scientific programme");

		btnLeft.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				// Returning true on ACTION_DOWN consumes the gesture so that the later ACTION_UP
				// reaches this listener; other actions, such as moves, return false.
				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					// Back explicitly starts ActivityCongressProgramme rather than finishing this
					// screen.
					Intent home = new Intent(getApplicationContext(), ActivityCongressProgramme.class);
					startActivity(home);
					// The icon is reset after startActivity, so it shows the normal image if the
					// user returns here.
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return touch;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(home);
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				return touch;
			}
		});

		btnSessionsByDay.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					// Pressed look: the pressed colour and bold typeface on ACTION_DOWN;
					// ACTION_CANCEL and ACTION_UP both restore the resting colour and normal
					// typeface.
					btnSessionsByDay.setBackgroundColor(Color.parseColor("#71267e"));
					btnSessionsByDay.setTypeface(null, Typeface.BOLD);
				} else if (even.getAction() == MotionEvent.ACTION_CANCEL) {
					// Returning false on cancel leaves the event to the button's own handling, and
					// a cancelled gesture starts no activity.
					touch = false;
					btnSessionsByDay.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByDay.setTypeface(null, Typeface.NORMAL);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityViewSessions.class);
					// Both preferences are written before startActivity, so they already hold
					// "day" and "0" when ActivityViewSessions is launched.
					_appPrefs.setComingFrom("day");
					_appPrefs.setTheId("0");
					startActivity(home);
					btnSessionsByDay.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByDay.setTypeface(null, Typeface.NORMAL);
				}
				return touch;
			}
		});

		btnSessionsByRoom.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					btnSessionsByRoom.setBackgroundColor(Color.parseColor("#71267e"));
					btnSessionsByRoom.setTypeface(null, Typeface.BOLD);
				} else if (even.getAction() == MotionEvent.ACTION_CANCEL) {
					touch = false;
					btnSessionsByRoom.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByRoom.setTypeface(null, Typeface.NORMAL);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					// Room and category both open ActivitySessionsByRoomCat; only the coming-from
					// value, "room" here and "cat" below, tells the two launches apart.
					Intent home = new Intent(getApplicationContext(), ActivitySessionsByRoomCat.class);
					_appPrefs.setComingFrom("room");
					startActivity(home);
					btnSessionsByRoom.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByRoom.setTypeface(null, Typeface.NORMAL);
				}
				return touch;
			}
		});

		btnSessionsByCategory.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					btnSessionsByCategory.setBackgroundColor(Color.parseColor("#71267e"));
					btnSessionsByCategory.setTypeface(null, Typeface.BOLD);
				} else if (even.getAction() == MotionEvent.ACTION_CANCEL) {
					touch = false;
					btnSessionsByCategory.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByCategory.setTypeface(null, Typeface.NORMAL);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivitySessionsByRoomCat.class);
					_appPrefs.setComingFrom("cat");
					startActivity(home);
					btnSessionsByCategory.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSessionsByCategory.setTypeface(null, Typeface.NORMAL);
				}
				return touch;
			}
		});

		btnSearchProgramme.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					btnSearchProgramme.setBackgroundColor(Color.parseColor("#71267e"));
					btnSearchProgramme.setTypeface(null, Typeface.BOLD);
				} else if (even.getAction() == MotionEvent.ACTION_CANCEL) {
					touch = false;
					btnSearchProgramme.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSearchProgramme.setTypeface(null, Typeface.NORMAL);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					// Search writes no mode; the search screen is started with the preferences
					// left as they were.
					Intent home = new Intent(getApplicationContext(), ActivitySearch.class);
					startActivity(home);
					btnSearchProgramme.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSearchProgramme.setTypeface(null, Typeface.NORMAL);
				}
				return touch;
			}
		});

	}

}
