/*
 * Shows the user's pending e-material orders, lets them pick some and confirm them against the web
 * service, and falls back to the orders stored in the local database when there is no network.
 * onCreate clears the local library-order selection, wires the header and button touch listeners,
 * then either renders local orders or sets the static what to "load" and starts
 * CheckTheSessionGet. Network work runs as a chain of AsyncTasks: a valid session, or a re-login
 * through RequestUserLoginPost, leads to RequestePointsStatsGet plus RequestOrdersGet when what is
 * "load", or RequestOrderConfirmPut when it is "library". The library-order table is the shared
 * selection: tap handlers add and remove entries, the confirm request sends their order ids, and
 * HandleConfirmedItems and the result dialog prune them. Static fields such as what and
 * thereWasInternet carry state between listeners, tasks and dialogs.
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
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.OrdersAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Order;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEmaterialsOrderReview extends Activity {

	/**
	 * Header views, looked up in onCreate only after R.layout.header has been inflated into
	 * lytHeader.
	 */
	private static RelativeLayout lytHeader;
    private static TextView txtHeaderTitle;
    private static LinearLayout btnLeft;
    private static LinearLayout btnRight;

    /**
     * Plain preferences: they supply the user id, and RequestePointsStatsGet stores the available
     * and spent e-points here before reading them back for display.
     */
    private AppPreferences _appPrefs;
    /**
     * Secure preferences read by the network tasks: "username" and "password" for re-login, and
     * "myCookie" for the Cookie header.
     */
    SecurePreferences _appPrefsSecure;

	GridView grid;
	static Button btnOrder;
	static Button btnReset;
	private static String talkId = "";
    private static int talk_id;
    /**
     * Counters for available and spent e-points, filled in by
     * RequestePointsStatsGet.onPostExecute.
     */
    static TextView noAvailableEPoints;
    static TextView noUsedEPoints;
    static String userId;
    boolean debug = true;
    /**
     * Network state last seen. It is set on entry, by the order button and by ResetLibraryOrders,
     * forced to true by HandleOrderItems and to false by HandleOfflineOrderItems, and passed on to
     * the confirm screen by Confirm_OnClick.
     */
    static boolean thereWasInternet;
    static String talkName;
    /**
     * Selects the request that follows a valid session or a re-login: "load" fetches the order
     * list, "library" sends the confirm PUT, and any other value stops after the e-points refresh.
     */
    static String what="";
    static String availableEPoints;
    static String usedEPoints;
    /**
     * Rebuilt on each confirm PUT and filled with the order ids sent in its body, as strings.
     */
    ArrayList <String> currOrdersTemporary;
    /**
     * Set to the number of library orders cleared by the result dialog's Continue button.
     */
    static int orderCounter;
    /**
     * Read by the result dialog's Continue button: when true, that button starts this screen again
     * instead of clearing the library orders.
     */
    public static boolean orderConfirm;
    /**
     * Written from RequestePointsStatsGet's background thread, hence volatile. Once it is true, a
     * later 401 on the e-points request no longer starts a re-login, so that retry happens at most
     * once per activity instance.
     */
    volatile boolean ePointsReloginTried;
		
	/**
	 * Steps run in this order: reset the selection, find the views, inflate the header, attach
	 * listeners, then start the initial load. The load comes last because its results are written
	 * into the grid and e-point views found above.
	 */
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);	
	  setContentView(R.layout.e_materials_order_review);
		
		//Make sure that all the Orders are set to ZERO
		//which means NOT YET ORDERED when coming in to review
		DatabaseHelper db2 = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
    	db2.resetLibraryOrders();
    	db2.close();

        //needed by Adapter
        _appPrefs = new  AppPreferences(getApplicationContext());
        //needed by Asynch Task (_password at https call)
        _appPrefsSecure =   new SecurePreferences(getApplicationContext(), "user-login", "YOUR_SECURE_PREFS_KEY", true);

        //get the views
        noAvailableEPoints = (TextView) findViewById(R.id.noAvailableEPoints);
        noUsedEPoints = (TextView) findViewById(R.id.noUsedEPoints);
        userId = Integer.toString(_appPrefs.getUserId());

        //initiate views
        grid = (GridView) findViewById(R.id.grdCurrentSessions);
		btnOrder = (Button)findViewById(R.id.btnOrder);
		btnReset = (Button)findViewById(R.id.btnReset);
        
        // We load the HEADER layout
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header buttons and title are looked up after R.layout.header is inflated into
        // lytHeader, so ids from that layout can be found by findViewById.
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header, lytHeader, true);
        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("E-materials order review");

        // Returning true on ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
        // this listener. The pressed drawable is shown on DOWN, and the normal one is restored on
        // UP after starting ActivityEmaterials.
        btnLeft.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);

                    result = true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    Intent intent = new Intent(getApplicationContext(), ActivityEmaterials.class);
                    startActivity(intent);

                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);

                    result = true;
                }

                return result;
            }
        });

        // Same press handling as the back button, but it navigates to ActivityHome on release.
        btnRight.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);

                    result = true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);

                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);

                    result = true;

                }

                return result;
            }
        });
		
		// The order action runs on ACTION_UP only; ACTION_DOWN just shows the pressed colour and
		// claims the gesture.
		btnOrder.setOnTouchListener(new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	
		      boolean result = false;
		    
		      if (event.getAction() == MotionEvent.ACTION_DOWN) {
			      btnOrder.setBackgroundColor(Color.parseColor("#71267e"));

			      result = true;
			         
		      } else if (event.getAction() == MotionEvent.ACTION_UP) {
		    	  
		    	  btnOrder.setBackgroundColor(Color.parseColor("#0080c7"));
	    	  
		    	  	//Database Library Orders, Central Talks
		    	  	DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
			    	// Library orders are the items the user ticked through
			    	// TalkToLibraryOrder_onClick. onCreate emptied them, so this is false until
			    	// something is selected.
			    	boolean thereAreCurrentOrders = db.areThereLibraryOrders();
			    	db.close();

			    	//Network Availability check to make sure the web services can be used
			    	thereWasInternet = Utilities.isNetworkAvailable(ActivityEmaterialsOrderReview.this);		
				   	  // The dialog is shown for every branch. The no-internet and no-order branches
				   	  // dismiss it after the message.
				   	  Utilities.showProgressDialog(ActivityEmaterialsOrderReview.this);
					  // With orders and network, the progress dialog stays up behind the
					  // confirmation popup. Its Cancel button dismisses both, and Continue starts
					  // CheckTheSessionGet, which leads to RequestOrderConfirmPut.
					  if (thereAreCurrentOrders){
						  if (thereWasInternet){
							  // Must be set before Continue is pressed, because CheckTheSessionGet
							  // and RequestUserLoginPost both read what in onPostExecute to choose
							  // the confirm request.
							  what = "library";
							  showConfirmationMessage(ActivityEmaterialsOrderReview.this, "Are you sure that you want to confirm these orders?", true, "Cancel", "Continue");
						  }
						  else {
					    		//show message to user that there is no internet connection
						    	Utilities.Message(ActivityEmaterialsOrderReview.this, "You need to be connected to internet to be able to confirm orders. Please check your internet connection and try again.");
						    	Utilities.dismissProgressDialog();
						  }
						}		
			    	else {
					    	Utilities.Message(ActivityEmaterialsOrderReview.this, "You haven't selected any order.");
					    	Utilities.dismissProgressDialog();
			    	}

			    	result = true;

		      }
		    
		      return result;
		    }
		    
		    });  	
		
		// Reset clears the selection in the background and then reloads the list, online through
		// the session check or offline from the local Orders table.
		btnReset.setOnTouchListener(new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	
		      boolean result = false;
		    
		      if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	  btnReset.setBackgroundColor(Color.parseColor("#71267e"));

		    	  result = true;
		         
		      } else if (event.getAction() == MotionEvent.ACTION_UP) {
		    	  btnReset.setBackgroundColor(Color.parseColor("#0080c7"));

			    	Utilities.showProgressDialog(ActivityEmaterialsOrderReview.this);
		    		new ResetLibraryOrders().execute("");

		    		result = true;

		      }
		    
		      return result;
		    }
		    
		    });
		
	        //Network Availability check to make sure the web services can be used
		    thereWasInternet = Utilities.isNetworkAvailable(ActivityEmaterialsOrderReview.this);
	    	Utilities.showProgressDialog(ActivityEmaterialsOrderReview.this);
			// Initial load: online, what is "load", so the session check goes on to
			// RequestOrdersGet; offline, HandleOfflineOrderItems shows the local Orders table and
			// dismisses the progress dialog.
			if (thereWasInternet){
				what = "load";
				new CheckTheSessionGet().execute("whatever");
			}//end of thereWasInternet
			else{
				//Database Orders, Current SessionTalks
				HandleOfflineOrderItems();
			}//end of else thereWasInternet			
	}
	
/////////////////////////////////////////////////////////////////:::::		
	public void HandleOrderItems(JSONArray jsonMainNode){
		
		// Builds the list of orders still awaiting confirmation from the server's JSON array and
		// binds it to grdOrders with a new OrdersAdapter, replacing any earlier list. An item is
		// kept only when it has a non-null "confirmed" other than 1 and no earlier kept item has
		// the same presentationId.
		try{
			
		ArrayList<Order> orders = new ArrayList<Order>();
		
		for (int i = 0; i < jsonMainNode.length(); i++) {

			JSONObject Item = jsonMainNode.getJSONObject(i);
			
			boolean display = false;
			boolean addThis = true;

    		Order order =  new Order();
			
			//first time in list?
			int ordersCount = orders.size();
			// Dedup check against the orders already kept: addThis ends false only when a match is
			// found, and the loop breaks there. Example: two unconfirmed items with presentationId
			// 7 give one order. optInt returns 0 for a missing or null id, so such an item also
			// matches a kept order whose talk id was set to 0.
			if (ordersCount > 0){
		    for (Order orderTemp : orders){
			    	if (Item.optInt("presentationId") != orderTemp.getTalk_id()){
		    			addThis = true;
		    		}
		    		else if(Item.optInt("presentationId") == orderTemp.getTalk_id()){
		    			addThis = false;
		    			break;
		    		}
			    }
		    }

			//Filter what to display, parse through json
				if (Item.has("confirmed") && Item.isNull("confirmed")){
					display = false;
				}
		
				if (Item.has("confirmed") && !Item.isNull("confirmed")){
					if (Item.getInt("confirmed")!=1){
						display = true;
					}
					else{
						display = false;
					}
				}

				if (display){
					
					if(Item.has("id")){
						order.setOrder_id(Item.getInt("id"));
					}
					// A null presentationId becomes talk id 0; a missing one leaves setTalk_id
					// uncalled.
					if (Item.has("presentationId") && Item.isNull("presentationId")){
						order.setTalk_id(0);
					}
					if (Item.has("presentationId") && !Item.isNull("presentationId")){
						order.setTalk_id(Item.getInt("presentationId"));
					}

					if (Item.has("timeOfOrder")){
						order.setOrderDate(Item.getString("timeOfOrder"));
					}
					if (addThis){
					 orders.add(order);
					}
				}
		
			} //for each loop
		
				GridView gridOrders = (GridView) findViewById(R.id.grdOrders);

			    OrdersAdapter adapter = new OrdersAdapter(ActivityEmaterialsOrderReview.this, R.layout.list_item_ematerial_order, orders);
			        
				gridOrders.setAdapter(adapter);
			    gridOrders.invalidate();

			    // Marks the list as coming from the server, so Confirm_OnClick passes true to the
			    // confirm screen.
			    thereWasInternet = true;
			    Utilities.dismissProgressDialog();

		}catch(Exception _ex){
			_ex.printStackTrace();
		}
		
	}//end of HandleOrderItems	

	/**
	 * Processes the array returned by the confirm PUT. Items with "confirmed" 0 are counted and
	 * their presentationId collected as not confirmed. Items with 1 are deleted from the local
	 * Orders table when they have a non-zero presentationId, and null or other values do neither.
	 * Example: three items confirmed 1, 0, 1 give counter 1 against sizeOf 3, so the 0 item's talk
	 * leaves the library orders and the dialog reports the rest.
	 */
	public void HandleConfirmedItems(JSONArray jsonMainNode){
		
		try{
			
			int sizeOf = jsonMainNode.length();
			int counter = 0;
			ArrayList<Integer> unconfirmed = new ArrayList<Integer>();
			
			for (int i = 0; i < jsonMainNode.length(); i++) {

				JSONObject Item = jsonMainNode.getJSONObject(i);
				
				//Filter what to display			
				if (Item.has("confirmed") && Item.isNull("confirmed")){
				}
		
				if (Item.has("confirmed") && !Item.isNull("confirmed")){
					if (Item.getInt("confirmed")==0){
						counter = counter+1;
						unconfirmed.add(Item.optInt("presentationId"));
					}
					if (Item.getInt("confirmed")==1){
					
						DatabaseHelper dbOrd = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
						int tlkId = 0;
						if(Item.has("presentationId") && !Item.isNull("presentationId")){
							tlkId = Item.getInt("presentationId");
						}
						if (tlkId !=0){
							dbOrd.deleteFromOrders(tlkId);
						}
					}
				}
			} //for each loop
			
			// Every item unconfirmed means nothing was bought: one item gets the singular message,
			// and more get the plural one with the stored balance. An empty array also lands here,
			// since 0 equals 0, and shows the plural message.
			if (sizeOf == counter){
				if (sizeOf==1){
					Utilities.Message(ActivityEmaterialsOrderReview.this, "You do not have enough e-points to confirm the selected presentation.\n\nTip: Become an ERA-EDTA member and you will not be limited by e-points.");
				}
				else{
					Utilities.Message(ActivityEmaterialsOrderReview.this, "You do not have enough e-points to confirm all selected presentations.\n\nCurrent e-points balance: " + _appPrefs.getUserEmatPoints() +"\n\nTip: Become an ERA-EDTA member and you will not be limited by e-points.");
				}
			}
			else{
				// Shown when at least one item is not 0. The dialog counts the local library
				// orders, so the ones left unconfirmed leave them first.
				for (int tlkId : unconfirmed) new DatabaseHelper(ActivityEmaterialsOrderReview.this).removeFromLibraryOrders(tlkId);
				// twoButtons false hides btn2, so only btn1, labelled "Continue", shows. Its
				// handler clears the confirmed orders unless orderConfirm is true.
				showMessageOrder(ActivityEmaterialsOrderReview.this, false, "Continue", "Confirm");
			}

		    Utilities.dismissProgressDialog();
			
		}catch(Exception _ex){
			_ex.printStackTrace();
		}
		
	}//end of HandleConfirmedItems				
	
	/**
	 * Offline path: shows the local Orders table when it has rows and otherwise leaves the grid as
	 * it is. Either way it records offline mode and dismisses the progress dialog.
	 */
	public void HandleOfflineOrderItems(){
		
		try{
					
			//Database Orders
		        DatabaseHelper areThereOrders = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
			    boolean offlineOrders = areThereOrders.areThereOrders();
			    areThereOrders.close();
				if (offlineOrders){

					DatabaseHelper db = new DatabaseHelper(getApplicationContext());
					ArrayList<Order> orders = db.getAllOrders();
					db.close();

					GridView gridOrders = (GridView) findViewById(R.id.grdOrders);

					OrdersAdapter adapter = new OrdersAdapter(ActivityEmaterialsOrderReview.this, R.layout.list_item_ematerial_order, orders);

					gridOrders.setAdapter(adapter);
					gridOrders.invalidate();					
					
				}//if offlineOrders
					
			    thereWasInternet = false;
			    Utilities.dismissProgressDialog();		 

		}catch(Exception _ex){
			_ex.printStackTrace();
		}
		
	}//end of HandleOfflineOrderItems		
	
	/**
	 * Single-order confirm; v's tag must hold an Order. Its talk is looked up locally, and if
	 * there is none, nothing changes. Otherwise the library orders are replaced by this one order,
	 * and ActivityEmaterialsOrderConfirm is opened with the talk id, title, speaker id, order id
	 * and the current network flag.
	 */
	public void Confirm_OnClick(View v){
		if (debug) Log.d("EDTA", "Order Confirm clicked");
		if (debug) Log.d(Utilities.TAG, String.valueOf(thereWasInternet));
		//Single presentation listener
		Order order = (Order) v.getTag();
		
		DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
	    ArrayList<Talks> talk = db.getThatTalk(order.getTalk_id());
	    db.close();
	    // Returning here, before the reset below, keeps the existing selection when the talk is
	    // not in the local database.
	    if (talk.isEmpty()) return;
	    
	    //make sure we delete all previous orders before adding this one
	  	DatabaseHelper db2 = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
		// Clearing first leaves the library-order table holding just this talk's order once it is
		// added below.
		db2.resetLibraryOrders();
		db2.close();

	  	int ordId = order.getOrder_id();
  	    int tlkId = talk.get(0).getTalk_id();
  	    String tlkTtl = talk.get(0).getTitle();
  	    int tlkSpkId = talk.get(0).getSpeaker_id();
	    
	    DatabaseHelper db3 = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
	    db3.addToLibraryOrders(ordId, tlkId);
	    db3.close();
	    
	    Intent intent = new Intent(getApplicationContext(), ActivityEmaterialsOrderConfirm.class);
	    intent.putExtra("talk_id", tlkId);
	    intent.putExtra("title", tlkTtl);
	    intent.putExtra("speaker_id", tlkSpkId);
	    intent.putExtra("order_id", ordId);
	    intent.putExtra("there_was_internet", thereWasInternet);
	    startActivity(intent);
		
	}//Confirm_OnClick
		
	/**
	 * Toggles the tapped item in the library orders, reading the Order from the tag of v's parent,
	 * not of v. An absent talk is added with its order id and talk id, and a present one is
	 * removed by talk id; any exception is only printed.
	 */
	public void TalkToLibraryOrder_onClick(View v){
		
		try{
		
			View lytTheTalkItem = (View) v.getParent();
		    Order order = (Order)    lytTheTalkItem.getTag();
		
		    int this_talk_id = order.getTalk_id();
		    int this_order_id = order.getOrder_id();
		    
		    DatabaseHelper DBHelper2 = new DatabaseHelper(this);
		    // Membership is checked before the change, so two taps add and then remove the same
		    // talk.
		    boolean onMyCurrentOrders = DBHelper2.isItInLibraryOrders(this_talk_id);

		    	DatabaseHelper Database = new DatabaseHelper(this);

		    	if (!onMyCurrentOrders) {
		    			Log.d("EDTA","Added Talk to My Current Library Orders");
						Database.addToLibraryOrders(this_order_id,this_talk_id);
					}
					else {
							Log.d("EDTA", "Removed Talk from My Current Library Orders");
							Database.removeFromLibraryOrders(this_talk_id);
					}
		    			    
			    Database.close();
			    DBHelper2.close();
		   

		} catch (Exception _ex){
			_ex.printStackTrace();
		}	

	}//TalkToLibraryOrder_onClick

    public void DragItemsStarting(DragEvent d) {		
	}	
	
	    /**
	     * Generic popup. btn1 dismisses it together with the progress dialog. btn2 starts
	     * CheckTheSessionGet and dismisses only the popup, so the progress dialog stays visible
	     * while the request chain runs. With twoButtons false, btn2 and the divider are hidden.
	     */
	    public void showConfirmationMessage(Context context, String message, boolean twoButtons, String button1Txt, String button2Txt) {


			final Dialog dialog = new Dialog(context, R.style.dialog_style);
			dialog.setContentView(R.layout.popup_message);
			
			TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
			final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
			final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
			LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);
			
			
			text.setText(message);
			btn1.setText(button1Txt);
			btn2.setText(button2Txt);
			
			if (!twoButtons){
				lytVerticalGrayLine.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}
			
			btn1.setOnTouchListener(new OnTouchListener(){

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		          boolean result = false;
		        
		          if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	  btn1.setBackgroundColor(Color.parseColor("#0076be"));
		        	  btn1.setTextColor(Color.WHITE);
		        	  result = true;
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	  btn1.setBackgroundColor(Color.WHITE);
		        	  btn1.setTextColor(Color.BLACK);
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	  	Utilities.dismissProgressDialog();
		        	  	dialog.dismiss();
		        	  	result = true;
		          }
		        
		          return result;
		        }
		        
		        });  
			
			btn2.setOnTouchListener(new OnTouchListener(){

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		          boolean result = false;
		        
		          if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	  btn2.setBackgroundColor(Color.parseColor("#0076be"));
		        	  btn2.setTextColor(Color.WHITE);
		        	  result = true;
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	  btn2.setBackgroundColor(Color.WHITE);
		        	  btn2.setTextColor(Color.BLACK);
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	  	// The task is started before the popup is dismissed, and what it does
			        	  	// next depends on the static what set by the caller.
			        	  	new CheckTheSessionGet().execute("whatever");
		        			dialog.dismiss();
		        	  	result = true;	 
		          }
		        
		          return result;
		        }
		        
		        });  
			
			dialog.show();  
	    
	    }//end of showConfirmationMessage
	    
	    /**
	     * Result popup after a confirm. The message counts the library orders when it is built,
	     * which is after HandleConfirmedItems has removed the unconfirmed ones. Example: 2 rows
	     * give "2 presentations were confirmed ... 2 e-points have been deducted", while 1 row
	     * uses the singular wording.
	     */
	    public void showMessageOrder(Context context, boolean twoButtons, String button1Txt, String button2Txt) {


			final Dialog dialog = new Dialog(context, R.style.dialog_style);
			dialog.setContentView(R.layout.popup_library_order_message);
			
			TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
			final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
			final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
			LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);
			
			//Get the number of selected orders
			DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
		    ArrayList<Order> LibOrders = db.getAllLibraryOrders();
		    int sizeOf = LibOrders.size();
		    String orderCount = String.valueOf(sizeOf);
		    Log.d("EDTA", "orderCount = " + orderCount);
		    
		    String message;
		    if (sizeOf == 1) {
				message = orderCount + " presentation was confirmed and added to your library. " + orderCount + " e-points has been deducted from your account.";
			}
			else{
				message = orderCount + " presentations were confirmed and added to your library. " + orderCount + " e-points have been deducted from your account.";
			}
			
			text.setText(message);
			btn1.setText(button1Txt);
			btn2.setText(button2Txt);
			
			if (!twoButtons){
				lytVerticalGrayLine.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}
			
			// btn2 only dismisses the popup; with twoButtons false, as HandleConfirmedItems calls
			// it, btn2 is hidden anyway.
			btn2.setOnTouchListener(new OnTouchListener(){

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		          boolean result = false;
		        
		          if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	  btn1.setBackgroundColor(Color.parseColor("#0080c7"));
		        	  btn1.setTextColor(Color.WHITE);
		        	  result = true;
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	  btn1.setBackgroundColor(Color.WHITE);
		        	  btn1.setTextColor(Color.BLACK);
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	  	dialog.dismiss();
		    		  	result = true;	 
		          }
		        
		          return result;
		        }
		        
		        });
			
				// btn1 (Continue) shows the progress dialog. It then either restarts this screen
				// when orderConfirm is true, or clears every remaining library order and its
				// Orders row before reloading.
				btn1.setOnTouchListener(new OnTouchListener(){

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		          boolean result = false;
		        
		          if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	  btn2.setBackgroundColor(Color.parseColor("#0080c7"));
		        	  btn2.setTextColor(Color.WHITE);
		        	  result = true;
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	  btn2.setBackgroundColor(Color.WHITE);
		        	  btn2.setTextColor(Color.BLACK);
		        	  
		          } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	  	//Go, dismiss button but also reset all currentOrders in the Database (LibraryOrders a.k.a CurrentOrders)
		        	    Utilities.showProgressDialog(context);
		        	  	if (orderConfirm){	
		  					Intent intent = new Intent(getApplicationContext(), ActivityEmaterialsOrderReview.class);
		  					startActivity(intent);
		        	  	}
		        	  	else{
			        	  	// orderCounter records how many library orders are cleared. Each talk
			        	  	// leaves both the library orders and the local Orders table, so it
			        	  	// shows neither as selected nor in the offline list. A single
			        	  	// ResetLibraryOrders then reloads the list and, offline, dismisses the
			        	  	// progress dialog.
			        	  	DatabaseHelper db = new DatabaseHelper(context);
					    	ArrayList<Order> CurrOrders = db.getAllLibraryOrders();
					    	orderCounter = CurrOrders.size();

							for(Order CurrOrder:CurrOrders ) {

			        	  		//NOT IN ORDERS 
			        	  		int talkId = CurrOrder.getTalk_id();

						    	DatabaseHelper db2 = new DatabaseHelper(context);
						    	db2.removeFromLibraryOrders(talkId);
						    	db2.close();
						    	
						    	DatabaseHelper db3 = new DatabaseHelper(context);
						    	db3.deleteFromOrders(talkId);
						    	db3.close();
							
		            		}			  
						        	//Reset the database with API connect
						        	new ResetLibraryOrders().execute("");

							} 
		        		dialog.dismiss();
		    		  	result = true;	 
		          }
		        
		          return result;
		        }
		        
		        });  
			
			dialog.show();  
	    
	    }//end of showMessageOrder 	    

    /**
     * Logs in again with the stored credentials, sending a JSON map of eventSlug, password and
     * email built with Gson as UTF-8. The session cookie from the response is stored through
     * Utilities.StoreRestoreTheSession, whatever the status. The body is returned only for HTTP
     * 200; any other status or error yields null and a message on the UI thread.
     */
    public class RequestUserLoginPost extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            String url = Utilities.addressMain + "login";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            // Response from Login   
            String responseString = null;

            try {
                SecurePreferences _password = _appPrefsSecure;
                String username = _password.getString("username");

                SecurePreferences _passwordKey = _appPrefsSecure;
                String password = _passwordKey.getString("password");

                Map<String, String> data = new HashMap<String, String>();
                data.put("eventSlug", Utilities.eventSlug);
                data.put("password", password);
                data.put("email", username);
                String json = new GsonBuilder().create().toJson(data, Map.class);

                httppost.setEntity(new StringEntity(json, "UTF-8"));

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse response = httpclient.execute(httppost);

                //Store the session cookie
                Utilities.StoreRestoreTheSession(response);
                
                StatusLine statusLine = response.getStatusLine();
                if (debug) Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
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
                if (debug) Log.d("EDTA", "Couldn't make a successful request! " + e);
                // doInBackground runs off the UI thread, so the error message is posted with
                // runOnUiThread; the extra Thread only does that posting.
                new Thread() {
                    @Override
                    public void run() {
                        ActivityEmaterialsOrderReview.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.Message(ActivityEmaterialsOrderReview.this, "Something went wrong, please visit Digital services area.");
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
            // After a successful login the chain resumes as after a valid session: e-points are
            // refreshed, and what picks either the order list or the confirm PUT. A failed login
            // only dismisses the progress dialog.
            if (response != null) {
                try {
                	if (debug) Log.d("EDTA", "Logged back in.");
                    new RequestePointsStatsGet().execute("showme");
                	if (what.equals("load")){
                		new RequestOrdersGet().execute("whatever");
                	}
                	if (what.equals("library")){
                		new RequestOrderConfirmPut().execute("something");
                	}
                } catch (Exception _ex) {
                    if (debug) Log.d("EDTA", "" + _ex.getMessage());
                }
            } else {
                Utilities.dismissProgressDialog();
            }
        }

}
    
    /**
     * Fetches the user's orders, sending the stored "myCookie" value as the Cookie header. Status
     * 200 and 201 both return the body; any other status has its body logged and then fails, so
     * the task returns null.
     */
    public class RequestOrdersGet extends AsyncTask<String, String, String> {

		@Override
	    protected String doInBackground(String... uri) {

	    	String url = Utilities.addressMain + "profile/orders";
	      	HttpClient httpclient = new DefaultHttpClient();
	      	
	      	String responseString = null;
	      	
	      	try {     
	      		
	    	    HttpGet httpget = new HttpGet(url);
			    httpget.setHeader("Accept", "application/json");
			    httpget.setHeader("Content-type", "application/json");
			    
			    SecurePreferences _password = _appPrefsSecure;
			    String myCookie = _password.getString("myCookie");
					
			    httpget.setHeader("Cookie", myCookie);
	    	    
	    	    HttpResponse response = httpclient.execute(httpget);
	    	    
		    //Store the session cookie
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
		    }else{
	            // The body of any other status is read for logging before the exception is thrown.
	            // The catch below then resets responseString to null.
	            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	            response.getEntity().writeTo(out);
	            out.close();
	            responseString = out.toString();
	            Log.d("EDTA", "HTTP status :" + responseString);
	            //Closes the connection.
	            response.getEntity().getContent().close();
	            throw new IOException(statusLine.getReasonPhrase());
	          }
	    	    
	    	} catch (Exception e) {
	            Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
	            responseString = null;
	    	}
	    	return responseString;
		}
		  
		@Override
	    protected void onPostExecute(String response) {
		    super.onPostExecute(response);
      	try {
      		// With a body, the e-points are refreshed and the parsed array is handed to
      		// HandleOrderItems. A null result just dismisses the progress dialog.
      		if (response != null) {
      			Log.d("EDTA", "orderItemsGet response: " + response);
                new RequestePointsStatsGet().execute("showme");
      			JSONArray Json_Response= new JSONArray(response);

	  			HandleOrderItems(Json_Response);
      		}
		  	Utilities.dismissProgressDialog();
	      	
        } catch (JSONException _ex){
      		if (debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
      	} catch (Exception _ex){
      		if (debug) Log.d("EDTA", "" + _ex.getMessage());
      	}
		}
	}//RequestOrdersGet	
 
    /**
     * Checks the session by fetching the profile for Utilities.eventSlug. A 200 returns the body,
     * and onPostExecute continues with the e-points and the request chosen by what. On 401 it
     * starts RequestUserLoginPost and returns null, so this onPostExecute does nothing and the
     * login task continues the chain instead. Other statuses or errors dismiss the progress dialog
     * and show a message on the UI thread.
     */
    public class CheckTheSessionGet extends AsyncTask<String, String, String> {

		@Override
	    protected String doInBackground(String... uri) {

	    	String url = Utilities.addressMain + "profile?eventSlug=" + Utilities.eventSlug;
	      	HttpClient httpclient = new DefaultHttpClient();

	      	String responseString = null;
	      	
	      	try {
	      	    HttpGet httpget = new HttpGet(url);
	    	    HttpResponse response = httpclient.execute(httpget);

			//Store the session cookie
			Utilities.StoreRestoreTheSession(response);
			
	    	    StatusLine statusLine = response.getStatusLine();
	    	    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	            response.getEntity().writeTo(out);
	            out.close();
	            responseString = out.toString();
	          } else if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
	        	  new RequestUserLoginPost().execute("whatever");
			  }else{
	            //Closes the connection.
	            response.getEntity().getContent().close();
	            throw new IOException(statusLine.getReasonPhrase());
	          }
	    	} catch (Exception e) {
	            Log.d("EDTA", "Couldn't make a successful request!");
	            ActivityEmaterialsOrderReview.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    Utilities.dismissProgressDialog();
	                    Utilities.Message(ActivityEmaterialsOrderReview.this, "Something went wrong, please visit Digital services area.");
	                }
	            });
	    	}
	    	return responseString;
		}
		  
		@Override
	    protected void onPostExecute(String response) {
		    super.onPostExecute(response);
		    	try {
	            	if (response != null) {
		            	if (debug) Log.d("EDTA", response);
		                new RequestePointsStatsGet().execute("showme");
		        		if (what.equals("load")){
		        			new RequestOrdersGet().execute("whatever");
		        		}
		        		if (what.equals("library")){
		        			new RequestOrderConfirmPut().execute("something");
		        		}
		            }
		    	} catch (Exception _ex) {
		    		if (debug) Log.d("EDTA",""+_ex.getMessage());
		    	}
		}
	}

    /**
     * Fetches the available and spent e-points with the stored session cookie. A 200 body is
     * returned, and the first 401 starts a re-login and returns null. Later 401s and other
     * statuses are only logged, and null is returned.
     */
    public class RequestePointsStatsGet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

        	String url = Utilities.addressMain+"profile/ePoints?eventSlug="+Utilities.eventSlug;
          	HttpClient httpclient = new DefaultHttpClient();
          	
          	String responseString = null;
          	
          	try {     
          		
          	    HttpGet httpget = new HttpGet(url);
    		    httpget.setHeader("Accept", "application/json");
    		    httpget.setHeader("Content-type", "application/json");
    		    
    		    SecurePreferences _password = _appPrefsSecure;
    		    String myCookie = _password.getString("myCookie");
    				
    		    httpget.setHeader("Cookie", myCookie);
    	    
    	    	HttpResponse response = httpclient.execute(httpget);
    	    
			//Store the session cookie
			Utilities.StoreRestoreTheSession(response);
    	    
    	    	StatusLine statusLine = response.getStatusLine();
    	    	if(statusLine.getStatusCode() == HttpStatus.SC_OK){
    	            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
    	            response.getEntity().writeTo(out);
    	            out.close();
    	            responseString = out.toString();
    	          } else {
    	        	    // A 401 here also starts a re-login, once per screen. The login continues
    	        	    // with the "what" chain, not only with this e-points request.
    	        	    if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED && !ePointsReloginTried) {
    	        	        ePointsReloginTried = true;
    	        	        new RequestUserLoginPost().execute("whatever");
    	        		}else{
    	        			//Closes the connection.
    	        			response.getEntity().getContent().close();
    	        			throw new IOException(statusLine.getReasonPhrase());
    	        		}
    	        	}
          } catch (Exception e) {
        	  if (debug) Log.d("EDTA", "Couldn't make a successful request! ePoints");
          }
		  return responseString;
        }
          
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                	if (debug) Log.d("EDTA","pointsResponse: "+response);
                    JSONObject obj = new JSONObject(response);

					//Set the available and spent ePoints
                    if (obj.has("available")){
                    	availableEPoints = obj.getString("available");
                    	_appPrefs.setUserEpointsAvailable(availableEPoints);
                    	if (availableEPoints.equals("-1")){
                    		noAvailableEPoints.setText("unlimited");
                    	}else{
                    		noAvailableEPoints.setText(_appPrefs.getUserEpointsAvailable());
                    	}
                    }
                    if (obj.has("used")){
                    	usedEPoints = obj.getString("used");
                    	_appPrefs.setUserEpointsSpent(usedEPoints);
                    	noUsedEPoints.setText(_appPrefs.getUserEpointsSpent());
                    }
                }
            } catch (JSONException _ex) {
              if (debug) Log.d("EDTA", "Couldn't successfully parse the JSON response!");
            } catch (Exception _ex) {
              if (debug) Log.d("EDTA", "" + _ex.getMessage());
            }
        }
    }
 
    /**
     * Confirms all current library orders in one PUT to profile/orders/confirm with the session
     * cookie, returning the body only for HTTP 200. Errors or other statuses dismiss the progress
     * dialog and show a message on the UI thread.
     */
    public class RequestOrderConfirmPut extends AsyncTask<String, String, String> {

		@Override
	    protected String doInBackground(String... uri) {
	    	
	    	String url = Utilities.addressMain+"profile/orders/confirm";
	      	HttpClient httpclient = new DefaultHttpClient();
	      	
	      	String responseString = null;
	      	
	      	try {     
	      		
	    	    HttpPut httpput = new HttpPut(url);
			    httpput.setHeader("Accept", "application/json");
			    httpput.setHeader("Content-type", "application/json");
			    
			    SecurePreferences _password = _appPrefsSecure;
			    String myCookie = _password.getString("myCookie");
					
			    httpput.setHeader("Cookie", myCookie);

	    	    
	    	    	//Get Orders Details
	    			DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
	    	    	ArrayList<Order> CurrLibOrders = db.getAllLibraryOrders();
                    currOrdersTemporary = new ArrayList<String>();
                    currOrdersTemporary.clear();

	    	    	// Builds the JSON body by hand with each order id as a quoted string; a comma
	    	    	// follows every id except one equal to the last order's id. Example: ids 12
	    	    	// and 15 give {"orderIds":["12","15"]}, and no library orders give
	    	    	// {"orderIds":[]}.
	    	    	String bulkOrder = "{\"orderIds\":[";
	    	    	int count = CurrLibOrders.size();
	    	    	
	    	    	    for (Order order:CurrLibOrders) {

	    	    	    // With a single order, the id is written without a comma and no comparison
	    	    	    // is made.
	    	    	    if (count == 1){
	           			  bulkOrder = bulkOrder + "\""+ order.getOrder_id()+"\"";
                        currOrdersTemporary.add(String.valueOf(order.getOrder_id()));
		           }
	    	    	    else{
		    	    	    if (order.getOrder_id() == CurrLibOrders.get(count-1).getOrder_id()) {
		              			  bulkOrder = bulkOrder + "\""+ order.getOrder_id()+"\"";
                                  currOrdersTemporary.add(String.valueOf(order.getOrder_id()));
		               }else{
		            			bulkOrder = bulkOrder + "\""+ order.getOrder_id()+"\",";
                                currOrdersTemporary.add(String.valueOf(order.getOrder_id()));
		               }
	    	    	    }
	    	    	}
	    	    	bulkOrder = bulkOrder + "]}";
	    	    	
	    	    httpput.setEntity(new StringEntity(bulkOrder));
	    	    
	    	    HttpResponse response = httpclient.execute(httpput);
	    	    
                //Store the session cookie
                Utilities.StoreRestoreTheSession(response);
	    	    
	    	    StatusLine statusLine = response.getStatusLine();
	    	    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	            response.getEntity().writeTo(out);
	            out.close();
	            responseString = out.toString();
	          }else{
	            //Closes the connection.
	            response.getEntity().getContent().close();
	            throw new IOException(statusLine.getReasonPhrase());
	          }
	    	} catch (Exception e) {
	    		 Log.d("EDTA", "Couldn't make a successful request! error: "+e);
	    		 ActivityEmaterialsOrderReview.this.runOnUiThread(new Runnable() {
	    			 @Override
	    			 public void run() {
	    				 Utilities.dismissProgressDialog();
	    				 Utilities.Message(ActivityEmaterialsOrderReview.this, "Something went wrong, please visit Digital services area.");
	    			 }
	    		 });
	    	}
	    	return responseString;
		}
		  
		@Override
	      protected void onPostExecute(String response) {
	          super.onPostExecute(response);
	          
	    	  try {
	    		  // A body must parse as a JSON array. Any item carrying "error" makes the last
	    		  // such error text the message shown, and HandleConfirmedItems is skipped. Either
	    		  // way the e-points are fetched again afterwards, so the counters reflect any
	    		  // deduction.
	    		  if (response != null) {
	    			  if (debug) Log.d("EDTA",response);

	    			  JSONArray Json_Response= new JSONArray(response);

	    			  // check if response has error
                      boolean hasError = false;
                      String strError = "There has been an error.\n\n Internal server error #SJXO532CCx008858258, Your app might cause your phone to explode. Please back away.";
                      for (int i = 0; i < Json_Response.length(); i++) {
                      	JSONObject Item = Json_Response.getJSONObject(i);
                      	if (Item.has("error")){
                      		strError = Item.getString("error");
                      		Log.d("EDTA", strError);
                      		hasError = true;
                      	}
                      }
                      
                      if (hasError){
                    	  Utilities.Message(ActivityEmaterialsOrderReview.this, strError);			  				
                    	  Utilities.dismissProgressDialog();
                      }else{
            			  HandleConfirmedItems(Json_Response);                    	  
                      }
                      
	        		  new RequestePointsStatsGet().execute("showme");
	    		  }
	    	  } catch (Exception _ex) {
	    		  	Log.d("EDTA",""+_ex.getMessage());
	    	  }
	      }
	}//RequestOrderConfirmPut

    /**
     * Clears the local library orders off the UI thread and reports the network state as "noNet"
     * or "yesNet". Offline, onPostExecute shows every row of the local Orders table, even an empty
     * list, and dismisses the progress dialog. Online, it sets what to "load" and restarts the
     * session check, so the list comes from the server.
     */
    private class ResetLibraryOrders extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
    		// Also refreshes the shared network flag that Confirm_OnClick later passes on.
    		thereWasInternet = Utilities.isNetworkAvailable(ActivityEmaterialsOrderReview.this);
    		String result="";
			//Reset the local library orders
			DatabaseHelper db = new DatabaseHelper(ActivityEmaterialsOrderReview.this);
			db.resetLibraryOrders();
			db.close();
			if (!thereWasInternet) {
	        			result = "noNet";
					
					}
			else{
		        	result = "yesNet";
			}


            return result;
        }

        protected void onPostExecute(String res) {
			if (res.equals("noNet")){                				
            	DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            	ArrayList<Order> orders = db.getAllOrders();
            	db.close();

            	GridView gridOrders = (GridView) findViewById(R.id.grdOrders);

    			OrdersAdapter adapter = new OrdersAdapter(ActivityEmaterialsOrderReview.this, R.layout.list_item_ematerial_order, orders);

    		    gridOrders.setAdapter(adapter);
    		    gridOrders.invalidate();

    		    Utilities.dismissProgressDialog();

			}
			if (res.equals("yesNet")){
        		what = "load";
				new CheckTheSessionGet().execute("whatever");
					
			}	//end else if yesNet
        }//end of OnPostExecute
    }//end of AsyncTask
}//end main
