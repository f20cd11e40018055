/*
 * Shows the ways to earn e-points in a grid, built from rows in the local database and, when the
 * network is up, refreshed from the server first. onCreate sets up the header's back and home
 * buttons, shows a progress dialog and either draws the stored rows at once or starts a session
 * check. The session check leads to a summary request, and a 401 on either starts a login task
 * that, on success, repeats the summary request with the "relogged" marker. A successful summary
 * saves the available and used counts, replaces the stored rows and redraws the grid, while failed
 * requests fall back to drawing the stored rows, which is also where the progress dialog is
 * dismissed.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.EarnEPointsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.EarnEPoints;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEmaterialsEarnEPoints extends Activity implements View.OnClickListener {
	
	private SecurePreferences _appPrefsSecure;
	private AppPreferences _appPrefs;
	private static RelativeLayout lytHeader;
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;
	private static ImageButton imgLeft;
	private static ImageButton imgRight;
	private static TextView txtHeaderTitle;
	   
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.e_materials_earn_e_points);

    	_appPrefs = new AppPreferences(this.getApplicationContext());
        // Secure preferences under the "user-login" name hold the "username", "password" and
        // "myCookie" values that the request tasks below read.
        _appPrefsSecure = new SecurePreferences(this.getApplicationContext(),
        		"user-login", "SECURE_PREFS_KEY_PLACEHOLDER", true);
        
		LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// The header layout is attached to lytHeader before the findViewById calls below, so those
		// calls can reach the views it adds.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);

		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Earn e-points");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A press swaps in the pressed image and reaches the final return true, which
				// keeps the gesture's later events coming so ACTION_UP arrives here; any other
				// action returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} 
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					// Release opens ActivityEmaterials without finishing this activity, then
					// restores the normal back image.
					Intent intent = new Intent(getApplicationContext(), ActivityEmaterials.class);
					startActivity(intent);
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
					return true;
				} 
				else {
					return false;
				}
				return true;
			}
		});
		
		btnRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press and release handling as the back button, with the home images,
				// opening ActivityHome instead.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				} 
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
					return true;
				} 
				else {
					return false;
				}
				return true;
			}
		});
		
		boolean connectionDetector = Utilities.isNetworkAvailable(this);
		// The dialog is shown on both branches and is closed only in HandleEarnEPointsItemsItems.
		Utilities.showProgressDialog(this);
		if (connectionDetector) {
			new CheckTheSessionGet().execute("relogin");
		} else {
			// Offline, the grid is built only from the rows already stored.
			HandleEarnEPointsItemsItems();
		}
	}
	
	/**
	 * Empty body; the header buttons react through the touch listeners set in onCreate.
	 */
	@Override
	public void onClick(View v) {

	}
   
	/**
	 * Reads every stored earn-e-points row through DatabaseHelper, binds the rows to the grid with
	 * EarnEPointsAdapter and the list_item_epoints layout, closes the database and dismisses the
	 * progress dialog. It serves as the offline path, the fallback after failed requests and the
	 * redraw after a reload. An exception is only printed, and the steps after the failing one are
	 * skipped.
	 */
	public void HandleEarnEPointsItemsItems() {
		
		try {
			DatabaseHelper Database = new DatabaseHelper(this);
			ArrayList<EarnEPoints> earnEPoints = new ArrayList<EarnEPoints>(Database.getAllEarnEPoints());
			
			GridView grdView = (GridView) findViewById(R.id.grdView);
			
			EarnEPointsAdapter adapter = new EarnEPointsAdapter(this, R.layout.list_item_epoints, earnEPoints);
			grdView.setAdapter(adapter);
			grdView.invalidate();
			Database.close();
			Utilities.dismissProgressDialog();
			
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
    }
   
	/**
	 * Requests the profile for the current event to test the session. A 200 body goes to
	 * onPostExecute, which starts the summary request, while a 401 starts the login task and
	 * returns null with failed still false, so onPostExecute does nothing and the login task
	 * carries the flow on.
	 */
	public class CheckTheSessionGet extends AsyncTask<String, String, String> {	 
        protected String doInBackground(String... uri) {
        	final String request_url = Utilities.addressMain + "profile?eventSlug=" + Utilities.eventSlug;
        	final HttpClient httpclient = new DefaultHttpClient();
        	String responseString = null;
       	
        	try {
 				final HttpGet httpget = new HttpGet(request_url);
 				
 				HttpResponse response = httpclient.execute(httpget);
 				// Each response is passed to StoreRestoreTheSession before its status is checked.
 				Utilities.StoreRestoreTheSession(response);
 				
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} 
				else{
					//Closes the connection.
					if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						new RequestUserLoginPost().execute("whatever");
					} else {
						// Any other status closes the entity stream and becomes an IOException, so
						// the catch below marks the task as failed.
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}
				}
			} 
        	catch (Exception e) {
				// Every failure ends here and returns null, so the stored rows are shown instead.
				failed = true;
				Log.d("EDTA", "Couldn't make a successful request!");	
			}
        	return responseString;
		}

		/**
		 * Written in doInBackground on a worker thread and read in onPostExecute on the UI thread;
		 * it is true only when responseString stayed null.
		 */
		private boolean failed;

		protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        if (failed) {
	        	HandleEarnEPointsItemsItems();
	        }
	        if (null != response) {
				try {
					if (Utilities.debug)
						Log.d("EDTA", response);
					new RequestEpointsSummary().execute("showme");
					
				}catch (Exception e) {
					Log.d("EDTA", "" + e.getMessage());
				}	        	
	        }
	    }
	}
	
	/**
	 * Fetches the e-points summary. The argument limits retries: "showme" from the session check
	 * may start one login on a 401, while "relogged" from the login task may not, so the sequence
	 * 401, login, 401 ends with the stored rows rather than a loop.
	 */
	public class RequestEpointsSummary extends AsyncTask<String, String, String> {
		protected String doInBackground(String... uri) {
			final String request_url = Utilities.addressMain + "profile/ePoints" + "?eventSlug=" + Utilities.eventSlug;
			final HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;

			try {
				final HttpGet httpget = new HttpGet(request_url);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				
				String myCookie = _appPrefsSecure.getString("myCookie");
				// The session cookie saved in secure preferences under "myCookie" is sent as the
				// Cookie header.
				httpget.setHeader("Cookie", myCookie);
					
				HttpResponse response = httpclient.execute(httpget);
				Utilities.StoreRestoreTheSession(response);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} 
				//Closes the connection.	
				else {
					if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED && !"relogged".equals(uri[0])) {
						// A 401 here also triggers a re-login, whose success issues a new summary
						// request. If that request gets 401 again, it is treated as a failure.
						new RequestUserLoginPost().execute("whatever");
					} else {
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}
				}
			} catch (Exception e) {
				// Also a 401 after the re-login: the stored rows are shown instead.
				failed = true;
				if (Utilities.debug)
					Log.d("EDTA", "Couldn't make a successful request! ePoints");
			}
			return responseString;
		}

		private boolean failed;

		protected void onPostExecute(String pointsResponse) {
			super.onPostExecute(pointsResponse);
			// failed and a non-null response never occur together, so at most one of these two
			// branches runs.
			if (failed) {
				HandleEarnEPointsItemsItems();
			}
			if (null != pointsResponse) {
				try {
					if (Utilities.debug)
						Log.d("EDTA", "pointsResponse: " + pointsResponse);
					
					JSONObject pointsObject = new JSONObject(pointsResponse);
					
					if (pointsObject.has("available")) {
						// getString turns a number such as 12 into "12"; when a key is absent its
						// setter is not called and the stored value is not changed by this code.
						String myEPointsAvailable = pointsObject.getString("available");
						AppPreferences.setUserEpointsAvailable(myEPointsAvailable);
					}
					
					if (pointsObject.has("used")) {
						String myEPointsSpent = pointsObject.getString("used");
						AppPreferences.setUserEpointsSpent(myEPointsSpent);
					}
					
					//Next go through the JSON list.
					if (pointsObject.has("list")) {
						// Only a "list" key leads to replacing the stored rows; without it the
						// grid is not redrawn here.
						JSONArray jsonArray = pointsObject.getJSONArray("list");
						HandleEPointSummaryItems(jsonArray);
					}

				} catch (JSONException e) {
					if (Utilities.debug)
						Log.d("EDTA", "Couldn't successfully parse the JSON response!");
				} catch (Exception e) {
					if (Utilities.debug)
						Log.d("EDTA", "" + e.getMessage());
				}
			} 
		}
	}
	
	/**
	 * Turns each element of the summary list into an EarnEPoints item, copying slug, title, points
	 * and done as strings where present and leaving absent fields unset. For example
	 * {"slug":"quiz","points":5} gives an item with slug "quiz", points "5" and no title or done.
	 * The whole list then replaces the stored rows, and the grid is redrawn from the database
	 * rather than from mData.
	 */
	public void HandleEPointSummaryItems(JSONArray data) throws JSONException {
		ArrayList<EarnEPoints> mData = new ArrayList<EarnEPoints>();
    	
		try {
		    for (int i = 0; i < data.length(); i++) {
		        JSONObject obj = data.getJSONObject(i);
		        EarnEPoints item = new EarnEPoints();

		        if (obj.has("slug")) {
		        	item.setSlug(obj.getString("slug"));
		        }
		        if (obj.has("title")) {
			 		item.setTitle(obj.getString("title"));
			 	}
		        if (obj.has("points")) {
			 		item.setPoints(obj.getString("points"));
			 	}
		        if (obj.has("done")) {
		        	item.setDone(obj.getString("done"));
			 	}
			    //Store items temporarily, that will be inserted into the database
		        mData.add(item);
		    }
		    
		    DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());
			//Reload the stored items with the new ones
			db.reloadEarnEPoints(mData);
			db.close();
			
			//Show the list from the database
			HandleEarnEPointsItemsItems();
    
			if (Utilities.debug)
				Log.d("EDTA", "EarnEPts successfully inserted.");
			
		}catch (JSONException e) {
            // A JSONException from any element is caught here before reloadEarnEPoints runs, so
            // the stored rows stay as they were and the grid is not redrawn.
            e.printStackTrace();
		}
    }

	/**
	 * Logs back in by posting the saved email and password, with the event slug, as a JSON object.
	 * On success onPostExecute asks for the summary again with "relogged"; on failure a message is
	 * shown and null is returned.
	 */
	public class RequestUserLoginPost extends AsyncTask<String, String, String> {
		protected String doInBackground(String... uri) {
			final String request_url= Utilities.addressMain + "login";
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(request_url);
			String responseString = null;
			try {
				String username = _appPrefsSecure.getString("username"); // username is the user's email
				String password = _appPrefsSecure.getString("password");
				
				Map<String,String> logCreds = new HashMap<String, String>();
				logCreds.put("eventSlug", Utilities.eventSlug);
				logCreds.put("password", password);
				logCreds.put("email", username);
				
				Map<String, String> map = logCreds;
				Gson gson = new GsonBuilder().create();
            // Gson writes the three-entry map as one JSON object with the keys eventSlug, password
            // and email; HashMap fixes no key order.
            final String mapJacksonJson = gson.toJson(map, Map.class); 

            if (Utilities.debug)
					Log.d("EDTA", "Sending login request");
            StringEntity str = new StringEntity(mapJacksonJson, "UTF-8");
				httppost.setEntity(str);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httppost);
				// As with the other requests, the response is handed to StoreRestoreTheSession
				// before the status check.
				Utilities.StoreRestoreTheSession(response);
				StatusLine statusLine = response.getStatusLine();

				if (Utilities.debug)	
					Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

					if (Utilities.debug)
						Log.d("EDTA", "HTTP status SC_OK");
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				if (Utilities.debug) {
					Log.d("EDTA", "Couldn't make a successful request! " + e);
				}
				// doInBackground runs off the UI thread, so the message is posted back through
				// runOnUiThread from this short-lived thread.
				Thread thread = new Thread() { @Override public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							Utilities.Message(ActivityEmaterialsEarnEPoints.this, "Something went wrong, please visit Digital services area.");
						}
					});
				}
				};
				thread.start();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the login failed: no summary request is made and the stored
			// rows are shown.
			if (null != result) {
				try {
					if (Utilities.debug)
						Log.d("EDTA", "Logged back in.");
					
					// The "relogged" marker stops the repeated summary request from starting
					// another login if it also gets a 401.
					new RequestEpointsSummary().execute("relogged");
					
				} catch (Exception e) {
					if (Utilities.debug)
						Log.d("EDTA", "" + e.getMessage());
				}
			} else {
				HandleEarnEPointsItemsItems();
			}
		}
	}

}
