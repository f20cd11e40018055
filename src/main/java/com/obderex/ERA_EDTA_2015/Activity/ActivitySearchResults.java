/*
 * Lists search matches for the current searchText in one grid, either as sessions or as talks, and
 * opens the matching detail screen when an item is tapped. onCreate builds the header (back to
 * ActivitySearch, home to ActivityHome), takes a stored search text from AppPreferences when its
 * flag is set, then shows session results first. HandleSessionItems and HandleTalkItems each query
 * DatabaseHelper with searchText, put a new adapter on grdResults and dismiss the progress dialog
 * that their callers show just before. The click handlers read the model object from the tapped
 * view's tag (or its parent's tag) and pass its fields on as intent extras or toggle its timeline
 * entry.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.ScientificSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Adapter.SearchResultsTalkAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivitySearchResults extends ActivitySearch {

	/**
	 * All fields are static, so they are shared by every instance of this activity; the view
	 * references are reassigned on each onCreate.
	 */
	private static Button btnBySessions;
	private static Button btnByTalks;

	private static TextView txtSearchText;
	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle;
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;

	private static int venue_id;
	private static int category_id;
	private static String type;
	private static boolean onMyTimeline;
	private  static Button catColor; 
	private static int session_id;
	private static String name;
	private static String link;
	private static String from;
	private static int room_id;
	private static boolean available_as_ndt;
	private static boolean available_as_emat;
	private static boolean shire_interest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		btnBySessions = (Button) findViewById(R.id.btnBySessions);
		btnByTalks = (Button) findViewById(R.id.btnByTalks);
		txtSearchText = (TextView) findViewById(R.id.txtSearchText);
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		inflater.inflate(R.layout.header, lytHeader, true);
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Search results");
		btnLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed image and UP navigates and restores the normal image;
				// other actions return false and are left unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(),
							ActivitySearch.class);
					startActivity(intent);
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				} else {
					return false;
				}
				return true;
			}
		});

		btnRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getApplicationContext(),
							ActivityHome.class);
					startActivity(intent);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				} else {
					return false;
				}
				return true;
			}

		});

		// When Sessions button
		btnBySessions.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This branch does nothing, but returning true for DOWN keeps the gesture with
				// this listener so the later UP reaches it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// The tapped tab gets the purple background with white text and the other tab
					// is reset to white with black text, marking which result type is shown.
					btnBySessions.setBackgroundColor(Color
							.parseColor("#71267e"));
					btnBySessions.setTextColor(Color.WHITE);
					btnByTalks.setTextColor(Color.BLACK);
					btnByTalks.setBackgroundColor(Color.WHITE);
					// The dialog shown here is dismissed at the end of HandleSessionItems, after
					// the synchronous query and adapter setup.
					Utilities.showProgressDialog(ActivitySearchResults.this);
					HandleSessionItems();

				} else {
					return false;
				}
				return true;
			}
		});

		// When Talks button
		btnByTalks.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					btnByTalks.setBackgroundColor(Color.parseColor("#71267e"));
					btnByTalks.setTextColor(Color.WHITE);
					btnBySessions.setTextColor(Color.BLACK);
					btnBySessions.setBackgroundColor(Color.WHITE);
					Utilities.showProgressDialog(ActivitySearchResults.this);
					HandleTalkItems();

				} else {
					return false;
				}
				return true;
			}
		});

		// Check the Shared preference
		if (AppPreferences.getSearchPresentation()) {
			searchText = AppPreferences.getSearchText();
			AppPreferences.setSearchPresentation(false);
		}

		txtSearchText.setText(searchText);
		Utilities.showProgressDialog(this);
		HandleSessionItems();
		
		
	}

	/**
	 * Runs the session search and shows the results with list_item_session rows. The dismissal is
	 * the last step of the try block, so it is reached only when the query and the adapter setup
	 * throw nothing.
	 */
	public void HandleSessionItems() {
		try {
			DatabaseHelper Database;
			Database = new DatabaseHelper(this);

			// The query result is copied into a new ArrayList before it is handed to the adapter.
			ArrayList<Sessions> sessions = new ArrayList<Sessions>(
					Database.getSessionsBySearchQuery(searchText));

			GridView grid = (GridView) findViewById(R.id.grdResults);

			ScientificSessionsAdapter adapter = new ScientificSessionsAdapter(
					this, R.layout.list_item_session, sessions);
			
			grid.setAdapter(adapter);

			grid.invalidate();
			Database.close();
		
			
			Utilities.dismissProgressDialog();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects the tapped view's tag to hold a Sessions object. The venue id is sent as "room_id",
	 * and "filter_session" makes the back button in ActivitySession open
	 * ActivityFilterViewSessions.
	 */
	public void Session_OnClick(View v) {
		Sessions session = (Sessions) v.getTag();
		Log.d("EDTA", "Session clicked");
		

		venue_id = session.getVenue_id();

		
		Intent sessionIntent = new Intent(getApplicationContext(),
				ActivitySession.class);

		sessionIntent.putExtra("session_id", session.getSession_id());
		sessionIntent.putExtra("room_id", venue_id);
		sessionIntent.putExtra("name", session.getName());
		sessionIntent.putExtra("category_id", session.getCategory_id());
		sessionIntent.putExtra("start_time", session.getStart_time());
		sessionIntent.putExtra("end_time", session.getEnd_time());
		sessionIntent.putExtra("type", session.getType());
		sessionIntent.putExtra("link", session.getLink());
		sessionIntent.putExtra("from", "filter_session");

		startActivity(sessionIntent);

	}

	/**
	 * Same steps as HandleSessionItems, but with the talk query and the list_item_talk_search row
	 * layout.
	 */
	public void HandleTalkItems() {
		try {
			// Loads the Talks from the database
			DatabaseHelper Database;
			Database = new DatabaseHelper(this);

			ArrayList<Talks> talks = new ArrayList<Talks>(
					Database.getTalksBySearchQuery(searchText));

			GridView grid = (GridView) findViewById(R.id.grdResults);

			SearchResultsTalkAdapter adapter = new SearchResultsTalkAdapter(
					this, R.layout.list_item_talk_search, talks);

			grid.setAdapter(adapter);

			grid.invalidate();
			Database.close();
			
			Utilities.dismissProgressDialog();

		} catch (Exception e) {
			e.printStackTrace();
		}
	

	}

	/**
	 * Sends the talk, together with data from its parent session, to ActivityPresentation. The
	 * three int flags become booleans, where only 1 counts as true, e.g. 2 gives false.
	 */
	public void Talk_OnClick(View v) {
		Talks talk = (Talks) v.getTag();
		Log.d("EDTA", "Talk clicked");
		
		
		if (talk.getAvailable_as_emat()==1) {
			available_as_emat = true;
		} else {
			available_as_emat = false;
		}

		if (talk.getAvailable_ndt()==1) {
			available_as_ndt = true;
		} else {
			available_as_ndt = false;
		}

		if (talk.getShire_interest()==1) {
			shire_interest = true;
		} else{
			shire_interest = false;
		}
		// "search" is sent both as "from" and as "talk_from".
		session_id = talk.getSession_id();
		from = "search";

		String talkTitle = talk.getTitle();
		int speakId = talk.getSpeaker_id();
		String startinTime = talk.getStart_time();
		String endinTime = talk.getEnd_time();
		int orderNo = talk.getOrder_no();
		String sponsorBannerURL = talk.getMaterial_url();

		DatabaseHelper db = new DatabaseHelper(this);
		
		// Session name, link, room and category come from the first row of this lookup. An empty
		// result makes get(0) throw, and this method has no catch.
		ArrayList<Session> session = db.getThatSession(session_id);
		name = session.get(0).getName();
		link = session.get(0).getLink();
		room_id = session.get(0).getVenue_id();
		category_id = session.get(0).getCategory_id();

		
		db.close();

		
		Intent talkIntent = new Intent(getApplicationContext(),
				ActivityPresentation.class);
		talkIntent.putExtra("talk_id", talk.getTalk_id());

		talkIntent.putExtra("session_id", session_id);
		talkIntent.putExtra("session_name", name);
		talkIntent.putExtra("session_link", link);
		talkIntent.putExtra("title", talkTitle);
		talkIntent.putExtra("speaker_id", speakId);
		talkIntent.putExtra("start_time", startinTime);
		talkIntent.putExtra("end_time", endinTime);
		talkIntent.putExtra("available_as_emat", available_as_emat);
		talkIntent.putExtra("available_as_ndt", available_as_ndt);
		talkIntent.putExtra("shire_interest", shire_interest);
		talkIntent.putExtra("order_no", orderNo);
		talkIntent.putExtra("sponsor_banner_url", sponsorBannerURL);
		talkIntent.putExtra("category_id", category_id);
		talkIntent.putExtra("from", from);
		talkIntent.putExtra("talk_from", from);
		talkIntent.putExtra("type", type);
		talkIntent.putExtra("room_id", room_id);
		talkIntent.putExtra("available_q_a", talk.getAllow_q_a());

		startActivity(talkIntent);

	}

	/**
	 * The talk sits on the parent of the tapped button, so the button must be a direct child of
	 * the tagged item layout. The current timeline state decides the action: a talk not on the
	 * timeline is added with its start time, and one already on it is removed.
	 */
	public void TalkToTimeline_onClick(View v) {
		try {

			View lytTheTalkItem = (View) v.getParent();
			Talks talk = (Talks) lytTheTalkItem.getTag();

			int this_talk_id = talk.getTalk_id();
			String this_talk_start_time = talk.getStart_time();

			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
			// The membership check uses its own DatabaseHelper, which is closed only after the add
			// or delete.
			onMyTimeline = DBHelper2.isItOnTimeline(this_talk_id);

			DatabaseHelper Database;
			Database = new DatabaseHelper(this);

			if (!onMyTimeline) {

				// Add talk to the timeline
				Log.d("EDTA", "Added Talk to My Timeline");
				Database.addToTimeline(this_talk_id, this_talk_start_time);
			} else {

				// delete talk from the timeline
				Log.d("EDTA", "Removed Talk from My Timeline");
				Database.deleteFromMyTimeline(this_talk_id);
			}
			Database.close();
			DBHelper2.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
