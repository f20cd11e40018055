/*
 * Shows one talk's details from the values in the launching intent, adds speaker, room and
 * timeline state read through DatabaseHelper, and lets a registered user order the talk's
 * materials. onCreate does all the setup and attaches touch listeners to the header, Q&A and
 * availability buttons. Ordering runs as a chain: the confirm dialog opens OrderMessage, and
 * closing that dialog starts CheckTheSessionGet. A 200 reply goes straight to RequestOrderPost,
 * while a 401 runs RequestUserLoginPost first, which then starts RequestOrderPost. Every step of
 * the chain uses the talk_id field and the request body built by json().
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.CardImageView;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * View references kept in static fields are overwritten by each new instance's onCreate, so
 * listeners that use them act on the views of the screen created most recently.
 */
public class ActivityPresentation extends Activity {

	private static CardImageView btnAvailability;
	private static AppPreferences _appPrefs;
	/**
	 * Holds the values the background tasks read: "myCookie" for the order request, and "username"
	 * and "password" for logging in again.
	 */
	SecurePreferences _appPrefsSecure;
	private static ImageButton btnQandA;
	/**
	 * The talk state belongs to this instance, so each screen's listeners and background tasks
	 * read the talk it was started with.
	 */
	int talk_id;
	int session_id;
	String session_name;
	String session_link;
	String title;
	int speaker_id;
	String start_time;
	String end_time;
	boolean available_as_emat;
	boolean available_as_ndt;
	boolean shire_interest;
	String sponsor_banner_url;
	String from;
	String talk_from;
	int category_id;
	String type;
	int room_id;
	String speakerFullName;
	/**
	 * Read from the database in onCreate and again on each TalkToTimeline_onClick, so the database
	 * is what decides whether a click adds or removes.
	 */
	boolean onMyTimeline;
	static LinearLayout lytRoom;
	private static TextView txtHeaderTitle;
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;
	private static ImageButton imgLeft;
	private static ImageButton imgRight;
	private static RelativeLayout lytHeader;
	String theRoomName = "";
	String theFloor = "";
	private static TextView txtAddRemoveTimeline;
	/**
	 * 0 hides the Q&A button, 1 shows "Available for Q&A", and any other value leaves the button
	 * visible but shows the "Not available" text.
	 */
	int available_q_a;
	/**
	 * Set only in onCreate, and only when available_as_emat is true and start_time parses. It is
	 * true once the start time is at or before now, and it stays false for future talks or on a
	 * parse failure.
	 */
	boolean availableToOrder;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentation);
		_appPrefs = new AppPreferences(getApplicationContext());
		// Opened under the "user-login" name, so it sees the cookie and credentials stored by the
		// login flow.
		_appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "PLACEHOLDER_SECURE_PREFS_KEY", true);
		Intent intent = getIntent();// receives info from other activity
		// getExtras() must return a bundle. A missing int or boolean reads as 0 or false, and a
		// missing string reads as null.
		talk_id = intent.getExtras().getInt("talk_id");
		session_id = intent.getExtras().getInt("session_id");
		session_name = intent.getExtras().getString("session_name");
		session_link = intent.getExtras().getString("session_link");
		title = intent.getExtras().getString("title");
		speaker_id = intent.getExtras().getInt("speaker_id");
		start_time = intent.getExtras().getString("start_time");
		end_time = intent.getExtras().getString("end_time");
		available_as_emat = intent.getExtras().getBoolean("available_as_emat");
		available_as_ndt = intent.getExtras().getBoolean("available_as_ndt");
		shire_interest = intent.getExtras().getBoolean("shire_interest");
		sponsor_banner_url = intent.getExtras().getString("sponsor_banner_url");
		from = intent.getExtras().getString("from");
		talk_from = intent.getExtras().getString("talk_from");
		category_id = intent.getExtras().getInt("category_id");
		type = intent.getExtras().getString("type");
		room_id = intent.getExtras().getInt("room_id");
		available_q_a = intent.getExtras().getInt("available_q_a");
		
		// from, and talk_from in the back handler, must be present in the intent, because a null
		// here makes equals throw before the screen is built.
		if (from.equals("search"))
		{
			_appPrefs.setSearchPresentation(true);
		}		

		TextView txtSpeakerName = (TextView) findViewById(R.id.txtSpeakerName);
		TextView txtTalkName = (TextView) findViewById(R.id.txtTalkName);
		TextView txtSessionName = (TextView) findViewById(R.id.txtSessionName);
		TextView txtSessionDetailsDate = (TextView) findViewById(R.id.txtSessionDetailsDate);
		TextView txtSessionDetailsTimeFrom = (TextView) findViewById(R.id.txtSessionDetailsTimeFrom);
		TextView txtSessionDetailsTimeTo = (TextView) findViewById(R.id.txtSessionDetailsTimeTo);
		TextView txtRoomName = (TextView) findViewById(R.id.txtRoomName);
		TextView txtSessionNumber = (TextView) findViewById(R.id.txtSessionNumber);
		
		lytRoom = (LinearLayout)findViewById(R.id.lytRoom);
		txtAddRemoveTimeline = (TextView)findViewById(R.id.txtAddRemoveTimeline);

		btnAvailability = (CardImageView)findViewById(R.id.btnAvailability);
		btnQandA = (ImageButton)findViewById(R.id.btnQandA);
		
		// Hiding the button only affects the layout; its touch listener is still attached below.
		if (available_q_a == 0)
			btnQandA.setVisibility(View.GONE);	
		
		ToggleButton chkToTimeline = (ToggleButton)findViewById(R.id.chkToTimeline);
		Button imgCategory = (Button)findViewById(R.id.imgCatColor);

		//inflating header.xml to the header place holder
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// Passing true attaches the header to lytHeader at once, which lets the findViewById calls
		// that follow find btnLeft, btnRight and the title.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Presentation info");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN consumes the gesture, so this view goes on to
				// receive the ACTION_UP that triggers navigation.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP)
				{
					// The checks below are separate ifs, not else-ifs, so every condition that
					// matches starts its own activity.
					if (talk_from.equals("session")){
						Intent pv = new Intent(getApplicationContext(), ActivitySession.class);
						pv.putExtra("session_id", session_id);
						pv.putExtra("name", session_name);
						pv.putExtra("category_id", category_id);
						pv.putExtra("start_time", start_time);
						pv.putExtra("end_time", end_time);
						pv.putExtra("type", type);
						pv.putExtra("from", from);
						pv.putExtra("link", session_link);
						// These putExtra calls overwrite the "from" set above, e.g. type "oral"
						// makes ActivitySession receive "scientific" instead of the incoming from
						// value.
						if(type.equals("poster")){
							pv.putExtra("from", "poster");
						}
						if(type.equals("oral")){
							pv.putExtra("from", "scientific");
						}
						pv.putExtra("room_id", room_id);
						pv.putExtra("available_q_a", available_q_a);
						startActivity(pv);
					}
					// Same target as the session case, but the incoming from value is passed
					// through without any rewriting by type.
					if (from.equals("filter_session")){
						Intent pv = new Intent(getApplicationContext(), ActivitySession.class);
						pv.putExtra("session_id", session_id);
						pv.putExtra("name", session_name);
						pv.putExtra("category_id", category_id);
						pv.putExtra("start_time", start_time);
						pv.putExtra("end_time", end_time);
						pv.putExtra("type", type);
						pv.putExtra("link", session_link);
						pv.putExtra("from", from);
						pv.putExtra("room_id", room_id);
						pv.putExtra("available_q_a", available_q_a);
						startActivity(pv);
					}
					// The search results screen is reopened with no extras, since this branch
					// needs none of the talk's values.
					if (from.equals("search"))
					{
						Intent pv = new Intent(getApplicationContext(), ActivitySearchResults.class);
						startActivity(pv);
					}
					if (talk_from.equals("my_timeline")){
						Intent pv = new Intent(getApplicationContext(), ActivityMyTimeline.class);
						startActivity(pv);
					}
					if(talk_from.equals("speaker_information")){
						Intent pv = new Intent(getApplicationContext(), ActivitySpeakerInformation.class);
						pv.putExtra("speaker_id", speaker_id);
						pv.putExtra("from", "talk");
						startActivity(pv);
					}
					// The normal background is restored after the navigation intent has been sent.
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				else {
					return false;
				}
				return true;
			}
		});
		// Uses the same press and release pattern as the back button, but always goes to
		// ActivityHome.
		btnRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP)
				{
					Intent pv = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(pv);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				else {
					return false;
				}
				return true;
			}
		});
		
		btnQandA.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnQandA.setBackgroundResource(R.drawable.qa_library_pressed);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					btnQandA.setBackgroundResource(R.drawable.qa_library);
					
					// Only the exact value 1 counts as available; every other value shows the "Not
					// available" text.
					String qaAvailable = "Not available for Q&A";
					if (available_q_a == 1)
						qaAvailable = "Available for Q&A";
					Message(ActivityPresentation.this, qaAvailable);
				}
				else {
					return false;
				}
				return true;
			}
		});		

		try					
		{
			Log.d("EDTA", "Speaker id: "+String.valueOf(speaker_id));
			DatabaseHelper DBHelper = new DatabaseHelper(this);
			// An empty result leaves speakerFullName null, and that value is then passed to the
			// speaker TextView.
			ArrayList<Speakers> Speaker = DBHelper.getThatSpeaker(speaker_id);
			if (!Speaker.isEmpty())
			{
				speakerFullName = Speaker.get(0).getName() + " " + Speaker.get(0).getLast_name();
			}
			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
			ArrayList<Venues> Venue = DBHelper2.getARoom(room_id);
			// Venue.get(0) throws if the room is not found; the catch then leaves the room name
			// and floor empty.
			theRoomName = Venue.get(0).getName();
			theFloor = Venue.get(0).getFloor();
			// The database can hand back the text "null" for a missing floor, which is turned into
			// "0" before it is stored in preferences.
			if (theFloor.equals("null")){
				theFloor = "0";
			}
			// The floor is saved in AppPreferences rather than passed in the maps intent, so
			// Room_onClick starts ActivityTheMaps with no extras.
			_appPrefs.setCurrentFloor(theFloor);
			DBHelper.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		//determine if the talk is on user timeline
		try
		{
			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
			// If this lookup throws, the toggle and label keep their layout defaults.
			onMyTimeline = DBHelper2.isItOnTimeline(talk_id);

			if(onMyTimeline == true)
			{
				chkToTimeline.setChecked(true);
				txtAddRemoveTimeline.setText("Remove from timeline");
			}
			else 
			{
				chkToTimeline.setChecked(false);
				txtAddRemoveTimeline.setText("Add to timeline");
			}
			DBHelper2.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		txtSpeakerName.setText(speakerFullName);
		txtTalkName.setText(title);
		txtSessionName.setText(session_name);
		txtSessionNumber.setText(session_link);
		txtRoomName.setText(theRoomName);
		// The order button's state comes from comparing start_time with the current time, both in
		// the "yyyy-MM-dd HH:mm:ss" format.
		if (available_as_emat)
		{
			SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timeNow = Utilities.getCurrentTimeStamp();
			try
			{
				Date timeStart = toFullDate.parse(start_time);
				Date timedNow = toFullDate.parse(timeNow);
				// The two tests together mean "strictly after now". For example, a 10:00:00 start
				// against a 09:30:00 now on the same day gives compareTo > 0, so the talk counts
				// as future and cannot be ordered. At exactly 10:00:00 compareTo is 0, so the else
				// branch runs and it can be ordered.
				if(timeStart.compareTo(timedNow) >= 0 && timeStart.compareTo(timedNow) != 0)
				{
					if (timeStart.compareTo(timedNow) > 0)
					{
						btnAvailability.setBackgroundResource(R.drawable.button_ematerials_available);
						availableToOrder = false;
					}
				}
				else
				{
					// Talks that have started or are starting now show the order graphic and
					// enable ordering.
					btnAvailability.setBackgroundResource(R.drawable.button_ematerials_order);
					availableToOrder = true;
				}
			}
			catch (ParseException e)
			{
				// On a parse failure the background is not set here and availableToOrder stays
				// false.
				e.printStackTrace();
			}
		}
		// Applied after the e-material branch, so when both flags are true the NDT background
		// replaces whichever e-material graphic was set.
		if (available_as_ndt)
		{
			btnAvailability.setBackgroundResource(R.drawable.button_available_ndt);
		}
		if (!available_as_emat && !available_as_ndt)
		{
			btnAvailability.setBackgroundResource(R.drawable.button_not_available);
		}
		try
		{
			// Only the display is reformatted here. For example, a start time ending in "14:05:00"
			// is shown as "14:05".
			SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date timeStart = toFullDate.parse(start_time);
			Date timeEnd = toFullDate.parse(end_time);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String shortTimeStart = sdf.format(timeStart);
			String shortTimeEnd = sdf.format(timeEnd);				
			txtSessionDetailsTimeFrom.setText(shortTimeStart);
			txtSessionDetailsTimeTo.setText(shortTimeEnd);
			// The date pattern includes a trailing dot, so the date text always ends with ".".
			SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.yyyy.");
			String shortDateSession = sdd.format(timeStart);
			txtSessionDetailsDate.setText(shortDateSession);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Log.d("EDTA", "Available as e-mat: "+String.valueOf(available_as_emat)+",\nAvailable as NDT-E: "+
									String.valueOf(available_as_ndt));
		// Unregistered users get no availability listener at all, only the message in the else
		// branch.
		if (_appPrefs.isUserReg())
		{
			btnAvailability.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if (available_as_emat)
						{
							// The pressed graphic matches the state chosen in onCreate, order or
							// future-available.
							btnAvailability.setBackgroundResource((availableToOrder ? 
									R.drawable.button_ematerials_order_pressed : 
										R.drawable.button_ematerials_available_pressed));
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (available_as_emat)
						{
							if (availableToOrder)
							{
								// A talk found in either local orders or the library counts as
								// already ordered, so the confirm dialog is not shown for it.
								DatabaseHelper db = new DatabaseHelper(ActivityPresentation.this);
								boolean alreadyOrdered = db.isItInOrders(talk_id);
								db.close();
								DatabaseHelper db_dbh = new DatabaseHelper(ActivityPresentation.this);
								boolean alreadyInLibrary = db_dbh.isItInLibrary(talk_id);
								if (alreadyOrdered || alreadyInLibrary){
									Utilities.Message(ActivityPresentation.this, "You have already ordered this presentation.");
								}
								else {
									// With twoButtons true, button 1 ("Cancel") only closes the
									// dialog, and button 2 ("OK") starts the order flow.
									areYouSureMessage(ActivityPresentation.this, "Are you sure that you want to order this presentation?", true, "Cancel", "OK");
								}
								// The background goes back to the order graphic whatever the
								// outcome, because the pressed state was set on ACTION_DOWN.
								btnAvailability.setBackgroundResource(R.drawable.button_ematerials_order);
							}
							else {
								Utilities.showMessage(ActivityPresentation.this, "This presentation is scheduled "+
										"for a future time. As a delegate you can only order presentations that have already started.", false, "Close", "");
								btnAvailability.setBackgroundResource(R.drawable.button_ematerials_available);
							}
						}
					}
					else {
						return false;
					}
					return true;
				}
			});	
		}
		else {
			// Shown once while onCreate runs, every time the screen opens for an unregistered
			// user.
			Utilities.Message(this, "You need to be registered to be able to order materials.");
		}
	}
	
	/**
	 * Toggles timeline membership based on a fresh database read, not the ToggleButton's state.
	 * Only the label text is updated here.
	 */
	public void TalkToTimeline_onClick(View v)
	{
		try
		{
			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
			onMyTimeline = DBHelper2.isItOnTimeline(talk_id);

			DatabaseHelper Database = new DatabaseHelper(this);

			if (onMyTimeline == false)
			{
				Log.d("EDTA", "Added Talk to My Timeline");
				// start_time is stored with the talk id, so the timeline entry keeps the talk's
				// start time.
				Database.addToTimeline(talk_id, start_time);
				txtAddRemoveTimeline.setText("Remove from timeline");
			}
			else
			{
				Log.d("EDTA", "Removed Talk from My Timeline");
				Database.deleteFromMyTimeline(talk_id);
				txtAddRemoveTimeline.setText("Add to timeline");
			}
			DBHelper2.close();
			Database.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens the maps screen with no extras; the floor it may need was saved in AppPreferences
	 * during onCreate.
	 */
	public void Room_onClick(View v)
	{
		Intent pva = new Intent(getApplicationContext(), ActivityTheMaps.class);
		startActivity(pva);
	}
	/**
	 * Builds the custom confirm dialog. In this class it is only used for ordering, so its second
	 * button always leads to OrderMessage, whatever labels are passed in.
	 */
	public void areYouSureMessage(Context context, String message, boolean twoButtons, String button1Txt, String button2Txt)
	{
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.popup_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
		final LinearLayout lytVerticalGrayLine = (LinearLayout)dialog.findViewById(R.id.lytVerticalGrayLine);
		text.setText(message);
		btn1.setText(button1Txt);
		btn2.setText(button2Txt);
		// In single-button mode both the second button and the grey divider are hidden, so the
		// first button fills the row.
		if (!twoButtons)
		{
			lytVerticalGrayLine.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}
		
			// Button 1 highlights on press and closes the dialog on release without taking any
			// other action.
			btn1.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
				    if(event.getAction() == MotionEvent.ACTION_DOWN)
				    {
				           btn1.setBackgroundColor(Color.parseColor("#71267e"));
				           btn1.setTextColor(Color.WHITE);
				    }
				    else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				    {
				    	// ACTION_CANCEL (e.g. the finger slides away) restores the normal colours.
				    	// Returning false here means no dismiss happens.
				    	btn1.setBackgroundColor(Color.WHITE);
				    	btn1.setTextColor(Color.BLACK);
				    	return false;
				    }
				    else if(event.getAction() == MotionEvent.ACTION_UP)
				    {
				    	// The highlight colours are not reset, because the dialog is gone after
				    	// this call.
				    	dialog.dismiss();
					}
				    else
				    {
				    	return false;
				    }
					return true;
				}
			});
			
			btn2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
				    if(event.getAction() == MotionEvent.ACTION_DOWN)
				    {
				           btn2.setBackgroundColor(Color.parseColor("#71267e"));
				           btn2.setTextColor(Color.WHITE);
				    }
				    else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				    {
				    	btn2.setBackgroundColor(Color.WHITE);
				    	btn2.setTextColor(Color.BLACK);
				    	return false;
				    }
				    else if(event.getAction() == MotionEvent.ACTION_UP)
				    {
				    	// The basket notice is shown before this dialog is dismissed. The network
				    	// work only starts when that notice is closed.
				    	OrderMessage(ActivityPresentation.this, "Add to my basket.\n\n" + title +
				    			"\n\nTo proceed with this order, go to \n\"Confirm my orders\".");
				    	dialog.dismiss();
					}
				    else
				    {
				    	return false;
				    }
					return true;
				}
			});		
		dialog.show();
	}
	/**
	 * A plain one-button alert; closing it only dismisses it.
	 */
	public void Message(Context context, String message)
	{
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(message);
		Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		dialog.show();
	}
	/**
	 * Looks the same as Message, but its close button starts CheckTheSessionGet, so the order
	 * request is sent only after the user acknowledges the notice.
	 */
	public void OrderMessage(Context context, String message)
	{
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(message);
		Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "whatever" argument is ignored, because doInBackground builds its own URL.
				new CheckTheSessionGet().execute("whatever");
				dialog.dismiss();
			}
		});	
		dialog.show();
	}
	//<------------------------------------------------------------------------------------------------->
	//Submitting the order for this presentation
	class RequestOrderPost extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... uri)
		{
			// Posts the order to the profile orders endpoint and returns the response body, or
			// null on any failure.
			String uriTemp = Utilities.addressMain+"profile/orders";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uriTemp);
			String responseString = null;
			if(Utilities.debug) { Log.d("EDTA", uriTemp); }
			try
			{
				// The body comes from json() instead of the uri argument. For example, with
				// talk_id 42 the body is {"presentationIds":["42"]}.
				httppost.setEntity(new StringEntity(json()));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");				
				// The stored cookie authenticates the request; CheckTheSessionGet and
				// RequestUserLoginPost run first so that it is current.
				String myCookie = _appPrefsSecure.getString("myCookie");
				httppost.setHeader("Cookie", myCookie);
				HttpResponse response = httpclient.execute(httppost);
				// Called on every response before the status is checked, for success and error
				// replies alike.
				Utilities.StoreRestoreTheSession(response);
				StatusLine statusLine = response.getStatusLine();
				if (Utilities.debug) { Log.d("EDTA", "Get the HTTP status "+statusLine.getStatusCode()); } 
				// Both 200 and 201 count as success and return the body; every other status is
				// turned into an exception.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if(Utilities.debug) { Log.d("EDTA", "HTTP status SC_OK"); }
				}

				else if(statusLine.getStatusCode() == HttpStatus.SC_CREATED)
				{	
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					if(Utilities.debug) { Log.d("EDTA", "HTTP status :" + responseString); }
				}
				else
				{
					// Error bodies are read only so they can be logged, and are then discarded.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					if(Utilities.debug) { Log.d("EDTA", "HTTP status :" + out.toString()); }
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch (Exception e)
			{
				if(Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request!" +Arrays.toString(e.getStackTrace()));}
			}
			// Null here means a network error or a status other than 200 or 201, which
			// onPostExecute reports to the user.
			return responseString;
		}
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			try
			{
				// The talk is added to local orders only after the server accepts it, which makes
				// isItInOrders report it as ordered from then on.
				if (response!=null)
				{
					if (Utilities.debug) { Log.d("EDTA", response); }
					DatabaseHelper db = new DatabaseHelper(ActivityPresentation.this);
					db.addToOrders(talk_id);
					db.close();
					Utilities.dismissProgressDialog();
				}
				else 
				{	
					Message(ActivityPresentation.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
				}

			}
			catch(Exception e)
			{
				if (Utilities.debug) { Log.d("EDTA", ""+e.getMessage()); }
			}
		}		
	}
	String json()
	{
		// The id is written as a quoted string inside a one-element array, e.g. 7 becomes ["7"].
		String json = "{"+"\"presentationIds\":"+"[\""+talk_id+"\"]}";
		return json;
	}
	//<------------------------------------------------------------------------------------------------->
	//User login
	class RequestUserLoginPost extends AsyncTask<String, String, String> 
	{		
		@Override
		protected String doInBackground(String... uri)
		{
			// Logs in again with the stored credentials when the profile check returns 401, and on
			// success goes on to the order request.
			String uriTemp = Utilities.addressMain+"login";
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			try
			{
				HttpPost httppost = new HttpPost(uriTemp);
				
				String username = _appPrefsSecure.getString("username");
				String password = _appPrefsSecure.getString("password");				
				// Gson turns this map into the JSON body, so the three fields arrive as a flat
				// object with the keys eventSlug, password and email.
				Map<String, String> data = new HashMap<String, String>();
	            data.put("eventSlug", Utilities.eventSlug);
	            data.put("password", password);
	            data.put("email", username);
	            
	            Gson gson = new GsonBuilder().create();                  
	            String json = gson.toJson(data, Map.class);
				
				// UTF-8 is set explicitly so that non-ASCII characters in credentials are sent
				// correctly.
				httppost.setEntity(new StringEntity(json, "UTF-8"));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");				
				HttpResponse response = httpclient.execute(httppost);
				Utilities.StoreRestoreTheSession(response);
				StatusLine statusLine = response.getStatusLine();
				if (Utilities.debug) { Log.d("EDTA", "Get the HTTP status "+statusLine.getStatusCode()); } 
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if(Utilities.debug) { Log.d("EDTA", "HTTP status SC_OK"); }
				}
				else
				{
					// Any status other than 200 counts as a failed login.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch (Exception e)
			{
				if(Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request! " + e ); }
				// doInBackground runs off the UI thread, so the dialog is posted through
				// runOnUiThread. The result stays null and the order is not attempted.
				new Thread()
				{ 
					@Override
					public void run()
					{ 
						runOnUiThread(new Runnable()
						{
							@Override 
							public void run()
							{
								Message(ActivityPresentation.this, "Something went wrong, please visit Digital services area.");
							} 
						});
					}
				}.start();	
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String response) 
		{
			super.onPostExecute(response);
			try
			{
				if (response!=null)
				{
					if (Utilities.debug) { Log.d("EDTA", "Logged back in."); }
					// The order is sent only after a successful login, with the talk's JSON body;
					// RequestOrderPost ignores the argument and builds the body again itself.
					new RequestOrderPost().execute(json());
				}
			}
			catch(Exception e)
			{
				if (Utilities.debug) { Log.d("EDTA", ""+e.getMessage()); }
			}
		}		
	}
	
	//<------------------------------------------------------------------------------------------------->
	//Checking the user session, logging in again when it has expired
	public class CheckTheSessionGet extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri)
		{
			// The first step of the order chain: a GET on the profile for the event slug decides
			// whether the session is still valid.
			String uriTemp = Utilities.addressMain+"profile?eventSlug="+Utilities.eventSlug;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget=new HttpGet(uriTemp);

			HttpResponse response;
			String responseString = null;
			try
			{
				response = httpclient.execute(httpget);
				Utilities.StoreRestoreTheSession(response);
				StatusLine statusLine = response.getStatusLine();
				// 200 returns the body so onPostExecute can send the order. 401 starts the login
				// task and leaves the result null, so the order waits for the login. Any other
				// status becomes an exception.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				}
				else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					//Login again
					new RequestUserLoginPost().execute("whatever");
				}
				else
				{
					// The connection content is closed before throwing, so the catch below shows
					// the generic error dialog.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch (Exception e)
			{
				if(Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request!"); }
				// Errors are reported on the UI thread because this code runs in the background.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Message(ActivityPresentation.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
					}
				});
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			try
			{
				// A null result covers both the 401 case, where the login task continues the
				// chain, and errors already reported, so nothing else happens here.
				if (response!=null)
				{
					if (Utilities.debug) { Log.d("EDTA", response); }
					new RequestOrderPost().execute(json());
				}
			}
			catch(Exception e)
			{
				if (Utilities.debug) { Log.d("EDTA", ""+e.getMessage()); }
			}
		}		
	}
}
