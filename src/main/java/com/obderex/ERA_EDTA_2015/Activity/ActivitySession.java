/*
 * Shows one session's details and its talks, built from the intent extras plus database lookups.
 * onCreate reads the extras and the stored coming_from/the_id preferences, fills the header and
 * detail fields (category, room, times, date, chair), then HandleTalkItem loads the session's
 * talks into the grid. The back button picks its target from the "from" extra. Talk_OnClick
 * forwards session and talk data to ActivityPresentation, TalkToTimeline_onClick adds or removes a
 * talk on the timeline, and ToggleInfo_onClick hides or shows the details block.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.SessionAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivitySession extends Activity {

	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle;
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;

	private int session_id;
	private String name;
	private int category_id;
	private String start_time;
	private String end_time;
	private String type;
	private String chair;
	private int room_id;
	/**
	 * Static, so a room name set by one instance remains visible to later instances until it is
	 * overwritten.
	 */
	private static String theRoomName = "";
	private String link;
	private String from;
	private static boolean available_as_ndt;
	private static boolean available_as_emat;
	private static boolean shire_interest;
	private static boolean onMyTimeline;
	private static TextView txtSessionDetailsName;
	private static TextView txtSessionDetailsCat;
	private static TextView txtSessionDetailsTimeFrom;
	private static TextView txtSessionDetailsTimeTo;
	private static TextView txtSessionDetailsDate;
	private static TextView txtSessionDetailsChairs;
	private static TextView txtSessionTitle;
	private static LinearLayout lytDetailsInfo;
	private static LinearLayout tglDetailsInfo;
	private static Button catColor;
	private static TextView txtRoomName;
	/**
	 * Static and not reset in onCreate, so a new screen starts with whatever value the previous
	 * instance left, and its first toggle acts on that value.
	 */
	private static boolean toggled = false;

	private static String coming_from;
	
	private static String the_id;
	Context context;

	static AppPreferences _appPrefs;
	private static int allow_q_a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);
		context = getApplicationContext();
		_appPrefs = new AppPreferences(context);
		// Extra params from intent
		Intent intent = getIntent();
		// The intent must carry extras, because getExtras() is dereferenced directly. Missing int
		// extras read as 0 and missing strings as null. "from" must be present, because it is
		// compared with equals here and in the back handler.
		session_id = intent.getExtras().getInt("session_id");
		name = intent.getExtras().getString("name");
		category_id = intent.getExtras().getInt("category_id");
		start_time = intent.getExtras().getString("start_time");
		end_time = intent.getExtras().getString("end_time");
		type = intent.getExtras().getString("type");
		chair = intent.getExtras().getString("chair");
		link = intent.getExtras().getString("link");
		from = intent.getExtras().getString("from");
		room_id = intent.getExtras().getInt("room_id");
		// coming_from and the_id are read from preferences, not from the intent, and are passed
		// back only on the "scientific" return path.
		coming_from = _appPrefs.getComingFrom();
		the_id = _appPrefs.getTheId();

		this.lytDetailsInfo = (LinearLayout) findViewById(R.id.lytDetailsInfo);
		this.tglDetailsInfo = (LinearLayout) findViewById(R.id.tglDetailsInfo);
		this.txtSessionDetailsName = (TextView) findViewById(R.id.txtSessionDetailsName);
		this.txtSessionDetailsCat = (TextView) findViewById(R.id.txtSessionDetailsCat);
		this.txtSessionDetailsTimeFrom = (TextView) findViewById(R.id.txtSessionDetailsTimeFrom);
		this.txtSessionDetailsTimeTo = (TextView) findViewById(R.id.txtSessionDetailsTimeTo);
		this.txtSessionDetailsDate = (TextView) findViewById(R.id.txtSessionDetailsDate);
		this.txtSessionDetailsChairs = (TextView) findViewById(R.id.txtSessionDetailsChairs);
		this.txtRoomName = (TextView) findViewById(R.id.txtRoomName);
		this.txtSessionTitle = (TextView) findViewById(R.id.txtSessionTitle);

		catColor = (Button) findViewById(R.id.imgCatColor);
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		inflater.inflate(R.layout.header, lytHeader, true);
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Session Details");

		btnLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// These are separate ifs, not else-ifs. Each value is different, so at most
					// one destination starts. A value matching none starts nothing but still
					// restores the button image.
					if (from.equals("filter")) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityFilter.class);
						startActivity(intent);

					}
					if (from.equals("poster")) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityViewPosters.class);
						startActivity(intent);
					}
					if (from.equals("scientific")) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityViewSessions.class);
						
						intent.putExtra("coming_from","");
						intent.putExtra("the_id",the_id);
						// This second put with the same key overwrites the empty string above, so
						// the extra carries the preference value.
						intent.putExtra("coming_from",coming_from);
						
						startActivity(intent);
					}
					if (from.equals("filter_session")) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityFilterViewSessions.class);
						startActivity(intent);
					}
					if (from.equals("p_at_a_g")) {
						Intent intent = new Intent(getApplicationContext(),
								ActivityProgramAtaGlance.class);
						startActivity(intent);
					}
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

		// Show the current Session

		this.txtSessionDetailsName.setText(name);

		// Only "poster" gets the poster heading; every other origin, including a search, shows the
		// oral heading.
		if (from.equals("poster")) {
			this.txtSessionTitle.setText("POSTER PRESENTATIONS");
		} else {
			this.txtSessionTitle.setText("ORAL PRESENTATIONS");
		}

		// The category and room lookups share one try block, so an exception in the category
		// lookup (such as get(0) on an empty list) also skips the room lookup and leaves the room
		// text unset.
		try {

			DatabaseHelper db = new DatabaseHelper(this);

			// 0 is treated as "no category", which also covers a missing category_id extra because
			// getInt defaults to 0.
			if (category_id == 0) {
				this.txtSessionDetailsCat.setText(" ");
			} else {
				ArrayList<Categories> cat = db.getThatCategory(category_id);
				String theCatName = cat.get(0).getName();
				this.txtSessionDetailsCat.setText(theCatName);
			}

			// Get the room

			DatabaseHelper db2 = new DatabaseHelper(this);

			ArrayList<Venues> Venue = db2.getARoom(room_id);
			theRoomName = Venue.get(0).getName();
			this.txtRoomName.setText(theRoomName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dates
		try {
			// Both times must match yyyy-MM-dd HH:mm:ss. For example, a start at 14:30:00 is shown
			// as 14:30. The date shown comes from the start time only, and its pattern adds a
			// trailing dot.
			SimpleDateFormat toFullDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			Date timeStart = toFullDate.parse(start_time);
			Date timeEnd = toFullDate.parse(end_time);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String shortTimeStart = sdf.format(timeStart);
			String shortTimeEnd = sdf.format(timeEnd);
			this.txtSessionDetailsTimeFrom.setText(shortTimeStart);
			this.txtSessionDetailsTimeTo.setText(shortTimeEnd);

			SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.yyyy.");
			String shortDateSession = sdd.format(timeStart);
			this.txtSessionDetailsDate.setText(shortDateSession);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (chair == null) {
			// No chair given, show nothing
			this.txtSessionDetailsChairs.setText("");
		} else {
			this.txtSessionDetailsChairs.setText(chair);
		}

		HandleTalkItem();
	}

	/**
	 * Loads the talks of session_id into grdSessionDetailsTalkItems with list_item_talk rows. The
	 * database is closed before the adapter is built, which is possible because the rows have
	 * already been copied into a new ArrayList.
	 */
	public void HandleTalkItem() {
		try {
			// Loads the talks from the Database
			DatabaseHelper Database;
			Database = new DatabaseHelper(this);

			ArrayList<Talks> talks = new ArrayList<Talks>(
					Database.getTalksBySession(session_id));

			Database.close();

			GridView grid = (GridView) findViewById(R.id.grdSessionDetailsTalkItems);

			SessionAdapter adapter = new SessionAdapter(this, R.layout.list_item_talk, talks);
			adapter.notifyDataSetChanged();
			grid.setAdapter(adapter);

			grid.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the search screen, this takes the session name, link, category, room and type from
	 * this screen's own fields instead of a database lookup. "talk_from" is fixed to "session",
	 * while "from" passes on this screen's origin.
	 */
	public void Talk_OnClick(View v) {
		Talks talk = (Talks) v.getTag();
		Log.d("EDTA", "Talk clicked");
		

		// Only 1 counts as true for each flag; any other int gives false.
		if (talk.getAvailable_as_emat() == 1) {
			available_as_emat = true;
		} else {
			available_as_emat = false;
		}

		if (talk.getAvailable_ndt() == 1) {
			available_as_ndt = true;
		} else {
			available_as_ndt = false;
		}

		if (talk.getShire_interest() == 1) {
			shire_interest = true;
		} else {
			shire_interest = false;
		}

		String talkTitle = talk.getTitle();
		int speakId = talk.getSpeaker_id();
		String startinTime = talk.getStart_time();
		String endinTime = talk.getEnd_time();
		int orderNo = talk.getOrder_no();
		String sponsorBannerURL = talk.getMaterial_url();

		allow_q_a = talk.getAllow_q_a();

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
		talkIntent.putExtra("talk_from", "session");
		talkIntent.putExtra("type", type);
		talkIntent.putExtra("room_id", room_id);
		talkIntent.putExtra("available_q_a", allow_q_a);
		startActivity(talkIntent);
	}

	/**
	 * Toggles the talk on the timeline. Its tag is on the button's parent view, so a talk not yet
	 * on the timeline is added with its start time, and one already on it is removed.
	 */
	public void TalkToTimeline_onClick(View v) {
		try {

			View lytTheTalkItem = (View) v.getParent();
			Talks talk = (Talks) lytTheTalkItem.getTag();
			int this_talk_id = talk.getTalk_id();
			String this_talk_start_time = talk.getStart_time();

			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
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

	/**
	 * Each tap flips the shared toggled flag: true hides lytDetailsInfo and false shows it again.
	 */
	public void ToggleInfo_onClick(View v) {

		if (!toggled) {
			toggled = true;
			this.lytDetailsInfo.setVisibility(View.GONE);
		} else {
			toggled = false;
			this.lytDetailsInfo.setVisibility(View.VISIBLE);
		}
	}
}
