/*
 * Shows the scientific sessions for one congress day at a time, narrowed by how the user arrived:
 * AppPreferences supplies a source of "day", "room" or "cat" and an id for the room or category.
 * onCreate reads those preferences, shows the room or category name when relevant, splits the
 * stored day list, starts on today's entry if it is listed (else the first), and calls
 * GetSessionsByDay. The back and next day buttons move dayCurrent through days, keep button
 * visibility in step with the ends of the list, and reload the grid. Each move opens a progress
 * dialog that GetSessionsByDay closes once the grid is filled. Most state is held in static
 * fields, so it is shared by every instance of this activity.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.ScientificSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ActivityViewSessions extends Activity implements android.view.View.OnClickListener{

	private LinearLayout lytViewSessionsPage;
	private LinearLayout btnDayBack, btnLeft, btnRight;
	private RelativeLayout btnDayNext, lytHeader;
	private TextView txtDayTitle, txtHeaderTitle;
	private EditText editSearch;
	private InputMethodManager imm; 
	private static TextView txtRoomCatTitle;
	private static RelativeLayout lytRoomCatTitle;
	
	/**
	 * dayCurrent indexes into days; dayLast is the last valid index, daysNo - 1.
	 */
	static int dayCurrent,dayLast;
	static AppPreferences _appPrefs; // application SharedPreferences
	static ArrayList<String> days;
	static int daysNo;
	/**
	 * coming_from is compared against "day", "room" and "cat"; the_id is parsed as an int for
	 * "room" and "cat" and passed to the sessions query in every case.
	 */
	private static String coming_from, the_id;
	/**
	 * Raw space-separated day list as read from preferences.
	 */
	static String dayCount;

	private static ImageButton imgLeft, imgRight;
	
	/**
	 * Venue of the last tapped session; written only by Session_OnClick.
	 */
	int venue_id;
	
	Context context;

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle the_bundle) {
		super.onCreate(the_bundle);
		setContentView(R.layout.view_sessions);
		
		context = getApplicationContext();
		
		// initialize application preferences class
		_appPrefs = new AppPreferences(context);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		coming_from = _appPrefs.getComingFrom();
		the_id = _appPrefs.getTheId();
		
		lytViewSessionsPage = (LinearLayout) findViewById(R.id.lytViewSessionsPage);
		txtDayTitle = (TextView) findViewById(R.id.txtDayTitle);
		btnDayBack = (LinearLayout) findViewById(R.id.btnDayBack);
		btnDayNext = (RelativeLayout) findViewById(R.id.btnDayNext);
		
		lytRoomCatTitle = (RelativeLayout) findViewById(R.id.lytRoomCatTitle);
		txtRoomCatTitle = (TextView) findViewById(R.id.txtRoomCatTitle);
		
		btnDayBack.setOnClickListener(this);
		btnDayNext.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		imgRight = (ImageButton) findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Sessions");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event){
				boolean handledHere = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN){
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);

					handledHere = true;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP){

					// Reads the preference again at release time instead of using the cached
					// coming_from: "day" returns to the scientific sessions menu, any other value
					// to ActivitySessionsByRoomCat.
					if (_appPrefs.getComingFrom().equals("day")) {
						Intent intent = new Intent(getApplicationContext(),ActivityScientificSessionsMenu.class);
						startActivity(intent); 
						
					}else{
						Intent intent = new Intent(getApplicationContext(),ActivitySessionsByRoomCat.class);
						startActivity(intent); 
					}
					
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);

					handledHere = true;
					
				}

				return handledHere;

			}

		});
		
		btnRight.setOnTouchListener(new View.OnTouchListener() { 

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handledHere = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN){
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);

					handledHere = true;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP){

					Intent intent = new Intent(getApplicationContext(),ActivityHome.class);
					startActivity(intent); 
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);

					handledHere = true;
				}

				return handledHere;

			}

		});
		// "day" hides the room/category title and "cat" or "room" shows it; any other value keeps
		// the layout's own visibility.
		if (coming_from.equals("day")) {
			lytRoomCatTitle.setVisibility(View.GONE);
		}
		if(coming_from.equals("cat") || coming_from.equals("room")){
			lytRoomCatTitle.setVisibility(View.VISIBLE);
			DatabaseHelper db = new DatabaseHelper(ActivityViewSessions.this);
			String theName = "";
			if (coming_from.equals("room")) {
				// parseInt throws on a non-numeric id, and get(0) throws if the query returns no
				// room; the category branch below behaves the same.
				ArrayList<Venues> room = new ArrayList<Venues>(db.getARoom(Integer.parseInt(the_id)));
				theName=room.get(0).getName();
			}
			if (coming_from.equals("cat")) {
				ArrayList<Categories> cat = new ArrayList<Categories>(db.getThatCategory(Integer.parseInt(the_id)));
				theName=cat.get(0).getName();
			}

			txtRoomCatTitle.setText(theName);
		}
		dayCount = _appPrefs.getDays();
		Log.d("EDTA", _appPrefs.getDays());
		// Days are split on single spaces, so three entries give daysNo 3 and dayLast 2. An empty
		// string splits into one empty entry, giving daysNo 1, which hides both day buttons.
		String[] sessionsDays = dayCount.split(" ");
		days = new ArrayList<String>(Arrays.asList(sessionsDays));
		daysNo = days.size();
		dayCurrent=0;
		dayLast = daysNo-1;

		// Today is formatted as dd.MM.yyyy to match the stored entries; with no match dayCurrent
		// stays 0, and with duplicate entries the last match wins.
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat currentDay = new SimpleDateFormat("dd.MM.yyyy");
		String theDay = currentDay.format(today);
		for (int i=0 ; i<daysNo; i++){
			if (days.get(i).equals(theDay)) {
				dayCurrent=i;
			}
		}

		// One day hides both buttons, the first day hides back, the last hides next, and any
		// middle day shows both; with two days and a start at index 0 the second branch applies.
		if(days.size() == 1 ){
			txtDayTitle.setText(days.get(dayCurrent));
			btnDayBack.setVisibility(View.GONE);
			btnDayNext.setVisibility(View.GONE);
		}else if((dayCurrent == 0)){
			txtDayTitle.setText(days.get(dayCurrent));
			btnDayBack.setVisibility(View.GONE);
			btnDayNext.setVisibility(View.VISIBLE);
		}else if ((dayCurrent == dayLast)) {
			txtDayTitle.setText(days.get(dayCurrent));
			btnDayBack.setVisibility(View.VISIBLE);
			btnDayNext.setVisibility(View.GONE);
		}else{
			txtDayTitle.setText(days.get(dayCurrent));
			btnDayBack.setVisibility(View.VISIBLE);
			btnDayNext.setVisibility(View.VISIBLE);
		}

		GetSessionsByDay( days.get(dayCurrent), the_id);
	}

	public void Session_OnClick(View v){
		Sessions clickedSession = (Sessions)v.getTag();
		Log.d("EDTA", "Session clicked");
		
		venue_id = clickedSession.getVenue_id();

		Intent intent = new Intent(getApplicationContext(),ActivitySession.class);
		intent.putExtra("session_id",clickedSession.getSession_id());
		intent.putExtra("room_id", venue_id);
		intent.putExtra("name", clickedSession.getName());
		intent.putExtra("category_id", clickedSession.getCategory_id());
		intent.putExtra("start_time", clickedSession.getStart_time());
		intent.putExtra("end_time", clickedSession.getEnd_time());
		intent.putExtra("type", clickedSession.getType()); 
		intent.putExtra("link", clickedSession.getLink());
		intent.putExtra("chair", clickedSession.getChair());
		intent.putExtra("from", "scientific");
		
		startActivity(intent);
		
	}
	/**
	 * Handles the two day buttons; each moves dayCurrent by one, updates the title and reloads the
	 * grid.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnDayBack) {
			Log.d("EDTA","day back pressed");
	
			Utilities.showProgressDialog(ActivityViewSessions.this);
			
			// Landing on index 0 hides back; for example dayCurrent 2 becomes 1 with both buttons
			// shown, then 1 becomes 0 with back hidden. Hiding back at index 0 is what keeps
			// dayCurrent from going negative.
			if (dayCurrent-1 == 0) {
				dayCurrent = 0;
				btnDayBack.setVisibility(View.GONE);
				btnDayNext.setVisibility(View.VISIBLE);
			}else{
				dayCurrent = dayCurrent-1;
				btnDayBack.setVisibility(View.VISIBLE);
				btnDayNext.setVisibility(View.VISIBLE);
			}

			txtDayTitle.setText(days.get(dayCurrent));
			GetSessionsByDay(days.get(dayCurrent), the_id);
		}
	
		if (v == btnDayNext) {
			Log.d("EDTA", "day forward pressed");

			Utilities.showProgressDialog(ActivityViewSessions.this);
			
			// Mirror of the back case: with three days, 0 becomes 1 with both buttons shown, then
			// 1 becomes 2, which equals dayLast, so next is hidden.
			if (dayCurrent+1 == dayLast) {
				dayCurrent = dayLast;
				btnDayBack.setVisibility(View.VISIBLE);
				btnDayNext.setVisibility(View.GONE);
			}else{
				dayCurrent = dayCurrent+1;
				btnDayBack.setVisibility(View.VISIBLE);
				btnDayNext.setVisibility(View.VISIBLE);
			}
			
			txtDayTitle.setText(days.get(dayCurrent));
			GetSessionsByDay(days.get(dayCurrent), the_id);
		}
	}
	
	/**
	 * Queries scientific sessions for the given day string, the id and the cached coming_from,
	 * then replaces the grid's adapter with one over a copied list. Any exception is only printed,
	 * which also skips the dialog dismissal below.
	 */
	public void GetSessionsByDay(String theDay, String the_id){
		DatabaseHelper db;
		try {
			db = new DatabaseHelper(this);
			ArrayList<Sessions> sessions = new ArrayList<Sessions>(db.getScientificSessionsByDay(theDay, the_id, coming_from));
			GridView grid = (GridView) findViewById(R.id.grdSessions);
			grid.setAdapter(null);
			ScientificSessionsAdapter adapter = new ScientificSessionsAdapter(this, R.layout.list_item_session, sessions);
			grid.setAdapter(adapter);
			grid.invalidate();
			db.close();
			
			// Closes the dialog that the day buttons open before calling this method.
			Utilities.dismissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
