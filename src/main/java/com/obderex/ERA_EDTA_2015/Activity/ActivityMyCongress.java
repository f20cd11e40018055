/*
 * Runs the signed-in user's "My congress" screen. It wires a header with back and home buttons, a
 * set of rows that open other screens, an opt-in checkbox image and two e-point counters. When a
 * network is available, onCreate shows a progress dialog and starts RequestUserLoginPost, which
 * posts the stored credentials. Only on a 200 reply does the login task start the properties,
 * attended-sessions and ePoints GET tasks. Each of those sends the "myCookie" value from the
 * secure preferences and hands every reply to Utilities.StoreRestoreTheSession. A 401 on the
 * ePoints request restarts the whole login chain one time only, guarded by ePointsReloginTried.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyCongress extends Activity {
	
	/**
	 * Instance preferences object. The properties task writes the member and registration flags
	 * through it, while the e-point values and the opt-in flag go through static AppPreferences
	 * calls.
	 */
	AppPreferences _appPrefs;
	/**
	 * Secure store the request tasks read from: "username" and "password" for the login, and
	 * "myCookie" for every GET.
	 */
	SecurePreferences _appPrefsSecure;
	/**
	 * Raw strings from the last ePoints reply. Each is also saved to AppPreferences before the
	 * matching counter is redrawn.
	 */
	static String availableEPoints;
	static String usedEPoints;
	/**
	 * Static, so RequestePointsStatsGet.onPostExecute can set the counters. A later onCreate
	 * overwrites them with the newest screen's views.
	 */
	static TextView noAvailableEPoints;
	static TextView noUsedEPoints;
	ImageButton chkShireInfo;
	/**
	 * Starts false and is set to true only by the ePoints task on its background thread, so each
	 * activity instance tries a 401 relogin at most once.
	 */
	volatile boolean ePointsReloginTried;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or the lookups return null.
		setContentView(R.layout.my_congress);
		
		_appPrefs = new AppPreferences(getApplicationContext());
	    // Opens the secure preferences named "user-login". The login and GET tasks read their
	    // credentials and cookie from here.
	    _appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFS_KEY_PLACEHOLDER", true);
	    
	    noAvailableEPoints = (TextView)findViewById(R.id.noAvailableEPoints);
	    noUsedEPoints = (TextView)findViewById(R.id.noUsedEPoints);
	    
	    btnMyAccount = (LinearLayout)findViewById(R.id.btnMyAccount);
	    btnMyAttendedSessions = (LinearLayout)findViewById(R.id.btnMyAttendedSessions);
	    btnMyMaterials = (LinearLayout)findViewById(R.id.btnMyMaterials);
	    btnMyRatings = (LinearLayout)findViewById(R.id.btnMyRatings);
	    btnAskedQuestions = (LinearLayout)findViewById(R.id.btnAskedQuestions);
	    btnFollowedSpeakers = (LinearLayout)findViewById(R.id.btnFollowedSpeakers);
	    chkShireInfo = (ImageButton)findViewById(R.id.chkShireInfo);
	    
	    LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
	    // The header layout is attached into lytHeader, so btnLeft, btnRight and txtHeaderTitle
	    // can only be looked up after this inflate.
	    inflater.inflate(R.layout.header, lytHeader, true);
	    
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("My congress");
		
		// Same pattern for every row below. ACTION_DOWN shows the pressed look and returns true,
		// which makes the view receive the later ACTION_UP. ACTION_UP starts the target screen and
		// restores the normal look. Any other action, such as a move, returns false.
		btnLeft.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					// Both header buttons open ActivityHome; they differ only in their drawables.
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class); 
					startActivity(intent);
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}

				return handledHere;
			}
		});
		
		btnRight.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class); 
					startActivity(intent);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				}

				return handledHere;
			}
		});
		
		// Menu rows turn grey (#ffe8e8e8) while pressed and white after release.
		btnMyAccount.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnMyAccount.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityMyAccount.class); 
					startActivity(intent);
					btnMyAccount.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		btnMyAttendedSessions.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnMyAttendedSessions.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityMyCongressAttendedSessions.class); 
					startActivity(intent);
					btnMyAttendedSessions.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		btnMyMaterials.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnMyMaterials.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class); 
					startActivity(intent);
					btnMyMaterials.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		btnMyRatings.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnMyRatings.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityMyCongressMyRatings.class); 
					startActivity(intent);
					btnMyRatings.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		btnAskedQuestions.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnAskedQuestions.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					Intent intent = new Intent(getApplicationContext(), ActivityQandA.class);
					// The "from" extra tells ActivityQandA that it was opened from this screen,
					// with the value "my_congress".
					intent.putExtra("from", "my_congress");
					startActivity(intent);
					btnAskedQuestions.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		btnFollowedSpeakers.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean handledHere = false;

				final int action = ev.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					handledHere = true;
					btnFollowedSpeakers.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
				else if (action == MotionEvent.ACTION_UP) {
					handledHere = true;
					
					// This row opens no screen; releasing it only shows a message.
					Utilities.Message(ActivityMyCongress.this, "This feature will be available soon.");
					
					btnFollowedSpeakers.setBackgroundColor(Color.WHITE);
				}

				return handledHere;
			}
		});
		
		// The image is chosen once, from the opt-in flag as stored before the properties request
		// runs in this session.
		boolean b = AppPreferences.isUserShireOptIn();
		
		if (b)
			chkShireInfo.setImageResource(R.drawable.checkbox_full);
		else
			chkShireInfo.setImageResource(R.drawable.checkbox_empty);
		
        // The dialog is shown before the network check. Without a network no request starts, so
        // the dialog is dismissed right away.
        Utilities.showProgressDialog(this);
		
        // The login chain starts only from here and from an ePoints 401.
        final boolean ifwehaveinternet = Utilities.isNetworkAvailable(this);
		
		if (ifwehaveinternet) 
			new RequestUserLoginPost().execute(new String[]{"whatever"});
		else
			Utilities.dismissProgressDialog();
	}
	
	/**
	 * Fetches profile/orders with the stored cookie. Replies with 200 or 201 return their body.
	 * Any other status has its body read and logged before an IOException is thrown and caught.
	 */
	class RequestOrdersGet extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri) {
			
			String URL = Utilities.addressMain + "profile/orders";
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			
			try {
				HttpGet httpget = new HttpGet(URL);
				
				httpget.setHeader("Accept",       "application/json");
                httpget.setHeader("Content-type", "application/json");
                
                // The cookie is sent exactly as stored in the secure preferences.
                String myCookie = _appPrefsSecure.getString("myCookie");
                
                httpget.setHeader("Cookie",       myCookie);
                
                response = httpclient.execute(httpget);
                
                // Called before the status is checked, so it runs for every reply, errors
                // included.
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                
                Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    Log.d("EDTA", "HTTP status SC_OK");
                } 
                else if (statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
                	ByteArrayOutputStream out = new ByteArrayOutputStream();
                	response.getEntity().writeTo(out);
                	responseString = out.toString();
                    out.close();
                    if (Utilities.debug) Log.d("EDTA", "HTTP status :" + responseString);
                }
                else {
                    //Closes the connection.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // responseString is assigned before the throw. The catch therefore returns
                    // this error body instead of null, and onPostExecute tries to parse it.
                    responseString = out.toString();
                    if (Utilities.debug) Log.d("EDTA", "HTTP status :" + responseString);
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
				
			} catch (Exception e) {
				// Catches network failures and the status IOException alike. This log line is
				// written even when Utilities.debug is off.
				Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				if (response != null){
					
					if (Utilities.debug) Log.d("EDTA","orderItemsGet response: " + response);

					// A body that is not a JSON array throws JSONException here, which skips the
					// dismiss call below.
					JSONArray ordersArray = new JSONArray(response);
				}
				
				// Also reached when response is null, so a failed request still closes the dialog.
				Utilities.dismissProgressDialog();
				
			} catch (JSONException e) {
				if (Utilities.debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * Fetches the e-point totals for Utilities.eventSlug. A 200 body is returned and a first 401
	 * triggers one relogin. Every other outcome returns null, which leaves the counters unchanged.
	 */
	class RequestePointsStatsGet extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri) {
			
			String URL = Utilities.addressMain + "profile/ePoints?eventSlug=" + Utilities.eventSlug ;
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			
			try {
				HttpGet httpget = new HttpGet(URL);
				
				httpget.setHeader("Accept",       "application/json");
                httpget.setHeader("Content-type", "application/json");
                
                String myCookie = _appPrefsSecure.getString("myCookie");
                
                httpget.setHeader("Cookie",       myCookie);
                
                response = httpclient.execute(httpget);
                
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                	//try to login again, once
                	if (!ePointsReloginTried) {
                		// Set before the relogin is posted, so a second 401 in this activity falls
                		// through with a null result.
                		ePointsReloginTried = true;
                		// AsyncTask.execute must be called on the main thread, so the new login is
                		// posted there. A successful relogin starts all three follow-up tasks
                		// again, this one included.
                		runOnUiThread(new Runnable() {
                			public void run() {
                				new RequestUserLoginPost().execute(new String[]{"whatever"});
                			}
                		});
                	}
                }
                else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Statuses other than 200 and 401 end in the catch, so the method returns
                    // null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
				
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request! ePoints");
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				if (response!=null) {
					
					if (Utilities.debug) Log.d("EDTA", "pointsResponse: " + response);
					
					JSONObject pointsJSON = new JSONObject(response);
					
					// Each key is handled on its own, so a reply with only "used" updates only the
					// used counter. getString returns a number as its text, so {"available":5}
					// shows "5". The counter reads the value back from AppPreferences right after
					// storing it.
					if (pointsJSON.has("available")) {
						availableEPoints = pointsJSON.getString("available");
						AppPreferences.setUserEpointsAvailable(availableEPoints);
						
						noAvailableEPoints.setText(AppPreferences.getUserEpointsAvailable());
					}
					
					if (pointsJSON.has("used")) {
						usedEPoints = pointsJSON.getString("used");
						AppPreferences.setUserEpointsSpent(usedEPoints);
						
						noUsedEPoints.setText(AppPreferences.getUserEpointsSpent());
					}
				}
				
			} catch (JSONException e) {
				if (Utilities.debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * Fetches the attended sessions for the event. Only a 200 yields a body, which is turned into
	 * AttendedSessions objects and passed to the database helper.
	 */
	class RequestProfileSessionAttendanceGet extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri) {
			
			String URL = Utilities.addressMain + "profile/attendedSessions?eventSlug=" + Utilities.eventSlug;
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			
			try {
				HttpGet httpget = new HttpGet(URL);
				
				httpget.setHeader("Accept",       "application/json");
                httpget.setHeader("Content-type", "application/json");
                
                String myCookie = _appPrefsSecure.getString("myCookie");
                
                httpget.setHeader("Cookie",       myCookie);
                
                response = httpclient.execute(httpget);
                
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                
                // A 401 is handled like any other failure, so the response is null and
                // dismissProgressDialog still runs.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
				
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request!");
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				if (response!=null) {
					
					if (Utilities.debug) Log.d("EDTA", response);
					
					// Every array element adds one entry, even without a usable id. For example,
					// [{"sessionId":12},{"sessionId":null}] gives two entries, and only the first
					// has its id set, to 12.
					ArrayList<AttendedSessions> attendedSessionsList = new ArrayList<AttendedSessions>();
					
					JSONArray sessionsArray = new JSONArray(response);
					
					int sessionsArrayLenght = sessionsArray.length();
					
					for(int i=0; i<sessionsArrayLenght; i++) {
						JSONObject jsonSession = sessionsArray.getJSONObject(i);
						
						AttendedSessions attendedSession = new AttendedSessions();
						
						if (jsonSession.has("sessionId") && !jsonSession.isNull("sessionId"))
							attendedSession.setSession_id(jsonSession.getInt("sessionId"));
						
						attendedSessionsList.add(attendedSession);
					}
					
					// The whole list goes to reloadAttendedSessions in one call, and the helper is
					// closed afterwards.
					DatabaseHelper db = new DatabaseHelper(ActivityMyCongress.this);
					
					db.reloadAttendedSessions(attendedSessionsList);
					
					db.close();
				}
				
				// Among the three tasks the login starts, only this one dismisses the dialog. A
				// parse or database exception jumps past this call into the catch.
				Utilities.dismissProgressDialog();
				
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * Fetches the user's profile properties. Both 200 and 401 return their body, so a 401 body is
	 * parsed too. If it is not a JSON object, the catch just logs.
	 */
	class RequestProfilePropertiesGet extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri) {
			
			String URL = Utilities.addressMain + "profile/properties?eventSlug=" + Utilities.eventSlug;
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			
			try {
				HttpGet httpget = new HttpGet(URL);
				
				httpget.setHeader("Accept",       "application/json");
                httpget.setHeader("Content-type", "application/json");
                
                String myCookie = _appPrefsSecure.getString("myCookie");
                
                httpget.setHeader("Cookie",       myCookie);
                
                response = httpclient.execute(httpget);
                
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                
                if(statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
				
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request!");
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				if (response!=null) {
					
					if (Utilities.debug) Log.d("EDTA", response);
					
					JSONObject jsonResponse = new JSONObject(response);
					
					// get if the user has member property set
					if (jsonResponse.has("member") && jsonResponse.isNull("member"))
					{		
						_appPrefs.setIsERAEDTAMember(false);
					}
					else if (jsonResponse.has("member") && !jsonResponse.isNull("member"))
					{
						_appPrefs.setIsERAEDTAMember(true);
					}
					
					//get if the user has shire-nephrology property set
					if (jsonResponse.has("shire-nephrology")) {
						// getInt throws for a value that is not numeric, which skips all the
						// checks after it. For example, {"shire-nephrology":"x","shire-ke":1}
						// never reaches "shire-ke".
						if (jsonResponse.getInt("shire-nephrology") == 1) {
							_appPrefs.setUserRegisteredNephrology(true);
						}
					}
					
					//get if the user has shire-ke property set
					if (jsonResponse.has("shire-ke")) {
						if (jsonResponse.getInt("shire-ke") == 1) {
							_appPrefs.setUserRegisteredDKE(true);
						}
					}
					
					//get if the shire opt-in property
					if (jsonResponse.has("shire-opt-in")) {
						if (jsonResponse.getInt("shire-opt-in") == 1) {
							_appPrefs.setUserShireOptIn(true);
						}
					}
				}
				
			} catch (Exception e) {
				if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * Posts the stored e-mail and password with the event slug as JSON. On success it starts the
	 * three profile requests; on failure it shows a message and closes the dialog.
	 */
	class RequestUserLoginPost extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... uri) {
			
			String URL = Utilities.addressMain + "login";
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);
			HttpResponse response;
			String responseString = null;
			
			try {
				
				String username = _appPrefsSecure.getString("username");
				String password = _appPrefsSecure.getString("password");

				Map<String, String> components = new HashMap<String, String>();
				
				components.put("eventSlug", Utilities.eventSlug);
                components.put("password",  password);
                components.put("email",     username);
	
				// Gson turns the map into one JSON object with the keys eventSlug, password and
				// email; the key order depends on the HashMap.
				String data = new GsonBuilder().create().toJson(components,Map.class);
                
                // The body is encoded as UTF-8 and sent with JSON Accept and Content-type headers.
                httppost.setEntity(new StringEntity(data, "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                
                response = httpclient.execute(httppost);
                
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                
                Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                
                // Only a 200 counts as a login. The body itself is not examined beyond being
                // non-null in onPostExecute.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    if (Utilities.debug) Log.d("EDTA", "HTTP status SC_OK");
                } 
                else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
				
			} catch (Exception e) {
				// Any failure lands here: no network, a non-200 status (turned into an
				// IOException) or a missing credential. The method then returns null, so
				// onPostExecute starts no follow-up requests and dismisses the progress dialog.
				if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request! " + e);
				// doInBackground runs off the main thread, so the message is posted to the UI
				// thread through runOnUiThread.
				new Thread() {
			        public void run() {
			        	ActivityMyCongress.this.runOnUiThread(new Runnable() {
			                  public void run() {
			                	  Utilities.Message(ActivityMyCongress.this, "Something went wrong, please visit Digital services area.");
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
			
			try {
				if (response!=null) {
					if (Utilities.debug) Log.d("EDTA", "Logged back in.");
					
					//now get properties
					new RequestProfilePropertiesGet().execute(new String[]{"showme"});
					
					//get user's attendance
					new RequestProfileSessionAttendanceGet().execute(new String[]{"showme"});
					
					//get ePoints stats
					new RequestePointsStatsGet().execute(new String[]{"showme"});
					
				} else {
					// Failed-login path: no follow-up task will run to close the dialog, so it is
					// dismissed here.
					Utilities.dismissProgressDialog();
				}
				
			} catch (Exception e) {
				Log.d("EDTA", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * Static view references assigned in onCreate and read by the touch listeners. Each new
	 * instance replaces the previous instance's views.
	 */
	private static RelativeLayout lytHeader;
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;
	private static TextView txtHeaderTitle;
	private static LinearLayout btnMyAccount;
	private static LinearLayout btnMyAttendedSessions;
	private static LinearLayout btnMyMaterials;
	private static LinearLayout btnMyRatings;
	private static LinearLayout btnAskedQuestions;
	private static LinearLayout btnFollowedSpeakers;
}
