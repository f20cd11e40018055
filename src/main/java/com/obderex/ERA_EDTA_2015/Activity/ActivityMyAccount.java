/*
 * Shows the signed-in user's account screen, which holds the stored profile values, ERA-EDTA
 * membership, e-points counts and the Shire opt-in checkbox, along with header navigation, links
 * to the e-points and membership screens, and a logout confirmation. onCreate fills the views from
 * AppPreferences, shows a progress dialog and, when the network is up, starts RequestUserLoginPost
 * with the credentials kept in SecurePreferences. A successful login starts three GET tasks
 * (e-points, profile and profile properties). Each sends the stored session cookie and writes the
 * returned values into AppPreferences and the views. The e-points and profile tasks may each start
 * a new login on a 401, guarded by the shared reloginTried flag.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.User;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyAccount extends Activity {
	 /**
	  * Wraps the app's plain preferences; the code reads and writes some values through this
	  * instance and others through static AppPreferences methods.
	  */
	 AppPreferences 					_appPrefs;
	 /**
	  * Secure store opened as "user-login"; the background tasks read the login username and
	  * password and the session cookie under "myCookie" from it.
	  */
	 SecurePreferences				_appPrefsSecure;
	 	
	private TextView txtHeaderTitle;
	private RelativeLayout lytHeader;
	private LinearLayout 		btnLeft, btnRight;
	
	private String userName, userLastName, userCountry, userCountryId;
	private String userCity, userEmail, badgeNo;
	
	private EditText editRegName, editRegLastName, editRegCountry, editRegCity, txtRegEmail;
	
	ImageView chkShireInfo;
	TextView noAvailableEPoints, noUsedEPoints;
	LinearLayout lytEPointsCount;
	/**
	 * Last e-points counts parsed by RequestePointsStatsGet, kept as the raw strings from the
	 * JSON; being static, they are shared by every instance of this screen.
	 */
	static String availableEPoints, usedEPoints;
	private TextView txtBadgeNo, txtERAMember;
	private Button btnViewEpointsPage;
	private RelativeLayout btnLogOut;
	private TextView txtLogOut;
	private TextView txtGoToEraEdtaPage;
	private LinearLayout lytEmaterialsAreRegistered;
	/**
	 * Network state sampled in onCreate just before the login starts; being static, a later
	 * instance overwrites it.
	 */
	static boolean thereWasInternet;
	/**
	 * Set by CheckTheSessionGet or RequestePointsStatsGet when a 401 makes it start a re-login;
	 * once true, later 401s on this activity instance start no further login, as nothing here
	 * clears it. It is volatile because the tasks read and write it on their background threads.
	 */
	volatile boolean reloginTried;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);

		// A launcher MAIN intent arriving at an activity that is not the root of its task makes it
		// finish instead of stacking on the activities already in the task.
		if(!isTaskRoot())
		{
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
		    {
		        // finish() does not return early, so the remaining setup, including the login
		        // request below, still runs.
		        finish();
		    }
		}
        
    	_appPrefs =  new AppPreferences(getApplicationContext());
    	_appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "REPLACE_WITH_PREFS_KEY", true);
    	
		chkShireInfo = (ImageView) findViewById(R.id.chkShireInfo);
		btnLogOut = (RelativeLayout) findViewById(R.id.btnLogOut);
		txtLogOut = (TextView) findViewById(R.id.txtLogOut);
		txtGoToEraEdtaPage = (TextView) findViewById(R.id.txtGoToEraEdtaPage);
		lytEmaterialsAreRegistered = (LinearLayout) findViewById(R.id.lytEmaterialsAreRegistered);
		editRegName = (EditText) findViewById(R.id.txtRegName);
		editRegLastName = (EditText) findViewById(R.id.txtRegLastName);
		editRegCountry = (EditText) findViewById(R.id.txtRegCountry);
		editRegCity = (EditText) findViewById(R.id.txtRegCity);
		txtRegEmail = (EditText) findViewById(R.id.txtRegEmail);
		txtBadgeNo = (TextView) findViewById(R.id.txtBadgeNo);
		btnViewEpointsPage = (Button) findViewById(R.id.btnViewEpointsPage);
		txtERAMember = (TextView) findViewById(R.id.txtERAMember);
		noAvailableEPoints = (TextView) findViewById(R.id.noAvailableEPoints);
		noUsedEPoints = (TextView) findViewById(R.id.noUsedEPoints);
		lytEPointsCount = (LinearLayout) findViewById(R.id.lytEPointsCount);
		
		// Initialize the header up there, utilise the common header XML layout.
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // btnLeft, btnRight and txtHeaderTitle are looked up only after this call, once the header
        // layout is attached under lytHeader.
        inflater.inflate(R.layout.header, lytHeader, true);
        
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("My account");

		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isAction = false;
				
				// Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is
				// delivered here; the UP navigates without checking that the finger is still over
				// the button.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    isAction = true;
                }
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                	Intent i = new Intent(getApplicationContext(), ActivityMyCongress.class);
					startActivity(i);
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    isAction = true;
                }

				return isAction;
			}
		});
		
		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isAction = false;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    isAction = true;
                }
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Go to the home page.
                	Intent moveToActivity = new Intent(getApplicationContext(), ActivityHome.class);
        			startActivity(moveToActivity);
        			btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    isAction = true;
                }
				
				return isAction;
			}
		});
		
		// Stored profile values and the membership label are filled only when the network is up;
		// offline, this code leaves those fields unfilled.
		if(Utilities.isNetworkAvailable(this))
		{
			userName = _appPrefs.getUserName();
			userLastName = _appPrefs.getUserLastName();
			userCountry = _appPrefs.getCountryName();
			userCity = _appPrefs.getUserCity();
			userEmail = _appPrefs.getUserEmail();
			badgeNo = _appPrefs.getBadgeNo();
			// The country id is stored as an int and kept here as its decimal string, e.g. 42
			// becomes "42".
			userCountryId = Integer.toString(_appPrefs.getCountryId());
			
			if(_appPrefs.getUserEmail().equals(""))
				_appPrefs.saveUserEmail(userEmail);
			
			// Shows the stored flag as "Yes"/"No"; RequestProfilePropertiesGet later rewrites this
			// label in upper case after it updates the flag.
			if(_appPrefs.isERAEDTAMember() == true)
				txtERAMember.setText("Yes");
			else
				txtERAMember.setText("No");
			
			txtBadgeNo.setText(_appPrefs.getBadgeNo());
			editRegName.setText(userName);
			editRegLastName.setText(userLastName);
			editRegCountry.setText(userCountry);
			editRegCity.setText(userCity);
			txtRegEmail.setText(userEmail);
		}
		
		
		// The counts panel is hidden only when both stored values are exactly "0".
		if(AppPreferences.getUserEpointsAvailable().equals("0") 
				&& AppPreferences.getUserEpointsSpent().equals("0"))
		{
			lytEPointsCount.setVisibility(View.INVISIBLE);
			
		}
		else
		{
			// Example: available "12" and spent "0" show the panel with 12 and 0, taken straight
			// from the stored strings.
			lytEPointsCount.setVisibility(View.VISIBLE);
			noAvailableEPoints.setText(AppPreferences.getUserEpointsAvailable());
			noUsedEPoints.setText(AppPreferences.getUserEpointsSpent());
		}
		
		btnLogOut.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean isAction = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLogOut.setBackgroundColor(Color.WHITE);
					txtLogOut.setTextColor(Color.BLACK);
					isAction = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					txtLogOut.setTextColor(Color.WHITE);
					btnLogOut.setBackgroundColor(Color.parseColor("#0080c7"));
					// The dialog's first button is the one that logs out, so "Yes" goes there;
					// true asks for the second button, which only closes the dialog.
					showMessage(ActivityMyAccount.this, "Logging out will clear all your app data. Are you sure that you want to do that? ", true, "Yes", "No");
					isAction = true;
				}
				return isAction;
			}
			
			
		});
		
		
		
		btnViewEpointsPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean isAction = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnViewEpointsPage.setBackgroundColor(Color.parseColor("#F0F0F0"));
					btnViewEpointsPage.setTextColor(Color.BLACK);
					isAction = true;
				}

				// On ACTION_CANCEL, such as when a parent view takes over the gesture, the idle
				// colors are restored without opening the page.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// restore button image
					btnViewEpointsPage.setBackgroundColor(Color.parseColor("#0074c9"));
					btnViewEpointsPage.setTextColor(Color.WHITE);
					isAction = true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// restore button image and perform the intended action
					Intent intent = new Intent(getApplicationContext(), ActivityEmaterialsEarnEPoints.class);
					startActivity(intent);
					btnViewEpointsPage.setBackgroundColor(Color.parseColor("#0074c9"));
					btnViewEpointsPage.setTextColor(Color.WHITE);
					isAction = true;
				}
				return isAction;
			}
		});

		
		txtGoToEraEdtaPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isAction = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					txtGoToEraEdtaPage.setBackgroundColor(Color.parseColor("#F0F0F0"));

					isAction = true;
				}

				if (event.getAction() == MotionEvent.ACTION_CANCEL) {

					txtGoToEraEdtaPage.setBackgroundColor(Color.WHITE);
					isAction = true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// restore button image and perform the intended action
					Log.d("EDTA", "Going to ActivityEraEdtaMembership Activity.");
					Intent intent = new Intent(getApplicationContext(), ActivityEraEdtaMembership.class);
					startActivity(intent);
					txtGoToEraEdtaPage.setBackgroundColor(Color.WHITE);
					
					isAction = true;
				}
				
				return isAction;
			}
		});
		
		
		
		
		// The progress dialog is dismissed when CheckTheSessionGet ends (unless it starts a
		// re-login) or the login request fails, or at once when there is no network.
		Utilities.showProgressDialog(this);
		
		// Sampled again here. On the offline path the progress dialog shown just above must be
		// dismissed at once, because no task will run to close it.
		thereWasInternet = Utilities.isNetworkAvailable(this);
		
		if(thereWasInternet == true)
		{
			// Login runs first, so the GET tasks start only after it succeeds.
			new RequestUserLoginPost().execute("whatever");
		}
		else
		{
			Utilities.dismissProgressDialog();
		}
		
		// Change checkbox picture depending on the previously saved option.
		if(_appPrefs.isUserShireOptIn()== true) {
			chkShireInfo.setImageResource(R.drawable.checkbox_full);
		} else {
			chkShireInfo.setImageResource(R.drawable.checkbox_empty);
		}
	}
	  
    private ArrayList<User> user_data;
    
    /**
     * Builds and shows a message dialog with one or two buttons; the first button always runs the
     * logout steps whatever its label says, and the second only closes the dialog. With
     * oneOrTwoButtons false, the second button and the gray divider are removed, leaving only the
     * logout button.
     */
    public void showMessage(final Context context, final String message, boolean oneOrTwoButtons, final String buttonText1, final String buttonText2) {
		final Dialog d = new Dialog(context, R.style.dialog_style);
		d.setContentView(R.layout.popup_message);

		TextView txtMessage = (TextView) d.findViewById(R.id.txtMessage);
		final Button btnMessage1 = (Button) d.findViewById(R.id.btnMessage1);
		final Button btnMessage2 = (Button) d.findViewById(R.id.btnMessage2);
		LinearLayout lytVerticalGrayLine = (LinearLayout) d.findViewById(R.id.lytVerticalGrayLine);

		txtMessage.setText(message);
		btnMessage1.setText(buttonText1);
		btnMessage2.setText(buttonText2);
		
		if(oneOrTwoButtons == false)
		{
			lytVerticalGrayLine.setVisibility(View.GONE);
			btnMessage2.setVisibility(View.GONE);
		}

		btnMessage1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean isAction = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnMessage1.setBackgroundColor(Color.parseColor("#0076be"));
					btnMessage1.setTextColor(Color.WHITE);

					isAction = true;
				}

				// ACTION_CANCEL restores the idle colors but leaves isAction false.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {

					btnMessage1.setBackgroundColor(Color.WHITE);
					btnMessage1.setTextColor(Color.BLACK);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					Log.d("EDTA", "Logging out");
					// Order: show the progress dialog, clear stored preferences, drop the user
					// table and close its helper, then dismiss this dialog and start ActivityHome;
					// this screen itself is not finished here.
					Utilities.showProgressDialog(ActivityMyAccount.this);
					AppPreferences.clearUserPreferences();
					// Only the user table is dropped on logout.
					DatabaseHelper _databaseHelper = new DatabaseHelper(context);
					_databaseHelper.dropTableUser(); 
					_databaseHelper.close();
					d.dismiss();
					Intent i = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(i);
					
	                isAction = true;
				}
				
				return isAction;
				
			}

		});
		
		btnMessage2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean isAction = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnMessage2.setBackgroundColor(Color.parseColor("#0076be"));
					btnMessage2.setTextColor(Color.WHITE);

					isAction = true;
				}

				if (event.getAction() == MotionEvent.ACTION_CANCEL) {

					btnMessage2.setBackgroundColor(Color.WHITE);
					btnMessage2.setTextColor(Color.BLACK);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					// We've said NO, so we don't wanna log out, just let's close the dialog.
					Log.d("EDTA", "We said NO.");
					
					d.dismiss();
					
	                isAction = true;
				}
				
				return isAction;
			}
		});
		
		
		d.show();
		
	}
    
    
    /**
     * Fetches the profile properties for the event with the stored cookie and updates the
     * membership and Shire flags. Unlike the other GETs, it reads the body on a 401 as well as on
     * a 200, and it never starts a re-login.
     */
    public class RequestProfilePropertiesGet extends AsyncTask<String, String, String> {
    	
    	@Override
		protected String doInBackground(String... uri) {
			
			String responseString = null;
			String _address = Utilities.addressMain + "profile/properties?"
					+ "eventSlug="
					+ Utilities.eventSlug;
			
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpResponse response;
			try {
				final HttpGet httpget = new HttpGet(_address);
				
				// Set the headers
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				// Restore the session cookie saved upon login.
				String _cookie = _appPrefsSecure.getString("myCookie");
				
				httpget.setHeader("Cookie", _cookie);
				
				response = httpclient.execute(httpget);
				// The response goes to StoreRestoreTheSession before its status is checked, so
				// that call sees failed responses too.
				Utilities.StoreRestoreTheSession(response);
				
				final StatusLine statusLine = response.getStatusLine();
				// Any other status closes the body stream and throws; the catch swallows it, so
				// null is returned and onPostExecute does nothing.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK
						|| statusLine.getStatusCode() == 401) {
					
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					
				} else {
					// Closes the connection and throws an IOException.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (final Exception e) {

				if (Utilities.debug) {

					Log.d("EDTA", "Couldn't make a successful request!");
				}
				
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
			final JSONObject responseJSON;
				if (response != null) {
				
				try {
					if (Utilities.debug) {
						Log.d("EDTA", response);
					}
					responseJSON = new JSONObject(response);
					
					// Check whether the user is an ERA-EDTA member...
					if(responseJSON.has("member") && responseJSON.isNull("member"))
					{
						AppPreferences.setIsERAEDTAMember(false);
					}
					
					if(responseJSON.has("member") && !responseJSON.isNull("member"))
					{
						AppPreferences.setIsERAEDTAMember(true);
					}

					
					// Check in what is a member of the nephrology branch...
					if(responseJSON.has("shire-nephrology") && responseJSON.getInt("shire-nephrology") == 1)
					{
						AppPreferences.setUserRegisteredNephrology(true);
					}
					
					// Check in what is a member of the DKE branch...
					if(responseJSON.has("shire-ke") && responseJSON.getInt("shire-ke") == 1)
					{
						AppPreferences.setUserRegisteredDKE(true);
					}
					
					// Check whether the user opted in
					if(responseJSON.has("shire-opt-in") && responseJSON.getInt("shire-opt-in") == 1) {
						AppPreferences.setUserShireOptIn(true);
					}
					
					// Read back through the static getter rather than from the parsed JSON, so a
					// true stored earlier stays shown even when the response lacks the key.
					if(AppPreferences.isUserShireOptIn()== true) {
						chkShireInfo.setImageResource(R.drawable.checkbox_full);
					} else {
						chkShireInfo.setImageResource(R.drawable.checkbox_empty);
					}
					
					
					if(_appPrefs.isERAEDTAMember() == true)
						txtERAMember.setText("YES");
					else
						txtERAMember.setText("NO");
					
				} catch (final Exception e) {
					if (Utilities.debug) {
						Log.d("EDTA", "" + e.getMessage());
					}
				}
			}
		}
    }
    
    
    /**
     * Fetches the user's e-points counts for the event. A 200 body is parsed in onPostExecute,
     * while the first 401 on this screen starts a new login and returns null.
     */
    class RequestePointsStatsGet extends AsyncTask<String, String, String> {
    	
		@Override
		protected String doInBackground(String... uri) {
			
			String responseString = null;
			String _address = Utilities.addressMain + "profile/ePoints?"
					+ "eventSlug="
					+ Utilities.eventSlug;
			
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response;
			try {
				final HttpGet httpget = new HttpGet(_address);
				
				// Set the headers
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				// Restore the session cookie saved upon login.
				String _cookie = _appPrefsSecure.getString("myCookie");
				
				httpget.setHeader("Cookie", _cookie);
				
				response = httpclient.execute(httpget);
				Utilities.StoreRestoreTheSession(response);
				
				final StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) 
				{
					
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				}
				else if (statusLine.getStatusCode() == 401 && !reloginTried) 
				{
					// Session expired, log in again, once per screen.
					reloginTried = true;
					 // A successful re-login starts all three GET tasks again, this one included;
					 // this run still returns null, so its own onPostExecute shows nothing.
					 new RequestUserLoginPost().execute("whatever");
				}
				else {
					// Closes the connection and throws an IOException.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (final Exception e) {

				if (Utilities.debug) {

					Log.d("EDTA", "Couldn't make a successful request! ePoints");
				}
				
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
				if (response != null) {
				
				try {
					
				    	Log.d("EDTA", "pointsResponse: " + response);
				    
				    	JSONObject pointsStatsObject = new JSONObject(response);
				    	
				    	// Save the counts and show them.
				    	if(pointsStatsObject.has("available"))
				    	{
				    		availableEPoints = pointsStatsObject.getString("available");
				    		AppPreferences.setUserEpointsAvailable(availableEPoints);
				    		
				    		// The text is read back from preferences after storing, so the view
				    		// shows what was saved.
				    		noAvailableEPoints.setText(_appPrefs.getUserEpointsAvailable());
				    	}
				    	
				    	if(pointsStatsObject.has("used"))
				    	{
				    		usedEPoints = pointsStatsObject.getString("used");
				    		AppPreferences.setUserEpointsSpent(usedEPoints);
				    		
				    		noUsedEPoints.setText(_appPrefs.getUserEpointsSpent());
				    	}
				    	
					
				} catch (final JSONException e) {
					
					if (Utilities.debug)
						Log.d("EDTA", "Couldn't successfully parse the JSON response!");
					
				} catch (final Exception e) {
					
					if (Utilities.debug)
						Log.d("EDTA", "" + e.getMessage());
					
				} 
			}
		}
	}
    
    
    /**
     * Logs in with the username and password held in SecurePreferences and, on a 200, starts the
     * three GET tasks; on any failure it shows an error message and closes the progress dialog.
     */
    class RequestUserLoginPost extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... uri) {

			String responseString = null;
			String _address = Utilities.addressMain + "login";
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(_address);
			
			HttpResponse response;
			
			try {
				String pass = _appPrefsSecure.getString("password");
				String username = _appPrefsSecure.getString("username");
				
				Map<String,String> keys = new HashMap<String,String>();
				keys.put("eventSlug", Utilities.eventSlug);
				keys.put("password", pass);
				keys.put("email", username);
				
				Gson gson = new GsonBuilder().create();
				
				// Gson writes the map as a flat JSON object with eventSlug, password and email
				// keys; HashMap gives no fixed key order.
				String json = gson.toJson(keys, Map.class);
				
				// Set the headers
				httppost.setEntity(new StringEntity(json, "UTF-8"));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				
				response = httpclient.execute(httppost);
				
				// The login response is handed to StoreRestoreTheSession, the same call the GETs
				// make before they read "myCookie".
				Utilities.StoreRestoreTheSession(response);
				
				final StatusLine statusLine = response.getStatusLine();
				
				Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					
					Log.d("EDTA", "HTTP status SC_OK");
				} else {
					// Closes the connection and throws an IOException.
					response.getEntity().getContent().close();
					
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (final Exception e) {
				Log.d("EDTA", "Couldn't make a successful request! " + e);
				
				// The message has to be shown on the UI thread, so it is posted with runOnUiThread
				// from a short-lived thread; onPostExecute then receives null and dismisses the
				// progress dialog.
				new Thread() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								Utilities.Message(ActivityMyAccount.this,
										"Something went wrong, please visit Digital services area.");
							}
						});
					}
				}.start();
			}
			
			return responseString;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
		
				if (response != null) 
				{
				try {
					Log.d("EDTA", "Logged back in.");
					
					// Refresh the ePoints, the profile and its properties.
					new RequestePointsStatsGet().execute("wow");
					
						new CheckTheSessionGet().execute("wow");

						new RequestProfilePropertiesGet().execute("wow");
					
				} catch (final Exception e) {
					Log.d("EDTA", "" + e.getMessage());
				}
			}
			else
			{
				// Failed login: no GET will run, so the dialog is closed here.
				Utilities.dismissProgressDialog();
			}

		}
	}
    
    
	/**
	 * Reloads the user's profile (name, email, badge, country) for the event with the stored
	 * cookie, saves it to AppPreferences and refreshes the form; it is the task that closes the
	 * progress dialog opened in onCreate.
	 */
	class CheckTheSessionGet extends AsyncTask<String, String, String> {
    	
		/**
		 * True only when this run started a re-login; onPostExecute then leaves the progress
		 * dialog open for the new login chain to close.
		 */
		private boolean loginStarted;

		@Override
		protected String doInBackground(String... uri) {
			
			String responseString = null;
			String _address = Utilities.addressMain + "profile?eventSlug="
								+ Utilities.eventSlug;
			
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response;
			try {
				final HttpGet httpget = new HttpGet(_address);
				
				// Set the headers
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				// Restore the session cookie saved upon login.
				String _cookie = _appPrefsSecure.getString("myCookie");
				
				httpget.setHeader("Cookie", _cookie);
				
				response = httpclient.execute(httpget);
				Utilities.StoreRestoreTheSession(response);
				
				final StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) 
				{
					
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				}
				else if (statusLine.getStatusCode() == 401 && !reloginTried) 
				{
					// Session expired, log in again, once per screen; the check that login starts
					// closes the dialog.
					reloginTried = loginStarted = true;
					 new RequestUserLoginPost().execute("whatever");
				}
				else {
					// Closes the connection and throws an IOException.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (final Exception e) {
				
				Log.d("EDTA", "Couldn't make a successful request!");
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
			final JSONObject responseJSON;
			
				if (response != null) {
				
				try {
					Log.d("EDTA", response);
					responseJSON = new JSONObject(response);
					
					// Each field is saved only when its key is present; a missing key keeps the
					// stored value.
					if(responseJSON.has("firstName")) {
						
						_appPrefs.saveUserName(responseJSON.getString("firstName"));
					}
					
					if(responseJSON.has("lastName")) {
						_appPrefs.saveUserLastName(responseJSON.getString("lastName"));
					}
					
					if(responseJSON.has("email")) {
						_appPrefs.saveUserEmail(responseJSON.getString("email"));
					}
					
					if(responseJSON.has("badge")) {
						_appPrefs.saveBadgeNo(responseJSON.getString("badge"));
					}
					
					if(responseJSON.has("countryId")) {
						_appPrefs.saveCountryCode(responseJSON.getString("countryId"));
					}
					
					
					DatabaseHelper _dbHelper = new DatabaseHelper(getApplicationContext());
					// parseInt throws if the stored country code is not numeric; the catch then
					// skips the field updates.
					String guys = _dbHelper.getThatCountryName(Integer.parseInt(_appPrefs.getCountryCode()));
					// Example: a stored country code "42" looks up the name for id 42 in the local
					// database, and that name is saved and shown in the country field.
					_appPrefs.saveCountryName(guys);

					
					editRegName.setText(_appPrefs.getUserName());
					editRegLastName.setText(_appPrefs.getUserLastName());
					txtRegEmail.setText(_appPrefs.getUserEmail());
					txtBadgeNo.setText(_appPrefs.getBadgeNo());
					editRegCountry.setText(guys);
					
					// The success path closes the dialog, and the catch below closes it too, so a
					// malformed body does not leave it open.
					Utilities.dismissProgressDialog();
					
				} catch (final Exception e) {
					Log.d("EDTA", "" + e.getMessage());
					Utilities.dismissProgressDialog();
				}
			}
			else if (!loginStarted)
			{
				// A null response with no re-login started means the request failed or returned
				// another status, so nothing else will close the dialog.
				Utilities.dismissProgressDialog();
			}
		}
	}
    
}
