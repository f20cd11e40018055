/*
 * Shows the user's attended sessions in a grid, refreshed from the server when possible, so that
 * each one can be opened for rating. onCreate clears the locally stored rated-session records and
 * shows a progress dialog. If there is a network, it logs in again with the credentials kept in
 * secure preferences; if not, it fills the grid from the attended sessions already in the local
 * database. A successful login starts two GET tasks: one reloads attended sessions into the
 * database and redraws the grid, and the other reloads the ids of fully rated sessions. Tapping a
 * session stores its id and name in app preferences and opens the rating screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.MyCongressMyRatingsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyCongressMyRatings extends Activity
{
	/**
	 * Static, so it holds the instance made by the most recent onCreate. RateSession_OnClick
	 * writes the session to rate through it.
	 */
	static AppPreferences _appPrefs;
	/**
	 * Holds the username, password and myCookie entries that the background tasks read to log in
	 * and to authenticate their GET requests.
	 */
	SecurePreferences _appPrefsSecure;
	
	static int dayCurrent;
	static String dayCount;
	static int dayLast;
	static int daysNo;
	static ArrayList<String> days;
	
	private LinearLayout lytViewSessionsPage;
	
	private LinearLayout btnDayBack;
	private RelativeLayout btnDayNext;
	private TextView txtDayTitle;
	
	private static RelativeLayout lytRoomCatTitle;
	private static TextView txtRoomCatTitle;
	private static String coming_from;
	private static String the_id;
	
	private RelativeLayout lytHeader;
	
	private InputMethodManager imm;
	private EditText editSearch;
	
	int venue_id;
	
	private LinearLayout btnLeft;
	private static ImageButton imgLeft;
	private TextView txtHeaderTitle;
	private LinearLayout btnRight;
	private static ImageButton imgRight;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_attended_sessions);
		
		_appPrefs = new AppPreferences(this);
		_appPrefsSecure = new SecurePreferences(this, "user-login", "YOUR_SECURE_PREFS_KEY", true);
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
        //Grab the values from shared preferences
        coming_from = _appPrefs.getComingFrom();
        the_id = _appPrefs.getTheId();
        
        lytViewSessionsPage = (LinearLayout)findViewById(R.id.lytViewSessionsPage);
        
        txtDayTitle = (TextView)findViewById(R.id.txtDayTitle);
        btnDayBack = (LinearLayout)findViewById(R.id.btnDayBack);
        btnDayNext = (RelativeLayout)findViewById(R.id.btnDayNext);
        
        lytRoomCatTitle = (RelativeLayout)findViewById(R.id.lytRoomCatTitle);
        txtRoomCatTitle = (TextView)findViewById(R.id.txtRoomCatTitle);

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        
        //Inflate the title bar
        lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
        // attachToRoot is true, so the header's views join this activity's hierarchy. That is why
        // the findViewById calls below can find btnLeft, imgLeft, btnRight, imgRight and
        // txtHeaderTitle.
        inflater.inflate(R.layout.header, lytHeader, true);
        
        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        imgLeft = (ImageButton) findViewById(R.id.imgLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        imgRight = (ImageButton) findViewById(R.id.imgRight);
 
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("My ratings");
        
        // Returning true on ACTION_DOWN claims the gesture; without it the view would not receive
        // the ACTION_UP that performs the back action. The pressed image is shown while the finger
        // is down and restored on release.
        btnLeft.setOnTouchListener(new OnTouchListener() 
        {
        	@Override
  	        public boolean onTouch(View v, MotionEvent event)
  	        {
    	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
    	    	{
    	    		imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
    	    		return true;
    	    	}
    	    	else if (event.getAction() == MotionEvent.ACTION_UP) 
    	    	{    	    		
    	    		// Sends a synthetic back press, so the activity's normal back handling decides
    	    		// what happens.
    	    		dispatchBackKey();
    	    		imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
    	    		return true;
    	    	}
          	    
  	            return false;
  	        }
        });
    	
        btnRight.setOnTouchListener(new OnTouchListener() 
        {
        	@Override
  	        public boolean onTouch(View v, MotionEvent event)
  	        {
  	        	if (event.getAction() == MotionEvent.ACTION_DOWN) 
  	        	{
  	        		imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
  	        		return true;
  	        	}
  	        	else if (event.getAction() == MotionEvent.ACTION_UP) 
  	        	{
  	        		// Starts the home screen from the application context with no extra flags. The
  	        		// pressed image is reset after the start call.
  	        		Intent intHome = new Intent(ActivityMyCongressMyRatings.this.getApplicationContext(), ActivityHome.class);
  	                startActivity(intHome);
  	                
  	              imgRight.setBackgroundResource(R.drawable.edta_nav_home);
 	        		 return true;
  	        	}
  	        	
  	        	return false;
  	        }
         });    
        
        /* Clear Rated Sessions from Database */
        DatabaseHelper db0 = new DatabaseHelper(this);
        // Runs before the network check, so the rated-session records are cleared on both the
        // online and offline paths.
        db0.clearRatedSession();
        db0.close();
        
        // The progress dialog is dismissed in GetAttendedSessions, or when the login request
        // fails.
        Utilities.showProgressDialog(this);
        
        // The argument passed to execute is ignored by doInBackground. The offline branch skips
        // login and reads cached attended sessions, and GetAttendedSessions closes the dialog.
        boolean thereWasInternet = Utilities.isNetworkAvailable(this);
		if (thereWasInternet)
		{
			new RequestUserLoginPost().execute("whatever");
		}
		else
		{
			DatabaseHelper dbAS = new DatabaseHelper(this);
			ArrayList<AttendedSessions> as = dbAS.getAllAttendedSessions();
			GetAttendedSessions(as);
		}
	}
	
	/**
	 * Takes the View form used by android:onClick handlers. The clicked view's tag must be a
	 * Sessions object: any other tag type makes the cast throw, and a null tag fails at
	 * getSession_id.
	 */
	public void RateSession_OnClick(View v)
	{
		if (Utilities.debug) { Log.d(Utilities.TAG, "Order Attended Session Clicked"); }
		Sessions session = (Sessions)v.getTag();
		
		int ses_id = session.getSession_id();
		String ses_name = session.getName();
		
		// The id and name reach the rating screen only through these preferences, because the
		// intent below carries no extras.
		_appPrefs.setSessionToRate(ses_id);
		_appPrefs.setSessionNameToRate(ses_name);
		
		Intent intent = new Intent(getApplicationContext(), ActivityMyCongressMyRatingsRate.class);
		startActivity(intent);
	}
	
	/**
	 * Turns the attended-session records into full Sessions through the database helper and binds
	 * them to the grid. If the result is null or empty, the grid keeps its previous adapter, but
	 * the dialog is still dismissed. If anything throws, the stack trace is printed and the dialog
	 * stays open.
	 */
	public void GetAttendedSessions(ArrayList<AttendedSessions> as)
	{
		try 
		{
			DatabaseHelper db = new DatabaseHelper(this);
			ArrayList<Sessions> sessions = db.getSessionsAttended(as);
			
			if (sessions != null && sessions.size() > 0)
			{
				GridView grid = (GridView) findViewById(R.id.grdSessions);
				// Detaches the old adapter before the new one is attached, so the grid rebuilds
				// its items from the fresh list.
				grid.setAdapter(null);
				MyCongressMyRatingsAdapter adapter = new MyCongressMyRatingsAdapter(this, R.layout.list_item_rated_session, sessions);
				grid.setAdapter(adapter);			
				grid.invalidate();
			}

			db.close();
			Utilities.dismissProgressDialog();
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Sends a down event followed by an up event, because back handling completes on key release;
	 * an ACTION_DOWN alone would not finish the press.
	 */
	public void dispatchBackKey()
	{
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	/**
	 * Posts the stored credentials to the login endpoint. It returns the response body only on
	 * HTTP 200 and null on any failure. onPostExecute starts both GET tasks when the body is
	 * non-null and otherwise just closes the progress dialog.
	 */
	class RequestUserLoginPost extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... uri)
		{
			String mainURL = Utilities.addressMain + "login";
				
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mainURL);
			HttpResponse response;
			String responseString = null;     
		  
			try 
			{		
				/* Get the User Email Address and Password from SecurePreferences */
				String username = _appPrefsSecure.getString("username");
				String password = _appPrefsSecure.getString("password");
				
				/* Setup the JSON POST body */
				Map<String, String> data = new HashMap<String, String>();	
				data.put("eventSlug", Utilities.eventSlug);
				data.put("password", password);
				data.put("email", username);
					
				Gson gson = new GsonBuilder().create();
				// Serialises the map into a flat JSON object with eventSlug, password and email
				// keys. The key order follows HashMap iteration and is not fixed.
				String json = gson.toJson(data,Map.class);
				
				if (Utilities.debug) { Log.d("EDTA", "Sending login request"); }
				
				/* Store the JSON POST body in the HttpPost container */
				StringEntity se = new StringEntity(json, "UTF-8");
				httppost.setEntity(se);
				
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
			
				response = httpclient.execute(httppost);
				
				// Called before the status check, so it sees the response whatever the status code
				// is.
				Utilities.StoreRestoreTheSession(response);
				//Checking response     
				StatusLine statusLine = response.getStatusLine();
				Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
				
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					
					if (Utilities.debug) { Log.d("EDTA", "HTTP status SC_OK"); }
				} 
				else
				{
					//Closes the connection.
					response.getEntity().getContent().close();
					// Throwing sends non-200 replies into the same catch as network errors, which
					// leaves responseString null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch(Exception e) 
			{
				if (Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request! " + e); }
	    		
	    		// The catch runs on the AsyncTask worker thread, so the message is posted to the
	    		// UI thread. The extra Thread only performs that post.
	    		Thread thread = new Thread()
	    		{
					 public void run()
					 {
						 ActivityMyCongressMyRatings.this.runOnUiThread(new Runnable()
						 {					
							public void run()
							{
								Utilities.Message(ActivityMyCongressMyRatings.this, "Something went wrong, please visit Digital services area.");
							}
    					});
					}
				};
				
				thread.start();
			}
	
			// Null tells onPostExecute that login failed.
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			if (response != null)
			{
				try 
				{ 
					if (Utilities.debug) { Log.d("EDTA", "Logged back in."); }
					
					// Both requests are started here and neither waits for the other. Only the
					// attendance task refreshes the grid and closes the dialog.
					new RequestProfileSessionAttendanceGet().execute("showme");
					new RequestFullyRatedSessionsGet().execute("showme");
				} 
				catch (Exception e) { Log.d("EDTA", "" + e.getMessage()); }
			}
			else
			{
				Utilities.dismissProgressDialog();
			}
		}
	}

	/**
	 * Fetches the attended sessions for the event using the stored session cookie. It replaces the
	 * local attended-session table with the result and then redraws the grid from the database.
	 */
	class RequestProfileSessionAttendanceGet extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... uri)
		{
			String mainURL = Utilities.addressMain + "profile/attendedSessions?eventSlug=" + Utilities.eventSlug;
				
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;  
			  
			try 
			{					
				HttpGet httpget = new HttpGet(mainURL);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				String myCookie = _appPrefsSecure.getString("myCookie");
				// Authenticates the request with the cookie kept under myCookie in secure
				// preferences.
				httpget.setHeader("Cookie", myCookie);
				
				response = httpclient.execute(httpget);
				
				Utilities.StoreRestoreTheSession(response);
				//Checking response     
				StatusLine statusLine = response.getStatusLine();
				// A 401 body is also read and returned, so onPostExecute still tries to parse it
				// as a JSON array. If it is not an array, the parse fails and the catch closes the
				// dialog with a message; the grid is not refreshed.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} 
				else
				{
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch(Exception e) 
			{
				// Any exception, including the IOException thrown for statuses other than 200 and
				// 401, leaves responseString null, and onPostExecute then falls back to cached
				// data.
				if (Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request!"); }
			}
	
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			if (response != null)
			{
				try 
				{ 
					if (Utilities.debug) { Log.d("EDTA", response); }
					
					ArrayList<AttendedSessions> attendedSessions = new ArrayList<AttendedSessions>();
					// The body must be a JSON array of objects; a non-array or an element that is
					// not an object throws into the catch below. Elements with a missing or null
					// sessionId are still added, just without a session id set.
					JSONArray responseJSON = new JSONArray(response);
					
					AttendedSessions attendedSession;
					JSONObject sessionAttendedJSON;
					for(int i = 0, responseLength = responseJSON.length(); i < responseLength; i++)
					{
						sessionAttendedJSON = responseJSON.getJSONObject(i);
						attendedSession = new AttendedSessions();
						
						if (sessionAttendedJSON.has("sessionId") && !sessionAttendedJSON.isNull("sessionId"))
						{
							attendedSession.setSession_id(sessionAttendedJSON.getInt("sessionId"));	
						}
						
						attendedSessions.add(attendedSession);
					}
					
					DatabaseHelper db = new DatabaseHelper(ActivityMyCongressMyRatings.this);
					// Replaces the stored attended sessions and then reads them back, so the grid
					// shows exactly what the database now holds.
					db.reloadAttendedSessions(attendedSessions);
					db.close();
					
					DatabaseHelper attSess = new DatabaseHelper(ActivityMyCongressMyRatings.this);
					ArrayList<AttendedSessions> as = attSess.getAllAttendedSessions();
					GetAttendedSessions(as);
					
				} 
				catch (Exception e)
				{
					if (Utilities.debug) { Log.d("EDTA", "" + e.getMessage()); }
					Utilities.dismissProgressDialog();
					Utilities.Message(ActivityMyCongressMyRatings.this, "Something went wrong, please visit Digital services area.");
				}
			}
			else
			{
				// On failure the user is told, and the grid is built from whatever attended
				// sessions the database already has. That path also closes the progress dialog.
				Utilities.Message(ActivityMyCongressMyRatings.this, "Something went wrong, please visit Digital services area.");
				DatabaseHelper dbAS = new DatabaseHelper(ActivityMyCongressMyRatings.this);
				ArrayList<AttendedSessions> as = dbAS.getAllAttendedSessions();
				GetAttendedSessions(as);
			}
		}
	}
	
	/**
	 * Fetches the ids of fully rated sessions for the event and stores them through
	 * reloadFullyRatedSessions. Unlike the attendance task, it neither touches the grid nor closes
	 * the dialog, and failures are only logged.
	 */
	class RequestFullyRatedSessionsGet extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... uri)
		{
			String mainURL = Utilities.addressMain + "profile/fullyFeedbacked?eventSlug=" + Utilities.eventSlug;
				
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;  
			  
			try 
			{					
				HttpGet httpget = new HttpGet(mainURL);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				String myCookie = _appPrefsSecure.getString("myCookie");
				httpget.setHeader("Cookie", myCookie);
				
				response = httpclient.execute(httpget);
				
				Utilities.StoreRestoreTheSession(response);
				//Checking response     
				StatusLine statusLine = response.getStatusLine();
				// As in the attendance request, a 401 body is read and returned, so onPostExecute
				// tries to parse it.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} 
				else
				{
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch(Exception e) 
			{
				if (Utilities.debug) { Log.d("EDTA", "Couldn't make a successful request!"); }
			}
	
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			if (response != null)
			{
				try 
				{ 
					if (Utilities.debug) { Log.d("EDTA", response); }
					
					ArrayList<AttendedSessions> theSessions = new ArrayList<AttendedSessions>();

					// Take the content between the first '[' and ']' as a comma-separated list of ids
					String requiredArray = response.substring(response.indexOf("[") + 1 , response.indexOf("]"));
					ArrayList<String> fullyRatedSessionsIds = new ArrayList<String>(Arrays.asList(requiredArray.split("\\s*,\\s*"))); 
					
					for (String fullyRatedSessionsId : fullyRatedSessionsIds)
					{
						AttendedSessions fullyRatedSession = new AttendedSessions();
						// Any entry that is not a plain integer throws NumberFormatException, so
						// one bad id stops the whole list from being stored.
						fullyRatedSession.setSession_id(Integer.parseInt(fullyRatedSessionsId));
						theSessions.add(fullyRatedSession);
					}
					
					DatabaseHelper db = new DatabaseHelper(ActivityMyCongressMyRatings.this);
					// Replaces the stored fully rated sessions with the parsed ids; this runs only
					// if every id parsed.
					db.reloadFullyRatedSessions(theSessions);
					db.close();
				} 
				catch (Exception e) { if (Utilities.debug) { Log.d("EDTA", "" + e.getMessage()); } }
			}
		}
	}
}
