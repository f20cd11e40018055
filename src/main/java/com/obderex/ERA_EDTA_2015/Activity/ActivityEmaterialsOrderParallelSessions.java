/*
 * Lets the user collect parallel-session talks into a local cart of current orders, send them to
 * the event web service, and keep the local orders in step with the server's list. onCreate
 * empties the cart and, when online, starts CheckTheSessionGet with requestType set to "get". A
 * valid session leads to DoTheFunkyFunk, which snapshots the cart and, by requestType, runs either
 * GetOrdersGet or RequestOrderPost. GetOrdersGet reloads the orders through HandleOrderItems and
 * ResetParallelGrid; RequestOrderPost moves the confirmed talks out of the cart. A 401 on the
 * session check detours through RequestUserLoginPost, which also ends in DoTheFunkyFunk. The
 * static requestType, bulkOrders and orderCounter carry state between these steps, so requestType
 * must be set before the session check starts.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.EmatCurrentSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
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

/**
 * Most fields are static, so the views and the request state are shared by every instance of this
 * screen; a new instance started by RequestOrderPost overwrites them in its own onCreate.
 */
public class ActivityEmaterialsOrderParallelSessions extends Activity {
	
	//cache
			SecurePreferences _appPrefsSecure;
			
	
		///////////////////////////////
		///// header variable
		////////////////////
		private static RelativeLayout lytHeader;
		private static LinearLayout btnLeft,btnRight;
		private static TextView txtHeaderTitle;
		
		
		/**
		 * Set in onCreate and HandleCurrentSessions and reused by ResetParallelGrid, which
		 * therefore needs onCreate to have run first.
		 */
		static GridView grid;
		static Button btnOrder, btnReset;
		static String userId;
		/**
		 * JSON body of the cart built in DoTheFunkyFunk and sent unchanged by RequestOrderPost.
		 */
		static String bulkOrders;
		/**
		 * Number of cart orders at send time; RequestOrderPost counts it down once per returned
		 * id, e.g. 3 orders with ids 4, 5 and 6 coming back go 3, 2, 1, 0, and the screen restarts
		 * at zero.
		 */
		static int orderCounter;
		/**
		 * Holds the talk of the order last matched in RequestOrderPost while it is removed from
		 * the cart and added to orders.
		 */
		private static int talkId;
		private static AppPreferences _appPrefs;
		
		/**
		 * Chooses what DoTheFunkyFunk sends once the session check passes: "get" reloads the
		 * server's orders, "post" submits the cart, and any other value sends nothing.
		 */
		static String requestType = "";
		
		
		//internet
				static boolean thereWasInternet;
		
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.e_materials_order_parallel_sessions);
		
		////////////////
		//// DB  init
		///////////////
		
		//clear the current orders
		DatabaseHelper db1 = new DatabaseHelper(this);
		// Empties the cart on every start, so the screen always opens with no talks selected,
		// including when RequestOrderPost restarts it after a full order.
		db1.resetCurrentOrders();
		db1.close();
    	
		//cache
		_appPrefs = new AppPreferences(getApplicationContext());
		// Holds the login username and password and the session cookie that the network tasks
		// read.
		_appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "YOUR_SECURE_PREFS_KEY", true);

		userId= Integer.toString(_appPrefs.getUserId());

		// find the layout items in the xml
		
		btnOrder = (Button) findViewById(R.id.btnOrder);
		btnReset= (Button) findViewById(R.id.btnReset);
		grid = (GridView) findViewById(R.id.grdCurrentSessions);
		
		
		////
		// HEADER
		///
		
		  LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
			inflater.inflate(R.layout.header, lytHeader,true);
			
			// These ids exist only after the header layout has been inflated into lytHeader on the
			// line above, so the inflate must come first.
			btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
			btnRight = (LinearLayout) findViewById(R.id.btnRight);
			txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		
	        txtHeaderTitle.setText("Order parallel sessions");
		
		// ACTION_DOWN must return true for the view to receive the matching ACTION_UP; the pressed
		// drawable shows between the two, and the release opens ActivityEmaterials.
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 	
				{
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				 {
					Intent k = new Intent(getApplicationContext(),ActivityEmaterials.class);
					startActivity(k);
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					return true;
				}  
				else
					return false;
			}

		});
		
		// Same press-then-release pattern as the back button, but the release opens ActivityHome.
		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 	
				{
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				 {
					Intent k = new Intent(getApplicationContext(),ActivityHome.class);
					startActivity(k);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
					return true;
				}  
				else
					return false;
			}

		});
		
		
	

	
		// Only ACTION_UP acts; ACTION_DOWN falls through to the final return true so that the
		// release is delivered, and any other action returns false.
		btnOrder.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
 			        if (event.getAction() == MotionEvent.ACTION_UP) {
 			        	
 			        	// let's check first if there was anything selected
 			        	
 			        	//check for items in current orders db
 			    		DatabaseHelper db1 = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);
 			    		// The cart is checked before the network, so an empty cart gives its
 			    		// message even when offline.
 			    		boolean thereAreCurrentOrders = db1.areThereCurrentOrders();
 			    	 	db1.close();
 			        	 			    		   
 			    		//before we execute the intent check if there is internet
					    	 thereWasInternet = Utilities.isNetworkAvailable(ActivityEmaterialsOrderParallelSessions.this);
					    	 	if (thereAreCurrentOrders)
					    	 	{
					    	 		// With a full cart but no network nothing further happens here
					    	 		// and no message is shown.
					    	 		if (thereWasInternet) {
					
										showMessageOrder(ActivityEmaterialsOrderParallelSessions.this, true, "Close", "Order");
												
					    	 		}
					    		    
					    	 	}
					    	 	else
					    		 Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "You haven't selected any order.");
					    	 
					    	 
					    	 return true;
 			        } else
 			            return false;
				}
				
				return true;}
		});
		
		
		// Shows the progress dialog first, because ResetParallelGrid empties the cart in the
		// background, redraws the grid and dismisses the dialog when it finishes.
		btnReset.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
 			        if (event.getAction() == MotionEvent.ACTION_UP) {
 			      
    	
					    	 Utilities.showProgressDialog(ActivityEmaterialsOrderParallelSessions.this);
					    	 new ResetParallelGrid().execute("");
					   			    	
					    	 return true;
 			        } else
 			            return false;
				}
				
				return true;}
		});
		
		
        
        //show the progress dialog
        Utilities.showProgressDialog(this);
        
        //check for internet connection before we check who is the user
        thereWasInternet = Utilities.isNetworkAvailable(this);
	     
		// Offline, the grid is filled from the local database only and the progress dialog shown
		// above is dismissed here.
		if (thereWasInternet)
		{		
			requestType = "get";
			//check the session before getting the orders
		       new CheckTheSessionGet().execute("get");
		}
		
		else
		{
			HandleCurrentSessions();
			Utilities.dismissProgressDialog();
		}
		
	}
	
	/**
	 * Builds a fresh adapter from the sessions that getCurrentSessions returns and attaches it to
	 * the grid on each call; any exception is only printed.
	 */
	public void HandleCurrentSessions()
	{
		//populate the grid view with data from db
		try
		{
			//get content of DB and inject into the arraylist
			DatabaseHelper Database = new DatabaseHelper(this);
			ArrayList<Sessions> sessions = new ArrayList<Sessions>(Database.getCurrentSessions());
		
			
			EmatCurrentSessionsAdapter adapter = new EmatCurrentSessionsAdapter(this, R.layout.list_item_emat_current_session, sessions); 
			grid = (GridView) findViewById(R.id.grdCurrentSessions);
			
			adapter.notifyDataSetChanged();
			grid.setAdapter(adapter);
			grid.invalidateViews();
			
			Database.close();
	
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
    	
	}
	
	/**
	 * Toggles one talk in the cart. The clicked view's grandparent is the list item whose tag
	 * holds the Talks, and its id is added if it is not in current orders or removed if it is. The
	 * grid is not redrawn here.
	 */
	public void TalkToOrder_onClick (View View) {

		
		try
		{
			View lytTheTalkItem = (View) View.getParent().getParent(); // Getting the whole view
			Talks talk_item = (Talks) lytTheTalkItem.getTag(); // the talk data is stored as the tag of the whole view

			int this_talk_id = talk_item.getTalk_id(); // getting the actual id of the talk to order

			boolean onMyCurrentOrders;

			DatabaseHelper DBHelper2 = new DatabaseHelper(this);
			onMyCurrentOrders = DBHelper2.isItInCurrentOrders(this_talk_id);

			DBHelper2.close();
			
			DatabaseHelper Database = new DatabaseHelper(this);
			if (onMyCurrentOrders==false)
			{
			
				
				if (Utilities.debug)
					Log.d("EDTA", "Added Talk to My Current Orders");
						
				Database.addToCurrentOrders(this_talk_id);
				
			}
			else
			{
				if (Utilities.debug)
					Log.d("EDTA", "Removed Talk from My Current Orders");

				Database.removeFromCurrentOrders(this_talk_id);
			}

			Database.close();
		}
		catch (Exception e)
				{
				e.printStackTrace();
				}
	}
	
	/**
	 * Shows the cart's talk titles in a dialog before ordering, each followed by a blank line, so
	 * orders for talks titled A and B give "A\n\nB\n\n". With two_buttons false the second button
	 * and its divider are hidden.
	 */
	public void showMessageOrder(final Context context, boolean two_buttons, final String button1_text, final String button2_text) {
	    final Dialog dialog = new Dialog(context,R.style.dialog_style);
	    dialog.setContentView(R.layout.popup_order_message);
	    TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
	    
	    final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
	    final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
	    LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);
	    
	    //loop through db for my current orders
	    String message = "";
	    DatabaseHelper db = new DatabaseHelper(this);

  	    ArrayList<Order> CurrOrders = db.getAllCurrentOrders();

		  for(Order CurrOrder : CurrOrders){
			  
			  int talkId = CurrOrder.getTalk_id();
			  
			  //search for the talk
			  DatabaseHelper dbTalk = new DatabaseHelper(this);
			  // getThatTalk is expected to return at least one talk for the order's id; the first
			  // entry supplies the title.
			  String talkTitle = ((Talks) dbTalk.getThatTalk(talkId).get(0)).getTitle();
			  message = message + talkTitle + "\n\n";
			}

	    text.setText(message);
	    btn1.setText(button1_text);
	    btn2.setText(button2_text);
	    
	   
	    if(two_buttons == false)
	    {
	    	lytVerticalGrayLine.setVisibility(View.GONE);
	    	btn2.setVisibility(View.GONE);
	    }
	    
	    // Pressing highlights the button, a cancelled gesture restores white on black, and
	    // releasing only closes the dialog.
	    btn1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			
				if (event.getAction() == MotionEvent.ACTION_DOWN) 	
				{
					btn1.setBackgroundColor(Color.parseColor("#0076be"));
					btn1.setTextColor(Color.WHITE);
					return true;
				}
				
            	else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            	{
            		btn1.setBackgroundColor(Color.WHITE);
    	    		btn1.setTextColor(Color.BLACK);
    	    		return false;
            	}
            	
            	else if (event.getAction() == MotionEvent.ACTION_UP)
            	{
            		dialog.dismiss();
	    			return true;
            	}
				return false;
			}
			});
	    
	    // On release, when online it sets requestType to "post" before starting CheckTheSessionGet
	    // so that DoTheFunkyFunk picks RequestOrderPost; when offline it only shows a message. The
	    // dialog closes in both cases.
	    btn2.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) 	
			{
				btn2.setBackgroundColor(Color.parseColor("#0076be"));
				btn2.setTextColor(Color.WHITE);
				return true;
			}
			
        	else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        	{
        		btn2.setBackgroundColor(Color.WHITE);
	    		btn2.setTextColor(Color.BLACK);
	    		return false;
        	}
        	
        	else if (event.getAction() == MotionEvent.ACTION_UP)
        	{
        		
        		if (Utilities.isNetworkAvailable(ActivityEmaterialsOrderParallelSessions.this))
           	 	{

           	 		Utilities.showProgressDialog(ActivityEmaterialsOrderParallelSessions.this);
           	 		requestType = "post";
					new CheckTheSessionGet().execute("whatever");
           	 	}
				
           	 	else
           	 	{
           	 		//show message
           	 		Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "You need to be online to be able to order presentations.");	    	
           	 	}	
        		
        		dialog.dismiss();
        		return true;
        	}
			return false;
		}
		});
	    
	    dialog.show();
	}
	
	/**
	 * Continues after a valid or refreshed session. It stores the cart's size in orderCounter and
	 * its JSON in bulkOrders before any request, so RequestOrderPost sends and counts the same
	 * set, then starts GetOrdersGet or RequestOrderPost according to requestType.
	 */
	public void DoTheFunkyFunk()
	{
		// now get all of my current orders from db and put them in a JSON request
   	 	DatabaseHelper db = new DatabaseHelper(this);

   	    ArrayList<Order> CurrOrders = db.getAllCurrentOrders();
   	    
   	    //how many orders are there
   	    orderCounter = CurrOrders.size();		    	    
   	    bulkOrders = Utilities.makeMeJSONRequestOrders(CurrOrders);
   	                		
 		db.close();
	  
  		 
  		 //send order to webservice
  		 if (requestType.equals("get"))
		        new GetOrdersGet().execute("gimmeTheOrders");
  		 else if (requestType.equals("post"))
  		
  		 new RequestOrderPost().execute("whatever"); 
  		
	}
	

	
	/**
	 * Replaces the local orders with the server's list: rebootOrders runs first, then each JSON
	 * entry becomes an Order and reloadOrders stores them. For example
	 * {"id":7,"presentationId":42,"confirmed":1} gives order 7 for talk 42 with status 1, and a
	 * null presentationId gives talk 0. A parse failure part way through leaves the orders
	 * rebooted and skips both the reload and the grid reset.
	 */
	public void HandleOrderItems(JSONArray jArray)
	{
	
		//reboot the orders in the db before reloading them from the response
  		DatabaseHelper rebootOrders = new DatabaseHelper(this);
  		rebootOrders.rebootOrders();
  		rebootOrders.close();
	
		
		try
		{
			ArrayList<Order> orders = new ArrayList<Order>();
			ArrayList<Integer> presentationIds = new ArrayList<Integer>();
			
			int responseLength = jArray.length();
			
			for (int i =0; i < responseLength; i++)
			{
				
				// getJSONObject throws if an entry is not an object, which ends the whole loop in
				// the catch below.
				JSONObject jsonobjReturned = jArray.getJSONObject(i);
				
				// optInt gives 0 when presentationId is missing or null, so such an entry does not
				// abort the reload.
				presentationIds.add(jsonobjReturned.optInt("presentationId"));
				
				//Step 1. Get all the data needed to process and put them into the object we need in the arrayList of arrays
				
				Order order = new Order();
				
				
				//order id
				if (jsonobjReturned.has("id"))
					order.setOrder_id(jsonobjReturned.getInt("id"));
				
				//talk id...presentationId
				if (jsonobjReturned.has("presentationId") && jsonobjReturned.isNull("presentationId"))
					order.setTalk_id(0);
				if (jsonobjReturned.has("presentationId") && !jsonobjReturned.isNull("presentationId"))
					order.setTalk_id(jsonobjReturned.getInt("presentationId"));
				
				//order date
				if (jsonobjReturned.has("timeOfOrder"))
					order.setOrderDate(jsonobjReturned.getString("timeOfOrder"));
				
				
				//confirmation of the order
				if (jsonobjReturned.has("confirmed") && jsonobjReturned.isNull("confirmed"))
					order.setDelegate_id(0);
				if (jsonobjReturned.has("confirmed") && !jsonobjReturned.isNull("confirmed"))
					order.setStatus(jsonobjReturned.getInt("confirmed"));
				
				
				//Step 2. new ArrayLis of Results with all the fields for each key
					
					orders.add(order);
				    
		    	}
			//now reload the orders in the db
			DatabaseHelper Database = new DatabaseHelper(this);
					
	    		Database.reloadOrders(orders);
	    				
	    		// The grid reset that follows also empties the cart and dismisses the progress
	    		// dialog opened before the request.
	    		Database.close();
	    		
	    		//now reset the grid
	    		new ResetParallelGrid().execute("finally");
			}
	 		
			catch (Exception e)
		    {
		    	e.printStackTrace();
		    }		
		
		}
		


	
	/**
	 * Logs in again with the cached credentials after the profile check gets a 401. The body is a
	 * JSON map holding eventSlug, password and email, and only the body of a 200 reply is
	 * returned.
	 */
	class RequestUserLoginPost extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			// Log users in
			String url= Utilities.addressMain + "login";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			HttpResponse response;
			String responseString = null;
			try {
				
				//Get username and password for server login from cached values
				String username = _appPrefsSecure.getString("username");
				String password = _appPrefsSecure.getString("password");
			

				
					Map<String,String> data = new HashMap<String,String>();
			        data.put("eventSlug", Utilities.eventSlug);
			        data.put("password", password);
			        data.put("email", username);

			        Gson gson = new GsonBuilder().create();
			        String json=gson.toJson(data,Map.class);
			        
			        
				StringEntity input = new StringEntity(json, "UTF-8");
				
				httppost.setEntity(input);
				httppost.setHeader("Accept","application/json");
				httppost.setHeader("Content-type", "application/json");
				
				response = httpclient.execute(httppost);
				
				// Every response goes through StoreRestoreTheSession before its status is checked,
				// including failed ones.
				Utilities.StoreRestoreTheSession(response);
				
				StatusLine statusLine = response.getStatusLine();
				
				if(Utilities.debug)
				Log.d("EDTA","Get the HTTP status " + statusLine.getStatusCode());
				
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					if(Utilities.debug)
					Log.d("EDTA","HTTP status SC_OK");

				}

				else
				{
					//Closes the connection.
					response.getEntity().getContent().close();
					// Throwing sends any non-200 reply to the catch, which leaves responseString
					// null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				if(Utilities.debug)
				Log.d("EDTA","Couldn't make a successful request! " + e);
				//let's show a message
				new Thread() {
		            public void run() {
		                // doInBackground runs off the UI thread, so the message is posted to it
		                // with runOnUiThread.
		                runOnUiThread(new Runnable(){
		                    @Override
		                    public void run() {
		                    	 Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "Something went wrong, please visit Digital services area.");
		                    }
		                });
		            }
		        }.start();

			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		        
		        // A null result means the login failed and a message was already shown from
		        // doInBackground; the pending get or post is then dropped and the dialog closed.
		        if (result!= null)
				{
					try {
						
						if (Utilities.debug)
							Log.d("EDTA","Logged back in.");
						
						// The login only refreshes the session; the get or post that was pending
						// when the profile check failed goes out now.
						DoTheFunkyFunk();
						
					} catch (Exception e) {
						//error parsing the response
						if(Utilities.debug)
						Log.d("EDTA",e.getMessage() + "");
					}	
				}
		        else
		        	Utilities.dismissProgressDialog();

		        
		}
	}//RequestUserLoginPost
	
	
	
	/**
	 * Probes the session by fetching the profile. A 200 returns the body, and onPostExecute
	 * continues with DoTheFunkyFunk; a 401 sets loginStarted and hands over to
	 * RequestUserLoginPost; any other status or exception returns null.
	 */
	public class CheckTheSessionGet extends AsyncTask<String, String, String> {

		/**
		 * Set on a 401 so that onPostExecute stays silent while the login task carries the flow
		 * and handles its own errors.
		 */
		private boolean loginStarted = false;

		@Override
		protected String doInBackground(String... uri) {
			
			//request the profile to check whether the session is still valid
	    	String url= Utilities.addressMain + "profile"+"?eventSlug=" + Utilities.eventSlug;

			HttpResponse response;
			HttpGet getRequest = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			String responseString = null;

			try {
				
				response = client.execute(getRequest);
				
				Utilities.StoreRestoreTheSession(response);
				
				StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} 
				
				else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					//we need to refresh the session found on the headers to be able to proceed
					
					loginStarted = true;
					// From here the login task, not this one, calls DoTheFunkyFunk if it succeeds,
					// and this task returns null.
					new RequestUserLoginPost().execute("whatever");
				}
				
				else {
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				if(Utilities.debug)
				Log.d("EDTA","Couldn't make a successful request!");

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 
		       
			if (result!= null)
			{
				try {

					
					if(Utilities.debug)
                        Log.d("EDTA", result);
					
					//process the results
					DoTheFunkyFunk();
					
				} catch (Exception e) {
					//error parsing the response
					if (Utilities.debug)
						Log.d("EDTA",e.getMessage() + "");
					
				}	
			}
			else if (!loginStarted)
			{
				// Reached only when the request failed without starting a login, so the dialog
				// from onCreate or from the Order button is closed here.
				Utilities.dismissProgressDialog();
				Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
			}


		}
	}//CheckTheSessionGet
	
	
	
	/**
	 * Fetches the user's orders using the stored session cookie. A 200 or 201 body is returned for
	 * onPostExecute to parse as a JSON array and pass to HandleOrderItems. For other statuses the
	 * body is stored in responseString before the throw, so onPostExecute receives it as well.
	 */
	class GetOrdersGet extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			 
		        String url= Utilities.addressMain + "profile/orders";

			 		HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);

					HttpResponse response;
					String responseString = null;
					try {
						
						httpget.setHeader("Accept","application/json");
						httpget.setHeader("Content-type", "application/json");
						
						//now apply the cookie of the session in the header
						
						String myCookie = _appPrefsSecure.getString("myCookie");
						
						// The cookie is read from the secure store for each request rather than
						// kept in a field.
						httpget.setHeader("Cookie",myCookie );
			       
			       
						response = httpclient.execute(httpget);
						
						Utilities.StoreRestoreTheSession(response);
						
						StatusLine statusLine = response.getStatusLine();
						if(Utilities.debug)	
							Log.d("EDTA","Get the HTTP status " + statusLine.getStatusCode());
						
						if (statusLine.getStatusCode() == HttpStatus.SC_OK)
						{
							ByteArrayOutputStream out = new ByteArrayOutputStream();

							response.getEntity().writeTo(out);
							out.close();
							responseString = out.toString();
							if(Utilities.debug)
							Log.d("EDTA","HTTP status SC_OK");

						}

						else if (statusLine.getStatusCode() == HttpStatus.SC_CREATED)
						{
							ByteArrayOutputStream out = new ByteArrayOutputStream();

							response.getEntity().writeTo(out);
							responseString = out.toString();
							out.close();
							
							if(Utilities.debug)
							Log.d("EDTA","HTTP status :" + responseString);
							
						}
						
						else
						{
							//Closes the connection.
							ByteArrayOutputStream out = new ByteArrayOutputStream();

							response.getEntity().writeTo(out);
							out.close();
							responseString = out.toString();
							
							if(Utilities.debug)
							Log.d("EDTA","HTTP status :" + responseString);
							
							
							response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
						
					} catch (Exception e) {
						if(Utilities.debug)					
						Log.d("EDTA","Couldn't make a successful request!"+ Arrays.toString(e.getStackTrace()));
					}

					return responseString;
		}

		@Override
		protected void onPostExecute(String result)  {
			super.onPostExecute(result);
			
			 
		        
		       try
		       {
		    	   
		    	   if(result!= null)
		    	   {
		    	   if (Utilities.debug)
		            Log.d("EDTA",result );
		         //convert recvd string into JSon array
			        JSONArray jArray = new JSONArray(result);
		         
			        HandleOrderItems(jArray);
		         
		         
		    	   }
		    	   
		    	  
		    	   
		    	   else
		    	   {
		    		   // Only a null result reaches this branch; a body that is not a JSON array
		    		   // ends in the JSONException catch below, which only logs.
		    		   Utilities.dismissProgressDialog();
		    		   Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
		    	   }
		    		  
		    	   
		        }
 			        
		    catch (JSONException e)
		    {
		     if(Utilities.debug)
		     Log.d("EDTA", "Couldn't successfully parse the JSON response!");
		    }
	
		     catch (Exception e) {
		      //error parsing the response
		    	if(Utilities.debug)
				Log.d("EDTA",e.getMessage() + "");
		}	
		       
		        
		}
	}//GetOrdersGet
	
	/**
	 * Posts bulkOrders to the orders endpoint with the session cookie. Only a 200 or 201 body is
	 * returned; any other status leaves responseString null, so onPostExecute shows the error
	 * message.
	 */
	class RequestOrderPost extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... uri) {
	
			
			
			if(Utilities.debug)
			Log.d("EDTA", "Order count: " + Integer.toString(orderCounter));
			
			 	String url= Utilities.addressMain + "profile/orders";
				

		 		HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				HttpResponse response;
				String responseString = null;
				
				if(Utilities.debug)
				Log.d("EDTA",url);
				
				try {
					StringEntity input = new StringEntity(bulkOrders);
					
					httppost.setEntity(input);
					httppost.setHeader("Accept","application/json");
					httppost.setHeader("Content-type", "application/json");
					
					//now apply the cookie of the session in the header
					
					String myCookie = _appPrefsSecure.getString("myCookie");
					
					httppost.setHeader("Cookie",myCookie );
		       
		       
					response = httpclient.execute(httppost);
					
					Utilities.StoreRestoreTheSession(response);
					
					StatusLine statusLine = response.getStatusLine();
					if(Utilities.debug)
					Log.d("EDTA","Get the HTTP status " + statusLine.getStatusCode());
					
					if (statusLine.getStatusCode() == HttpStatus.SC_OK)
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();

						response.getEntity().writeTo(out);
						out.close();
						responseString = out.toString();
						if(Utilities.debug)
						Log.d("EDTA","HTTP status SC_OK");

					}

					else if (statusLine.getStatusCode() == HttpStatus.SC_CREATED)
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();

						response.getEntity().writeTo(out);
						responseString = out.toString();
						out.close();
						
						if (Utilities.debug)
							Log.d("EDTA","HTTP status :" + responseString);
						
					}
					
					else
					{
						//Closes the connection.
						ByteArrayOutputStream out = new ByteArrayOutputStream();

						response.getEntity().writeTo(out);
						out.close();
						if(Utilities.debug)
							Log.d("EDTA","HTTP status :" + out.toString());

						
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}
					
				} catch (Exception e) {
					if(Utilities.debug)					
					Log.d("EDTA","Couldn't make a successful request!"+ Arrays.toString(e.getStackTrace()));
				}

				return responseString;
		}

		@Override
		protected void onPostExecute(String result)  {
			super.onPostExecute(result);
			
			 
		        
		       try
		       {
		    	   
		    	   if(result!= null)
		    	   {
		    		   
	    	   
					   if (Utilities.debug)
						Log.d("EDTA",result );
				     
				    //lets get only the ids between the square brackets
				   String requiredArray = result.substring(result.indexOf("[")+1, result.indexOf("]"));
				   
				   
				   
				   //now let's get their values and place them in an arraylist
				    ArrayList<String> orderIdsArray = new ArrayList<String>(Arrays.asList(requiredArray.split("\\s*,\\s*")));
				    
				    // Each returned id lowers orderCounter by one and is compared with the order
				    // id of every cart entry; a match moves that entry's talk from the cart into
				    // orders.
				    for(String orderId : orderIdsArray){
						
						//reduce the size of orders each time we map the id if the array and decrease it by one
						//basically the last order was successful so we move on
						orderCounter--;
						
						if (Utilities.debug)
							Log.d("EDTA","OrderedId: " + orderId );
				    	   
				    	   
				    	   //loop through the current orders and find the match
						   //check for items in current orders db
				   	    	DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);

				   		    ArrayList<Order> CurrOrders = db.getAllCurrentOrders();

				   			  for(Order CurrOrder : CurrOrders){
				   				  
				   				  if (CurrOrder.getOrder_id() == Integer.parseInt(orderId))
				   				  {
				   					  //transfer order from cart of orders to my orders
				   					  DatabaseHelper db2 = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);
				   					  talkId = CurrOrder.getTalk_id();
				   					  
				   					  db2.removeFromCurrentOrders(talkId);
				   					  db2.close();
				   					  
				   					  //now add it to orderedSession db
				   					  DatabaseHelper db1 = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);
				   					  
				   					  db1.addToOrders(talkId);
				   					  db1.close();
		  					  
				   				  }
				   			  }
						   
							
							// The count reaches zero when as many ids have come back as orders
							// were sent; the screen then restarts, and its onCreate empties the
							// cart and reloads the orders. With fewer ids the screen stays and
							// only the dialog is dismissed.
							if (orderCounter == 0 )
							{
								
								 Intent k = new Intent(getApplicationContext(),ActivityEmaterialsOrderParallelSessions.class);
					  			
								 startActivity(k);
							}
						        	
						}
					    Utilities.dismissProgressDialog(); 
		    		   
		    	   }
		    	   
		    	   else
		    	   {
		    		   Utilities.dismissProgressDialog();
		    		   Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
			       	
		    	   }
		    		  
		    	   
		        }
	
		     catch (Exception e) {
		      //error parsing the response
		    	 if(Utilities.debug)
					Log.d("EDTA",e.getMessage() + "");
				Utilities.dismissProgressDialog();
				Utilities.Message(ActivityEmaterialsOrderParallelSessions.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
				
			}	
		       
		        
		}
	}//RequestOrderPost
	
	
	
	/**
	 * Empties the cart in the background, then on the UI thread rebuilds the grid adapter from
	 * getCurrentSessions and dismisses the progress dialog. The Reset button and HandleOrderItems
	 * both start it.
	 */
	private class ResetParallelGrid extends AsyncTask<String, Void, String>
	{

		
		@Override
		protected String doInBackground(String... arg0) {
			
			DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);
    		db.resetCurrentOrders();		    				
    		db.close();
    		
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
			
			//function that will update the contents of the arraylist and inject new ones from DB
			DatabaseHelper Database = new DatabaseHelper(ActivityEmaterialsOrderParallelSessions.this);
			ArrayList<Sessions> sessions = new ArrayList<Sessions>(Database.getCurrentSessions());
			
			Database.close();
			
			//set the given arraylist to the adapter
				EmatCurrentSessionsAdapter adapter = new EmatCurrentSessionsAdapter(ActivityEmaterialsOrderParallelSessions.this, R.layout.list_item_emat_current_session, sessions); 
				
				// Uses the static grid set in onCreate, so this must not run before the activity
				// has been created.
				grid.setAdapter(adapter);
					
					grid.invalidate();
			
					// onPostExecute already runs on the UI thread, so this runnable runs at once.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Utilities.dismissProgressDialog();  
							
						}
					});
					
			
			}
		
		}
}
