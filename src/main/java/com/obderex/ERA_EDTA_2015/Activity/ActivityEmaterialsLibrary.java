/*
 * Shows the signed-in user's e-materials library for the event as a grid, filled from the server
 * when online and from the local database otherwise. At start it probes the stored session: a 200
 * runs the step named by the static whatNow field at once, while a 401 starts a new login whose
 * onPostExecute runs that same step. The startup step starts requests for e-points, orders,
 * materials, attended sessions and subscriptions, and each one writes its result into a
 * DatabaseHelper table; the orders response also becomes the grid's adapter. Row buttons open a
 * question screen, email the downloaded PDF, point to the webcast portal, or switch following the
 * talk's speaker; that switch refreshes the followed speakers and then the orders. The progress
 * dialog opened in onCreate or FollowSpeaker_OnClick is closed by the task that ends a path, or by
 * the error paths that show a message.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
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
import com.obderex.ERA_EDTA_2015.Adapter.LibraryAdapter;
import com.obderex.ERA_EDTA_2015.Adapter.OfflineLibraryAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Mail;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.FollowedSpeakers;
import com.obderex.ERA_EDTA_2015.Model.Library;
import com.obderex.ERA_EDTA_2015.Model.Materials;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The *_OnClick and *_onClick methods take the clicked view and read the row's Order or Library
 * from its tag. The inner AsyncTask classes build their requests from Utilities.addressMain, and
 * each one reads the session cookie from _appPrefsSecure.
 */
public class ActivityEmaterialsLibrary extends Activity {
	
    
    /**
     * The header views are static, so they are shared by every instance of this activity, and each
     * onCreate assigns them again.
     */
    private static LinearLayout btnLeft;
    private static ImageButton imgLeft;
    
    private static LinearLayout btnRight;
    private static ImageButton imgRight;
    
    private static RelativeLayout lytHeader;
    
    private static TextView txtHeaderTitle;
    
    GridView gridLibrary;
    /**
     * Holds the online LibraryAdapter once HandleLibraryItems builds it. The offline path uses a
     * local OfflineLibraryAdapter and never touches this field.
     */
    LibraryAdapter adapter;
    
    private static String talkId = "";
    
    static String talkName;
    
    /**
     * Speaker chosen by FollowSpeaker_OnClick. The dispatchers and both follow tasks read it only
     * after the session probe or login finishes, so it must be set before whatNow names a follow
     * step.
     */
    static int followedSpeakerId;
    
    private static int talk_id;
    
    /**
     * Gates most log lines. Some Log.d calls in the request tasks are not gated and always run.
     */
    static boolean debug = true;
    
    /**
     * Outcome code written by SendTheEmail's worker and read back in its onPostExecute: "noNet",
     * "yesNet" or "failed".
     */
    static String result;
    /**
     * The connectivity seen in onCreate chooses between the online and the offline path.
     * SendTheEmail overwrites it with its own check at send time.
     */
    static boolean thereWasInternet;
    
	private AppPreferences _appPrefs;
	/**
	 * Holds "myCookie", which the request tasks attach as the Cookie header. It also holds
	 * "username" and "password", which the login task sends and which SendTheEmail uses as the
	 * recipient.
	 */
	SecurePreferences _appPrefsSecure;
	
	/**
	 * The integer user id from AppPreferences kept as decimal text; for example, 42 becomes "42".
	 */
	static String userId;
	
	/**
	 * Counters kept as the strings the e-points response gives, not parsed as numbers.
	 */
	static String availableEPoints;
	static String usedEPoints;
	
	/**
	 * Counter views, filled by RequestePointsStatsGet with the values it has just stored in
	 * AppPreferences.
	 */
	static TextView noAvailableEPoints;
	static TextView noUsedEPoints;

	/**
	 * Builds the header and shows the progress dialog, then picks a path from one connectivity
	 * check. Online, it sets whatNow to "startUp" and starts the session probe. Offline, it fills
	 * the grid from the stored library.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_materials_library);
        
        gridLibrary = (GridView)findViewById(R.id.grdLibrary);
        
        _appPrefs = new AppPreferences(getApplicationContext());
        _appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFERENCES_KEY", true);
        // getUserId returns an int; it is turned into text once here and kept in a static field.
        userId = Integer.toString(_appPrefs.getUserId());
        
        noAvailableEPoints = (TextView)findViewById(R.id.noAvailableEPoints);
        noUsedEPoints = (TextView)findViewById(R.id.noUsedEPoints);
        
        /**
         * 
         * SETTING UP THE HEADER
         * 
         */
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
        // The shared header layout is inflated and attached to lytHeader. The button and title
        // lookups below find their views only after this attach.
        inflater.inflate(R.layout.header, lytHeader, true);
        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        imgLeft = (ImageButton)findViewById(R.id.imgLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        imgRight = (ImageButton)findViewById(R.id.imgRight);
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
        
        txtHeaderTitle.setText("Library");
        
        // Each header button swaps to a pressed image on touch down and acts on touch up.
        // Returning true for ACTION_DOWN keeps the following ACTION_UP coming to this listener.
        // Other actions, such as a move, return false and change no image.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View vw, MotionEvent event) {
                
                boolean handled = false;
                
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    
                    imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    handled = true;
                    
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	
                	// Back goes through a synthesized key press, so the activity's normal back
                	// handling runs.
                	dispachBackKey();
                	
                	imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
                	handled = true;
                     
                } 
                
                return handled;
                
            }
        });
        
        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View vw, MotionEvent event) {
                
                boolean handled = false;
                
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    
                    imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    handled = true;
                    
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
             
                	// Home opens ActivityHome on top of this activity. This activity is not
                	// finished here.
                	Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
                    ActivityEmaterialsLibrary.this.startActivity(myIntent);

                	imgRight.setBackgroundResource(R.drawable.edta_nav_home);
                	handled = true;
                     
                } 
                
                return handled;
                
            }
        });
        
        /**
         * 
         * END - SETTING UP THE HEADER
         * 
         */
        
        Utilities.showProgressDialog(this);
        
        thereWasInternet = Utilities.isNetworkAvailable(this);
        
		// whatNow must be set before the probe starts, because the probe's or the login's
		// onPostExecute reads it to decide what to run.
		whatNow = "startUp";
		
        // The two checks test the same flag with opposite conditions, so exactly one path runs.
        if(thereWasInternet){
        	// CheckTheSessionGet never reads its argument; only whatNow decides its next step.
        	new CheckTheSessionGet().execute("whatever");
        }
         
        if(!thereWasInternet){
        	
        	HandleOfflineLibraryItems();
        	
        }
        
    }
	
	/**
	 * Fills the grid from the library table written by an earlier online run. Each DatabaseHelper
	 * is opened for one call and closed at once. With no stored library the grid stays as it is
	 * and only the dialog is closed.
	 */
	public void HandleOfflineLibraryItems(){
		
		try {
	    	
	    	DatabaseHelper db4 = new DatabaseHelper(this);
	    	boolean libraryExists = db4.doesLibraryExist();
	    	db4.close();

	    	// The table is read and shown only when doesLibraryExist returns true.
	    	if(libraryExists){
	        	
	    		DatabaseHelper db2 = new DatabaseHelper(getApplicationContext());
	    		ArrayList<Library> offlineLibraryItems = db2.getTheLibrary();
	    		db2.close();
	    		
	    		OfflineLibraryAdapter adapter = new OfflineLibraryAdapter (ActivityEmaterialsLibrary.this,
            			R.layout.list_item_library, offlineLibraryItems);
	    		
	    		gridLibrary.setAdapter(adapter);
	    		gridLibrary.invalidate();
	    		
	    	}
	    	
	    	// An exception before this line skips the dismiss, so the dialog stays up and the
	    	// error is only printed.
	    	Utilities.dismissProgressDialog();
	    	
		} catch (Exception e) {
			
			e.printStackTrace();	
			
		}
		
	}
	

	/**
	 * Turns the orders array into Order objects, keeps only confirmed ones, replaces the local
	 * library table with them and shows them in the grid. For example,
	 * [{"id":5,"confirmed":1,"presentationId":12},{"id":6,"confirmed":0}] keeps one Order, with
	 * order id 5 and talk id 12; the second entry is skipped.
	 */
	public void HandleLibraryItems(JSONArray orderItems) {
    	
    	// These locals are declared outside the loop, but each is copied into an Order only in the
    	// branch that just assigned it. A missing key therefore leaves that Order field at the
    	// Order's own default.
    	int orderId = 0;
    	int talkId = 0;
    	String orderDate = null;
        
        final ArrayList<Order> allLibraryOrders = new ArrayList<Order>();
        
        try {
        	
        	int arrayLength = orderItems.length();
        	
        	for (int i=0; i <arrayLength; i++){
        		
                JSONObject orderItemObject = orderItems.getJSONObject(i);

                boolean makeThisOrder = false;

                Order talkFromOrder = new Order();
        		
            	// A missing or null "confirmed", or any value other than 1, leaves makeThisOrder
            	// false, so the entry is dropped.
            	if(orderItemObject.has("confirmed") && orderItemObject.isNull("confirmed")){
            		makeThisOrder = false;
            	}
            	
            	if(orderItemObject.has("confirmed") && !orderItemObject.isNull("confirmed")){
            		if(orderItemObject.getInt("confirmed") == 1){
            			makeThisOrder = true;
            		} else{
            			makeThisOrder = false;
            		}
            		
            	}
            	
            	if(makeThisOrder){
            		
            		if(orderItemObject.has("id")){
                		orderId = orderItemObject.getInt("id");
                		talkFromOrder.setOrder_id(orderId);
                	}
            		
            		// A null presentationId is stored as talk id 0. A missing key leaves the talk
            		// id unset.
            		if(orderItemObject.has("presentationId") && orderItemObject.isNull("presentationId")){
            			talkId = 0;
            			talkFromOrder.setTalk_id(talkId);
                	}
            		
            		if(orderItemObject.has("presentationId") && !orderItemObject.isNull("presentationId")){
            			talkId = orderItemObject.getInt("presentationId");
            			talkFromOrder.setTalk_id(talkId);
                	}
            		
            		if(orderItemObject.has("timeOfOrder")){
            			// Read with getString and no null check, unlike the two ids above.
            			orderDate = orderItemObject.getString("timeOfOrder");
            			talkFromOrder.setOrderDate(orderDate);
                	}
            		
            		allLibraryOrders.add(talkFromOrder);
            		
            	}
            	
        		
        	}
        	
        	// The table is reset only after the whole array has parsed. A JSONException earlier
        	// jumps to the catch and leaves the stored library rows as they were.
        	DatabaseHelper db3 = new DatabaseHelper(ActivityEmaterialsLibrary.this);
        	db3.resetLibraryOrders();
        	db3.close();
        	
        	// Each order is written through its own DatabaseHelper, opened and closed for that
        	// single row.
        	for(Order order : allLibraryOrders){

        		int orderTalkId = order.getTalk_id();
        		int orderItseldId = order.getOrder_id();
        		
        		DatabaseHelper db2 = new DatabaseHelper(getApplicationContext());
        		db2.addToLibrary(orderTalkId, orderItseldId);
        		db2.close();
        		
        	}
            
            // The adapter is built from the in-memory Order list, not from rows read back out of
            // the database.
            adapter = new LibraryAdapter (ActivityEmaterialsLibrary.this,
        			R.layout.list_item_library, allLibraryOrders);
        	
        	gridLibrary.setAdapter(adapter);
        	gridLibrary.invalidate();
        	
        	// Dismissed only after the grid has its adapter. An exception above skips this, and
        	// the dialog stays open.
        	Utilities.dismissProgressDialog();
        	
        } catch (Exception e){
        	
        	e.printStackTrace();
        	
        }
        
	}
	
    /**
     * Parses the materials array into Materials objects and rebuilds the local materials table
     * with rebootMaterials. A field is set only when its key is present; type and presentationId
     * must also be non-null. A JSONException on any element, such as a null "id", stops the loop
     * and skips the rebuild, so the earlier materials stay stored. The exception is caught here
     * even though the method declares it.
     */
    public void HandleMaterialItems(JSONArray materialsItems) throws JSONException {
    	
    	ArrayList<Materials> allMaterials = new ArrayList<Materials>();
    	
        int materialsLength = materialsItems.length();
        
        String materialsTitle = null;
        int materialsType = 0;
        int materialsId = 0;
        int materialsTalkId = 0;
         
        try {

			for (int i=0; i < materialsLength; i++){
				
				JSONObject singleMaterialItem = materialsItems.getJSONObject(i);
				
				Materials singleMaterial = new Materials();
				
	        	if(singleMaterialItem.has("id")){
	                materialsId = singleMaterialItem.getInt("id");
	                singleMaterial.setMaterial_id(materialsId);
				} 
	        	
	        	if(singleMaterialItem.has("type") && !singleMaterialItem.isNull("type")){
	        		materialsType = singleMaterialItem.getInt("type");
	        		singleMaterial.setType(materialsType);
	        	}    
	        	
	        	// The stored title is later used by Email_onClick as the attachment's file name
	        	// before ".pdf".
	        	if(singleMaterialItem.has("title")){
	        		materialsTitle = singleMaterialItem.getString("title");
					singleMaterial.setTitle(materialsTitle);
	        	}    
	        	
	        	if(singleMaterialItem.has("presentationId") && !singleMaterialItem.isNull("presentationId")){
	        		materialsTalkId = singleMaterialItem.getInt("presentationId");
					singleMaterial.setTalk_id(materialsTalkId);
	        	}  
	        	
	        	allMaterials.add(singleMaterial);
				
			}
			
			// rebootMaterials receives the complete list in one call, after every element has
			// parsed.
			DatabaseHelper dbMaterials = new DatabaseHelper(getApplicationContext());
			dbMaterials.rebootMaterials(allMaterials);
			dbMaterials.close();
			
			if(debug) Log.d("EDTA", "Materials successfully inserted.");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}        

    }
	
    /**
     * Opens the question screen for the row's talk. It passes presentationId, the talk title, and
     * the speaker as last name then name, or an empty string when no speaker row exists. The cast
     * requires an Order tag, and the talk must be in the local database, since the first row of
     * getThatTalk is taken.
     */
    public void AskAQuestion_OnClick(View view){
    	
    	Intent myIntent = new Intent(this.getApplicationContext(), ActivityEmaterialsLibraryAaQ.class);
        // Talk id 12 on the row's Order, for example, is passed as the int extra presentationId =
        // 12.
        myIntent.putExtra("presentationId", ((Order) view.getTag()).getTalk_id());
        Talks talk = new DatabaseHelper(this).getThatTalk(((Order) view.getTag()).getTalk_id()).get(0);
        ArrayList<Speakers> speaker = new DatabaseHelper(this).getThatSpeaker(talk.getSpeaker_id());
        myIntent.putExtra("title", talk.getTitle());
        myIntent.putExtra("speaker", speaker.isEmpty() ? "" : speaker.get(0).getLast_name() + " " + speaker.get(0).getName());
        startActivity(myIntent);
        
    }

	/**
	 * Builds the email subject text and the attachment name from local data and hands both to
	 * SendTheEmail. For a talk titled T whose first speaker row has last name L and name N, the
	 * first argument is "T" in quotes followed by " by L N"; with no speaker it is just the quoted
	 * title. The second argument is the first material row's title for that talk plus ".pdf", so a
	 * material titled M gives M.pdf.
	 */
	public void Email_onClick(View view) {
		
		// The offline library tags its rows with a Library, the online one with an Order.
		int talkId = view.getTag() instanceof Library ? ((Library) view.getTag()).getTalk_id() : ((Order) view.getTag()).getTalk_id();
		Talks talk = new DatabaseHelper(this).getThatTalk(talkId).get(0);
		ArrayList<Speakers> speaker = new DatabaseHelper(this).getThatSpeaker(talk.getSpeaker_id());
		new SendTheEmail().execute("\"" + talk.getTitle() + "\"" + (speaker.isEmpty() ? "" : " by " + speaker.get(0).getLast_name() + " " + speaker.get(0).getName()),
				new DatabaseHelper(this).getThatMaterial(talkId).get(0).getTitle() + ".pdf");
		
	}
	
    /**
     * The webcast is not played in the app; this handler only shows a message pointing to the
     * portal.
     */
    public void Webcast_OnClick(View view){
    	
    	String messageText = 
    			"Please go to the E-materials Portal to watch the webcast for this presentation (only for presentations with a webcast available).";
    	
    	Utilities.Message(this, messageText);
    	
    }
	
	/**
	 * Resolves the row's talk to its speaker and records whether that speaker is already followed.
	 * It then starts the session probe; the follow or unfollow request is sent only from the
	 * probe's or the login's onPostExecute. The dialog opened here is closed by the follow chain
	 * or by its error path.
	 */
	public void FollowSpeaker_OnClick(View view){
		
		Utilities.showProgressDialog(this);
		
		Order order = (Order) view.getTag();
		
        int talkId = order.getTalk_id();
        
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<Talks> arrayfromDb = db.getThatTalk(talkId);
        // Only the first matching talk row is used, so the talk must exist locally.
        followedSpeakerId = arrayfromDb.get(0).getSpeaker_id();
        db.close();
        
        DatabaseHelper db2 = new DatabaseHelper(this);
        boolean thisSpeakerIsFollowed = db2.isThatSpeakerFollowed(followedSpeakerId);
        
        if(debug) Log.d("EDTA", String.valueOf(followedSpeakerId));
        
        db2.close();

        // An already-followed speaker is unfollowed (DELETE subscribe), any other one is followed
        // (POST subscribe).
        if(thisSpeakerIsFollowed){
        	whatNow = "unfollowSpeaker";
        } else {
        	whatNow = "followSpeaker";
        }
        
        // The argument is ignored. The probe's result and whatNow decide what happens next.
        new CheckTheSessionGet().execute("reloginFirst");
		
	}
	
    /**
     * Sends a back key down and then a back key up through this activity's own dispatch, so the
     * usual back handling runs as if the hardware key were pressed. The platform acts on the back
     * key's release only after it has seen the matching press, so both events are needed.
     */
    public void dispachBackKey(){
    	
    	KeyEvent dispatchkdn = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        this.dispatchKeyEvent(dispatchkdn);
        
        KeyEvent dispatchkup = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        this.dispatchKeyEvent(dispatchkup);
        
    }
    
    /**
     * Sends DELETE parties/<speaker>/subscribe with the stored cookie. Unlike the follow task, it
     * reads the speaker from followedSpeakerId rather than from its argument. Only a 204 counts as
     * success; any other status is raised as an IOException so the shared error path runs and null
     * is returned.
     */
    class RequestUserUnfollowSpeakerPost extends AsyncTask<String, String, String> {
        protected String doInBackground(String... uri) {
            String speakerId = String.valueOf(followedSpeakerId);

            final String servUrl = Utilities.addressMain
                    + "parties"
                    + "/" + speakerId + "/"
                    + "subscribe";
    						
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpDelete httpdelete;

            try {
            	
	            SecurePreferences sessionPref = _appPrefsSecure;
	            String myCookie = sessionPref.getString("myCookie");
	            
	            httpdelete = new HttpDelete(servUrl);
				
				httpdelete.setHeader("Accept", "application/json");
				httpdelete.setHeader("Content-type", "application/json");
				
				httpdelete.setHeader("Cookie", myCookie);
	            
				HttpResponse response = httpclient.execute(httpdelete);
				
				// Every response in this class is passed to Utilities.StoreRestoreTheSession
				// before its status is checked.
				Utilities.StoreRestoreTheSession(response);
				
                StatusLine statusLine = response.getStatusLine();
                
                if(debug) Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                
                if(statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT ){

                    responseString = "success";

                    if(debug) Log.d("EDTA", "204: Speaker UNfollowed");
                    
                } else {

                	// The body of a non-204 response is opened and closed without being read, and
                	// then the status reason is thrown.
                	HttpEntity httpEntity = response.getEntity();
                	InputStream is = httpEntity.getContent();
                	
                    is.close();

                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (Exception e) {
                
            	// doInBackground runs off the UI thread, so the message and the dismiss are posted
            	// with runOnUiThread; the extra Thread only carries that post. responseString
            	// stays null, so onPostExecute does nothing.
            	if(debug) Log.d("EDTA", "Couldn't make a successful request! " + e);
				Thread thread = new Thread() {
				    @Override
				    public void run() {
				           runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                	String message = "Something went wrong, please visit Digital services area.";

				                	Utilities.Message(ActivityEmaterialsLibrary.this, message);
				                	Utilities.dismissProgressDialog();
				                }
				            });
				    }
				};

				thread.start();
            }

            return responseString;
        }

        /**
         * On success the dialog is left open here. RequestFollowedSpeakersGet closes it after
         * reloading the followed list.
         */
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (result != null) {
            	
            	try{
            		
            		if(debug) Log.d("EDTA", "Sp34ker UNFollow3D.");
            		
            		new RequestFollowedSpeakersGet().execute("gem");
            		
            	} catch (Exception e) {
            		if(debug) Log.d("EDTA", e.getMessage() + "");
            	}
            }
        }
    }
	
    /**
     * POSTs to parties/<argument>/subscribe. Callers pass String.valueOf(followedSpeakerId), so
     * speaker 17 gives a URL ending in parties/17/subscribe. Only a 204 sets "success"; any other
     * status takes the shared error path.
     */
    class RequestUserFollowSpeakerPost extends AsyncTask<String, String, String> {
        protected String doInBackground(String... uri) {

            /**
             * 
             * HTTP post
             * 
             */
            
            final String servUrl = Utilities.addressMain + "parties" + "/" + uri[0] + "/" +
            		"subscribe";
            
            if(debug) Log.d("EDTA", servUrl);
                        
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(servUrl);
            
            String responseString = null;
            
            
                try {
                	
    	            httppost.setHeader("Accept", "application/json");
    	            httppost.setHeader("Content-type", "application/json");
    	            
    	            SecurePreferences sessionPref = _appPrefsSecure;
    	            String myCookie = sessionPref.getString("myCookie");
    	            
                    httppost.setHeader("Cookie", myCookie);
                    
                    HttpResponse response;
                    
                    response = httpclient.execute(httppost);

    				Utilities.StoreRestoreTheSession(response);
    				
                    StatusLine statusLine = response.getStatusLine();
                    
                    if(debug) Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                    
                    // A follow is confirmed by 204 No Content, so no body is read on success.
                    if(statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT){
                    	
                        responseString = "success";
                        
                        if(debug) Log.d("EDTA", "204: Speaker followed");
                    
                    } else {
                    	
                        //Closes the connection.
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                    
    	            
                } catch (Exception e) {
                	Log.d("EDTA", "Couldn't make a successful request! " + e);
                	// Like the unfollow task, this error path also dismisses the progress
                	// dialog after a failed follow.
                	Thread thread = new Thread() {
    				    @Override
    				    public void run() {
    				           runOnUiThread(new Runnable() {
    				                @Override
    				                public void run() {
    				                	String message = "Something went wrong, please visit Digital services area.";
    				                	Utilities.Message(ActivityEmaterialsLibrary.this, message);
    				                	Utilities.dismissProgressDialog();
    				                }
    				            });
    				    }
    				};

    				thread.start();
                }
            

            return responseString;
        }

        /**
         * This path closes the dialog before the followed-speakers refresh, unlike the unfollow
         * path. doInBackground returns only null or "success", so every non-null result here takes
         * the refresh branch.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            if (result != null) {

                try {

                    Log.d("EDTA", "Sp34ker Follow3D.");
                    Utilities.dismissProgressDialog();
                    
                    if(result.equals("success")){
                        new RequestFollowedSpeakersGet().execute("gem");
                    } else {
                    	if(debug) Log.d("EDTA", "WHAT THE FUCK!!?!!?!");
                    }

                } catch (Exception e) {
                    Log.d("EDTA", e.getMessage() + "");
                }

            }

        }
    }
    
    /**
     * Fetches the sessions the user attended for Utilities.eventSlug and replaces the local
     * attended-sessions table. The body of a 401 is read as well as that of a 200, so both reach
     * onPostExecute. A body that is not a JSON array is caught there and only logged.
     */
    class RequestProfileSessionAttendanceGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();
            
            final String servUrl = Utilities.addressMain +"profile"+"/"+"attendedSessions"+"?eventSlug="+Utilities.eventSlug;

            HttpResponse response;
            String responseString = null;

            try {

                    HttpGet get = new HttpGet(servUrl);
                    get.setHeader("Accept", "application/json");
                    get.setHeader("Content-type", "application/json");
                    
                    SecurePreferences sp = _appPrefsSecure;
    	            String myCookie = sp.getString("myCookie");
                    get.setHeader("Cookie", myCookie);
                    
                    response = httpclient.execute(get);
                    
    				Utilities.StoreRestoreTheSession(response);

                    StatusLine statusLine = response.getStatusLine();
                    // Any status other than 200 or 401 is thrown after closing the body, so
                    // responseString stays null.
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();
                    } else{
                        //Closes the connection.
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }

            } catch (Exception e) {
                if(debug) Log.d("EDTA", "Couldn't make a successful request!");
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            if (result != null) {

                try {
                	
                	if(debug) Log.d("EDTA", result);
                	
                	ArrayList<AttendedSessions> arrayForDb = new ArrayList<AttendedSessions>();
                	
                	JSONArray resultJSON = new JSONArray(result);
                    
                    int resultLength = resultJSON.length();
                    
                    for(int i = 0; i < resultLength; i++){
                    	
                        JSONObject sessionAttended = resultJSON.getJSONObject(i);
                        
                        AttendedSessions singleSession = new AttendedSessions();
                        
                        // Both "id" and "sessionId" go to session_id. When both are present, the
                        // later "sessionId" wins; for example, {"id":3,"sessionId":40} stores 40.
                        if(sessionAttended.has("id") && !sessionAttended.isNull("id")){
                        	int id = sessionAttended.getInt("id");
                        	singleSession.setSession_id(id);
                        }
                        
                        if(sessionAttended.has("sessionId") && !sessionAttended.isNull("sessionId")){
                        	int sessionId = sessionAttended.getInt("sessionId");
                        	singleSession.setSession_id(sessionId);
                        }
                        
                        
                        arrayForDb.add(singleSession);
                        
                    }
                	
                    // The whole list is handed over after the loop. A parse error on any element
                    // skips this reload and keeps the earlier rows.
                    DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsLibrary.this);
                    db.reloadAttendedSessions(arrayForDb);
                    db.close();
	            	
				
                } catch (Exception e) {
                	
                    if(debug) Log.d("EDTA", e.getMessage() + "");
               
                }
            }
            
        }

    }
    
    /**
     * Fetches profile/subscribedTo and stores each entry's id and name as a FollowedSpeakers row,
     * replacing the local table. It then refetches the orders. It is the last request of both the
     * follow chain and the unfollow chain.
     */
    public class RequestFollowedSpeakersGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {

        	
            final String servUrl = Utilities.addressMain + "profile/subscribedTo";

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            String responseString = null;
            HttpGet get;

            try {
                            	
                    get = new HttpGet(servUrl);
                    get.setHeader("Accept", "application/json");
                    get.setHeader("Content-type", "application/json");
                    
    	            SecurePreferences sp = _appPrefsSecure;
    	            String myCookie = sp.getString("myCookie");
                    get.setHeader("Cookie", myCookie);
                    
                    response = httpclient.execute(get);

    				Utilities.StoreRestoreTheSession(response);

                    StatusLine statusLine = response.getStatusLine();
                    Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                    // Both 200 and 201 are read as a body to parse. Any other status is logged and
                    // thrown.
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();

                        Log.d("EDTA", "HTTP status SC_OK");
                    } else if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        responseString = out.toString();
                        out.close();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);
                    } else{

                        // Closes the connection.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);

                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());


                    }
         
            } catch (Exception e) {
                Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try{
            
                if (result != null){

                    Log.d("EDTA", "Followed Speakers response: " + result);
                	
                	ArrayList<FollowedSpeakers> arrayForDb = new ArrayList<FollowedSpeakers>();
                	
                	JSONArray resultJSON = new JSONArray(result);
                    
                    int resultLength = resultJSON.length();
                    
                    for(int i = 0; i < resultLength; i++){
                    	
                        JSONObject sessionAttended = resultJSON.getJSONObject(i);
                        
                        FollowedSpeakers singleSpeaker = new FollowedSpeakers();
                        
                        // Fields are set only when their key is present and non-null; an entry
                        // with neither still adds an empty FollowedSpeakers row.
                        if(sessionAttended.has("id") && !sessionAttended.isNull("id")){
                        	int id = sessionAttended.getInt("id");
                        	singleSpeaker.setSpeaker_id(id);
                        }
                        
                        if(sessionAttended.has("name") && !sessionAttended.isNull("name")){
                        	String name = sessionAttended.getString("name");
                        	singleSpeaker.setName(name);
                        }
                        
                        arrayForDb.add(singleSpeaker);
                        
                    }

                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                    db.reloadFollowedSpeakers(arrayForDb);
                    db.close();

                    // The orders reload starts only after the followed list is in the database.
                    new RequestOrdersGet().execute("whatever");

                }
                
                // This also runs for a null result and closes the dialog after a failed request. A
                // parse error skips it.
                Utilities.dismissProgressDialog();

            }catch (JSONException je) {
                if(debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
            } catch (Exception e) {
                if(debug) Log.d("EDTA", e.getMessage() + "");
            }

        }

    }
    
    /**
     * Fetches profile/materials and hands the array to HandleMaterialItems. The table it rebuilds
     * is where Email_onClick looks up the attachment name.
     */
    class RequestMaterialsGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {
        	
            final String servUrl = Utilities.addressMain+"profile"+"/"+"materials";

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            String responseString = null;
            HttpGet get;

            try {
                            	
                    get = new HttpGet(servUrl);
                    get.setHeader("Accept", "application/json");
                    get.setHeader("Content-type", "application/json");
                    
    	            SecurePreferences sp = _appPrefsSecure;
    	            String myCookie = sp.getString("myCookie");
                    get.setHeader("Cookie", myCookie);
                    
                    response = httpclient.execute(get);

    				Utilities.StoreRestoreTheSession(response);

                    StatusLine statusLine = response.getStatusLine();
                    Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                    // As in the other GET tasks, 200 and 201 are both accepted as a readable body.
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();

                        Log.d("EDTA", "HTTP status SC_OK");
                    } else if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        responseString = out.toString();
                        out.close();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);
                    } else{

                        // Closes the connection.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);

                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                    
            } catch (Exception e) {
                Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
        	
            super.onPostExecute(result);

            try{

                if (result != null){

                    Log.d("EDTA", "orderItemsGet response: " + result);
    
                    JSONArray orderItems = new JSONArray(result);

                    HandleMaterialItems(orderItems);

                }
                
                // The startup step starts this request next to RequestOrdersGet, so whichever
                // finishes first closes the dialog.
                Utilities.dismissProgressDialog();

            }catch (JSONException je) {
            	
                if(debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
                
            } catch (Exception e) {
            	
                if(debug) Log.d("EDTA", e.getMessage() + "");
                
            }

        }

    }
    
    /**
     * Fetches profile/orders, then onPostExecute clears the grid and rebuilds it through
     * HandleLibraryItems. The startup step and every followed-speakers refresh start this task.
     */
    class RequestOrdersGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {

        	
            final String servUrl = Utilities.addressMain + "profile/" + "orders";

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            String responseString = null;
            HttpGet get;

            try {

      
                    get = new HttpGet(servUrl);
                    get.setHeader("Accept", "application/json");
                    get.setHeader("Content-type", "application/json");
                    
    	            SecurePreferences sp = _appPrefsSecure;
    	            String myCookie = sp.getString("myCookie");
                    get.setHeader("Cookie", myCookie);
                    
                    response = httpclient.execute(get);

    				Utilities.StoreRestoreTheSession(response);

                    StatusLine statusLine = response.getStatusLine();
                    Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();

                        Log.d("EDTA", "HTTP status SC_OK");
                    } else if(statusLine.getStatusCode() == HttpStatus.SC_CREATED){

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        responseString = out.toString();
                        out.close();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);
                    } else{

                        // Closes the connection.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();
                        
                        Log.d("EDTA", "HTTP status :" + responseString);

                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());


                    }
                    
            } catch (Exception e) {
                Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null){

                Log.d("EDTA", "orderItemsGet response: " + result);

                try{
                    
                    // The adapter is cleared before parsing, so a response that is not a JSON
                    // array leaves the grid empty instead of showing the earlier rows.
                    gridLibrary.setAdapter(null);
      
                    JSONArray orderItems = new JSONArray(result);

                    HandleLibraryItems(orderItems);


                }catch (JSONException je) {
                    if(debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
                } catch (Exception e) {
                    if(debug) Log.d("EDTA", e.getMessage() + "");
                }
                
            }
            
        }

    }
    
    /**
     * Fetches the ePoints counters for this event. On a 401 it starts a login from the worker
     * thread and returns null. After that login, the dispatcher runs whatever step whatNow names;
     * a 401 on the request made after that login ("relogged") is a plain failure.
     */
    class RequestePointsStatsGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {
        	
            // With eventSlug s, the URL is Utilities.addressMain followed by
            // profile/ePoints?eventSlug=s.
            final String servUrl = Utilities.addressMain+"profile"+"/"+"ePoints"+"?eventSlug="+Utilities.eventSlug;

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            String responseString = null;
            HttpGet get;

            try {
                            	
                    get = new HttpGet(servUrl);
                    get.setHeader("Accept", "application/json");
                    get.setHeader("Content-type", "application/json");
                    
    	            SecurePreferences sp = _appPrefsSecure;
    	            String myCookie = sp.getString("myCookie");
                    get.setHeader("Cookie", myCookie);
                    
                    response = httpclient.execute(get);

    				Utilities.StoreRestoreTheSession(response);

                    StatusLine statusLine = response.getStatusLine();
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();
                    } else if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED && !"relogged".equals(uri[0])){
                    	
                    	// responseString stays null on this branch, so onPostExecute does nothing
                    	// for this request.
                    	new RequestUserLoginPost().execute("whatever");
                    	
                    } else{

                        // Closes the connection.
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                    
            } catch (Exception e) {
                if(debug) Log.d("EDTA", "Couldn't make a successful request! ePoints");
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
        	
            super.onPostExecute(result);
            
            if (result != null){

                Log.d("EDTA", "pointsResponse: " + result);

                try{
    
                	JSONObject pointsResponse = new JSONObject(result);
                	
                	// Each counter is stored in AppPreferences first, and the view then shows the
                	// value read back. A missing key leaves that counter's preference and view as
                	// they were.
                	if(pointsResponse.has("available")){
                		availableEPoints =  pointsResponse.getString("available");
                		_appPrefs.setUserEpointsAvailable(availableEPoints);
                		noAvailableEPoints.setText(_appPrefs.getUserEpointsAvailable());
                	}
                	
                	if(pointsResponse.has("used")){
                		usedEPoints = pointsResponse.getString("used");
                		_appPrefs.setUserEpointsSpent(usedEPoints);
                		noUsedEPoints.setText(_appPrefs.getUserEpointsSpent());
                	}

                }catch (JSONException je) {
                    if(debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
                } catch (Exception e) {
                    if(debug) Log.d("EDTA", e.getMessage() + "");
                }
                
            }
            
        }

    }
    
	/**
	 * Logs in with the stored username and password for Utilities.eventSlug and then continues the
	 * step named by whatNow. The probe or the e-points request starts it from its doInBackground
	 * after a 401. A status other than 200 shows the shared error message and closes the dialog.
	 */
	class RequestUserLoginPost extends AsyncTask<String, String, String> {
		
        protected String doInBackground(String... uri) {
        	
            final String servUrl = Utilities.addressMain + "login";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(servUrl);

            String responseString = null;
            
                try {

                    String username = _appPrefsSecure.getString("username");
                    String password = _appPrefsSecure.getString("password");
                    
                    // The body is a flat JSON object of three strings, shaped like
                    // {"eventSlug":"s","password":"p","email":"u"}. The key order follows the
                    // HashMap's iteration.
                    Map<String, String> parameters = new HashMap<String, String>();

                    parameters.put("eventSlug", Utilities.eventSlug);
                    parameters.put("password", password);
                    parameters.put("email", username);

                    Gson encodeJson = new GsonBuilder().create();
                    String json = encodeJson.toJson(parameters, Map.class);

                    // The body is encoded as UTF-8 with JSON headers. Unlike the other requests in
                    // this class, no stored cookie is attached here.
                    httppost.setEntity(new StringEntity(json, "UTF-8"));
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-type", "application/json");

                    HttpResponse response;
                    
                    response = httpclient.execute(httppost);

    				Utilities.StoreRestoreTheSession(response);
    				
                    //Checking response.
                    StatusLine statusLine = response.getStatusLine();
                    Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());

                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        responseString = out.toString();

                        Log.d("EDTA", "HTTP status SC_OK");
                    } else {

                        //Closes the connection.
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                    
                } catch (Exception e) {
                    Log.d("EDTA", "Couldn't make a successful request! " + e);
                    Thread thread = new Thread() {
    				    @Override
    				    public void run() {
    				           runOnUiThread(new Runnable() {
    				                @Override
    				                public void run() {
    				                	String message = "Something went wrong, please visit Digital services area.";

    				                	Utilities.Message(ActivityEmaterialsLibrary.this, message);
    				                	Utilities.dismissProgressDialog();
    				                }
    				            });
    				    }
    				};

    				thread.start();
                }
            

            return responseString;
        }

        protected void onPostExecute(String result) {
        	
            super.onPostExecute(result);
            
            // A null result means the login failed and its error path has already shown a message,
            // so nothing more runs.
            if (result != null) {

                try {
                	Log.d("EDTA", "Logged back in.");

                	// These three whatNow values match the dispatcher in CheckTheSessionGet. Any
                	// other value ends the chain here without a request.
                	if(whatNow.equals("followSpeaker")){
                        new RequestUserFollowSpeakerPost().execute(String.valueOf(followedSpeakerId));
                	} else if(whatNow.equals("unfollowSpeaker")){
                        new RequestUserUnfollowSpeakerPost().execute(String.valueOf(followedSpeakerId));
                	} else if(whatNow.equals("startUp")){
                		// "relogged": a further 401 on the e-points ends there, not in another login.
                		new RequestePointsStatsGet().execute("relogged");
                        new RequestOrdersGet().execute("whatever");
                        new RequestMaterialsGet().execute("whatever");
                        new RequestProfileSessionAttendanceGet().execute("whatever");
                        new Utilities.RequestProfileSubscribedToGet(ActivityEmaterialsLibrary.this).execute("whatever");
                	}
                	
                } catch (Exception e) {
                    Log.d("EDTA", e.getMessage() + "");
                }
                
            }
        }
    }
	
	
	/**
	 * Probes the stored session before any authenticated call. A 200 runs the step named by
	 * whatNow straight away; a 401 logs in again and RequestUserLoginPost runs the same step
	 * afterwards. Any other status, or a network error, shows a message, closes the dialog and
	 * returns null.
	 */
	class CheckTheSessionGet extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();

            // The probe sets no Accept, Content-type or Cookie header of its own, unlike the
            // requests it guards.
            final String servUrl = Utilities.addressMain +"profile?eventSlug="+Utilities.eventSlug;

            HttpResponse response;
            String responseString = null;

            try {

                HttpGet get = new HttpGet(servUrl);
                response = httpclient.execute(get);

				Utilities.StoreRestoreTheSession(response);
				
                //Checking response.
                StatusLine statusLine = response.getStatusLine();

                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
                	// The login starts from the worker thread while responseString stays null.
                	// This probe's onPostExecute therefore does nothing, and the login's
                	// onPostExecute continues instead.
                	new RequestUserLoginPost().execute("whatever");
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (Exception e) {
                Log.d("EDTA", "Couldn't make a successful request!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "Something went wrong, please visit Digital services area.";
                        Utilities.Message(ActivityEmaterialsLibrary.this, message);
                        Utilities.dismissProgressDialog();
                    }
                });
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {

                	Log.d("EDTA", result);
                	
                	if(whatNow.equals("followSpeaker")){
                        new RequestUserFollowSpeakerPost().execute(String.valueOf(followedSpeakerId));
                	} else if(whatNow.equals("unfollowSpeaker")){
                        new RequestUserUnfollowSpeakerPost().execute(String.valueOf(followedSpeakerId));
                	} else if(whatNow.equals("startUp")){
                		// "showme" lets a 401 on the e-points request start one more login. That
                		// login's dispatcher then passes "relogged", which stops a further 401
                		// from looping.
                		new RequestePointsStatsGet().execute("showme");
                        new RequestOrdersGet().execute("whatever");
                        new RequestMaterialsGet().execute("whatever");
                        new RequestProfileSessionAttendanceGet().execute("whatever");
                        new Utilities.RequestProfileSubscribedToGet(ActivityEmaterialsLibrary.this).execute("whatever");
                	}

                } catch (Exception e) {
                    Log.d("EDTA", e.getMessage() + "");
                }
                
                
            }
        }

    }
	
	/**
	 * Sends the user the presentation's downloaded material (arguments: the presentation, the file
	 * name) through the Mail helper and returns "noNet", "yesNet" or "failed". Email_onClick
	 * starts it.
	 */
	private class SendTheEmail extends AsyncTask<String, Void, String> {
		
		protected String doInBackground(String... arg0) {
			
			// result is a static field shared by every run. Resetting it keeps a "failed" from an
			// earlier send from carrying over.
			result = "";
			
			// Connectivity is checked again at send time, replacing the value stored in onCreate.
			thereWasInternet = Utilities.isNetworkAvailable(ActivityEmaterialsLibrary.this);
			
			if(thereWasInternet){
				
				// The sending account's password is the setting era.smtp.password, not part of the app.
				Mail m = new Mail("sender@mail.example", System.getProperty("era.smtp.password")); 

				// The recipient is the stored login username, so that username is used as an email
				// address.
				String[] toArr = {_appPrefsSecure.getString("username")}; 
				m.setTo(toArr); 
				m.setFrom("sender@mail.example"); 
				m.setSubject("E-material: " + arg0[0]); 
				m.setBody("The material of the presentation " + arg0[0] + " is attached."); 
				// The attachment path is the external storage root plus obderex/eraedta2015/ plus
				// the name from Email_onClick, so M.pdf resolves to that folder's M.pdf.
				m.setAttachment(new File(Environment.getExternalStorageDirectory(), "obderex/eraedta2015/" + arg0[1])); 

				try { 
					
				m.send(); 
				
				} catch(Exception e) { 
				
				result = "failed";
					
				e.printStackTrace();

				}
				
				// Any exception from send sets "failed". Otherwise the send counts as done and
				// "yesNet" is returned.
				if(!result.equals("failed")) result = "yesNet";
		        
		        return result;
		        
			} else{
				
				result = "noNet";
				
				return result;
				
			}
	        
		}

	         /**
	          * Exactly one of the three messages is shown, matching the code returned by
	          * doInBackground. No progress dialog is involved in sending.
	          */
	         protected void onPostExecute(String result) {
	        	 
				if(result.equals("noNet")){
		        	String message = "You need to be connected to internet to be able to send an email. Please check your" +
		        			" internet connection and try again.";
		        	
		        	Utilities.Message(ActivityEmaterialsLibrary.this, message);
		         } 
				
				if(result.equals("yesNet")){
		        	String message = "Your email was sent successfully.";
		        	
		        	Utilities.Message(ActivityEmaterialsLibrary.this, message);
		         } 
				
				if(result.equals("failed")){
		        	String message = "Internal server error. Code 573834A6.";
		        	
		        	Utilities.Message(ActivityEmaterialsLibrary.this, message);
		         } 

	    }
	     
	}
	
	/**
	 * The next step, shared by the probe and login dispatchers: "startUp" is set in onCreate, and
	 * "followSpeaker" or "unfollowSpeaker" is set in FollowSpeaker_OnClick. The dispatchers read
	 * it when their request completes, not when the request starts.
	 */
	private static String whatNow = "";


}
