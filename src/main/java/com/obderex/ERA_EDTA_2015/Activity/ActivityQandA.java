/*
 * Shows a two-tab Q&A screen: one grid lists the user's questions grouped by presentation, and the
 * other lists talks the user can ask about. onCreate wires the header and tab buttons and shows a
 * progress dialog. With a network connection it clears the cached question tables and starts
 * GetQandAGet, whose result HandleQandA stores in the database before HandleCurrentMyQuestions
 * binds it to the grid. Without a connection the grid is filled straight from the database. Views
 * are kept in fields that the touch listeners and the async task share, and the dialog is closed
 * by HandleCurrentMyQuestions or by the task's error paths.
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
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.MyQuestionsAdapter;
import com.obderex.ERA_EDTA_2015.Adapter.TalkQandAAadpter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.MyQuestions;
import com.obderex.ERA_EDTA_2015.Model.PresentationQandA;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the "My questions" and "Ask a question" tabs; it reads and writes question data
 * only through DatabaseHelper.
 */
public class ActivityQandA extends Activity {
	
	private static GridView grdTalksForQandA;
	private static GridView grdQuestions;
	private ScrollView scrollAskAQuestion;
	private Button btnMyConfirmedOrders;
	private static Button btnAskAQuestion;
	private static Button btnMyQuestions;
	
	private static LinearLayout btnLeft;
	private static LinearLayout btnRight;
	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle; 
	
	MyQuestionsAdapter adapter;
	TalkQandAAadpter adapter2;

	SecurePreferences _appPrefsSecure;
	
	/**
	 * Set once in onCreate from the network check, and decides whether data is reloaded from the
	 * server or read from the local cache.
	 */
	static boolean thereWasInternet = false;
	
	/**
	 * Caller tag from the launching intent; only the back button reads it, to pick where to go.
	 */
	private static String from;
	
	
	
	private static int room_id; // unused here
	private static int category_id; // unused here
	private boolean available_as_emat; // unused here
	private boolean available_as_ndt; // unused here
	private static String start_time; // unused here
	private static String end_time; // unused here	
	private static String talk_from; // unused here
	private static String title; // unused here
	private static String speaker; // unused here
	private static String chair; // unused here
	private static String session_name; // unused here
	private static int session_id; // unused here
	private static String link; // unused here
	private static String type; // unused here
	
	
	
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_and_a);
		
		Intent intent = getIntent();
		// The launching intent must carry extras with a "from" string, because getExtras() returns
		// null when there are none and this call would then fail.
		from = intent.getExtras().getString("from");
		
				
		btnMyQuestions = (Button) findViewById(R.id.btnMyQuestions);
		btnAskAQuestion = (Button) findViewById(R.id.btnAskAQuestion);
		btnMyConfirmedOrders = (Button) findViewById(R.id.btnMyConfirmedOrders);
		scrollAskAQuestion = (ScrollView) findViewById(R.id.scrollAskAQuestion);
		grdQuestions = (GridView) findViewById(R.id.grdQuestions);
		grdTalksForQandA = (GridView) findViewById(R.id.grdTalksForQandA);		
		scrollAskAQuestion = (ScrollView) findViewById(R.id.scrollAskAQuestion);
		
		
		
		// Encrypted shared preferences
		_appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFS_PASSWORD_PLACEHOLDER", true);
		
		
		// Initially show the tab "My questions"
		grdQuestions.setVisibility(View.VISIBLE);
		// The scroll view starts hidden, and neither tab listener makes it visible again.
		scrollAskAQuestion.setVisibility(View.GONE);
		grdTalksForQandA.setVisibility(View.GONE);


		
		// Top panel with Back and Home buttons
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
    	// Attaching the header layout to lytHeader (attachToRoot true) puts its children into this
    	// activity's hierarchy, so the findViewById calls below can find btnLeft, btnRight and
    	// txtHeaderTitle; it must run before them.
    	inflater.inflate(R.layout.header, lytHeader, true);
    	btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
    	btnRight = (LinearLayout) findViewById(R.id.btnRight);
    	
    	txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
    	txtHeaderTitle.setText("Q&A");
    	
    	
    	// Consuming ACTION_DOWN (returning true) is what makes Android deliver the matching
    	// ACTION_UP to this listener; DOWN shows the pressed drawable and UP navigates and then
    	// restores it.
    	btnLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					// Routing by caller: "my_congress" returns to ActivityMyCongress, and "home"
					// or any other value goes to ActivityHome.
					if (from.equals("home")){
						Intent i = new Intent(getApplicationContext(), ActivityHome.class);
						startActivity(i);
					}else if (from.equals("my_congress")){
						Intent i = new Intent(getApplicationContext(), ActivityMyCongress.class);						
						startActivity(i);
					}else{
						Intent i = new Intent(getApplicationContext(), ActivityHome.class);
						startActivity(i);
					}
					
					// Restore
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					return true;
				}
				
				// Other actions, such as moves, are not consumed and leave the background as it
				// is.
				return false;
			}
		});
		
		
		
		btnRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent i = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(i);
					
					// Restore
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
					return true;
				}
				
				return false;
			}
		});
		
		/************************************************************
		 ********************** END Top panel ***********************
		 ************************************************************/
		
		
		
		btnAskAQuestion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN is consumed only so that UP arrives here; the tab switch happens on
				// release.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP) {
					// Selecting this tab makes it purple with white text, resets the other tab to
					// white with black text, and swaps the talks grid in for the questions grid.
					btnAskAQuestion.setBackgroundColor(Color.parseColor("#71267e"));
					btnAskAQuestion.setTextColor(Color.WHITE);
					btnMyQuestions.setTextColor(Color.BLACK);
					btnMyQuestions.setBackgroundColor(Color.WHITE);
					grdTalksForQandA.setVisibility(View.VISIBLE);
					grdQuestions.setVisibility(View.GONE);
					return true;	
				}
				return false;
			}
		});
		
		btnMyConfirmedOrders.setOnTouchListener(new OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnMyConfirmedOrders.setBackgroundColor(Color.parseColor("#0080c7"));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent i = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class);
					startActivity(i);
					// Restore after opening the intent
					btnMyConfirmedOrders.setBackgroundColor(Color.parseColor("#71267e"));
					return true;
				}
				return false;
			}			
		});
		
		btnMyQuestions.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					// The selected "My questions" tab is blue, unlike the purple used for the
					// selected "Ask a question" tab; this branch reverses the visibility swap done
					// by btnAskAQuestion.
					btnMyQuestions.setBackgroundColor(Color.parseColor("#0080c7"));
					btnMyQuestions.setTextColor(Color.WHITE);
					btnAskAQuestion.setTextColor(Color.BLACK);
					btnAskAQuestion.setBackgroundColor(Color.WHITE);
					grdTalksForQandA.setVisibility(View.GONE);
					grdQuestions.setVisibility(View.VISIBLE);	
					return true;				
				}
				return false;
			}
		});
		
		
		DatabaseHelper database = new DatabaseHelper(this);
		
		
		// Start the progress bar - loading circle
    	Utilities.showProgressDialog(this);
		
		
		// Firstly check for internet
    	thereWasInternet = Utilities.isNetworkAvailable(this);
		
		// Online, both cached tables are emptied before the fetch, each through its own helper
		// that is closed straight away; if the fetch or parse then fails, the questions grid stays
		// empty instead of showing old data.
		if (thereWasInternet) {
			// Clear the stored questions before reloading them from the server
			database.deleteMyQuestions();
			database.close();
			DatabaseHelper database1 = new DatabaseHelper(this);
			database1.deletePresentationQandA();
			database1.close();
			
			// GET
			new GetQandAGet().execute();	
		}else{
			// Offline path: the cached questions are shown, and HandleCurrentMyQuestions also
			// closes the progress dialog.
			HandleCurrentMyQuestions();
		}
		
		// Runs in both branches without waiting for the async fetch, so the talks grid shows
		// whatever talk data the database holds at this moment.
		HandleCurrentTalksForQandA();
			    	
	}
    
    /**
     * Casts the clicked view's tag to MyQuestions, so a view tagged with another type throws
     * ClassCastException; it passes id, speaker, title and times to ActivityQuestion, marked as
     * coming from "q_and_a".
     */
    public void PresentationQandA_Click(View v){
    	MyQuestions presentationQandA = (MyQuestions) v.getTag();
    	
    	Intent i = new Intent(getApplicationContext(), ActivityQuestion.class);
    	i.putExtra("presentationId", presentationQandA.getPresentation_id());
    	i.putExtra("speaker", presentationQandA.getSpeaker_name());
    	i.putExtra("title", presentationQandA.getTitle());
    	i.putExtra("startTime", presentationQandA.getStart_time());
    	i.putExtra("endTime", presentationQandA.getEnd_time());
    	i.putExtra("from", "q_and_a");
    	
		startActivity(i);
    	
    }
    
    /**
     * Same pattern for the talks grid: the tag must be a Talks, and only id, speaker and title are
     * forwarded, with no start or end time.
     */
    public void AskQuestion_Click(View v){
    	
    	Talks presentationForQandA = (Talks) v.getTag();
    	
    	Intent i = new Intent(getApplicationContext(), ActivityEmaterialsLibraryAaQ.class);
    	i.putExtra("presentationId", presentationForQandA.getTalk_id());
    	i.putExtra("speaker", presentationForQandA.getSpeakerName());
    	i.putExtra("title", presentationForQandA.getTitle());
    	i.putExtra("from", "q_and_a");
    	
		startActivity(i);
    	
    }

	/*******************************************************************************************
	 * AsyncTask for loading the user's questions
	 *******************************************************************************************/
	class GetQandAGet extends AsyncTask<String, String, String> {

		/**
		 * Builds the URL from Utilities.addressMain and Utilities.eventSlug and sends a GET that
		 * asks for JSON and carries the stored session cookie. It returns the body text, or null
		 * when an exception is thrown before any body is read.
		 */
		@Override
		protected String doInBackground(String... uri) {
			String responseString = null;
			String url = Utilities.addressMain + "profile/presentationQAs?eventSlug=" + Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			try {
				
				HttpGet httpget = new HttpGet(url);
				httpget.setHeader("Accept", "application/json");
				
				// The cookie comes from the encrypted "user-login" preferences under "myCookie";
				// StoreRestoreTheSession then gets the response before the status is checked, so
				// it runs for every status code.
				String myCookie = _appPrefsSecure.getString("myCookie");
				
				httpget.setHeader("Cookie", myCookie);
				
				// Execute the request
				response = httpclient.execute(httpget);
				
				// Restore the session
				Utilities.StoreRestoreTheSession(response);
				
				// Understand the response and get the string out of it
				StatusLine statusLine = response.getStatusLine();
				Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
				
				
				// 200 and 201 both read the whole entity into memory;
				// ByteArrayOutputStream.toString() decodes it with the platform default charset.
				if (statusLine.getStatusCode() == 200) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.flush();
					responseString = out.toString();
					out.close();
					
					Log.d("EDTA", "HTTP status SC_OK");
					
		        } 
		        else if (statusLine.getStatusCode() == 201) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

					Log.d("EDTA", "HTTP status :" + responseString);

				} else {
					// Any other status still reads the body and assigns responseString, then
					// throws an IOException that the catch below turns into a log entry.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					Log.d("EDTA", "HTTP status :" + responseString);

					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
				
				
			} catch (Exception e) {
				// Every failure, network errors included, is only logged here, so onPostExecute
				// learns of problems only through what comes back.
				Log.d("EDTA", "Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			// Runs on the UI thread: a parsed array is stored by HandleQandA and then shown by
			// HandleCurrentMyQuestions, which also closes the dialog.
			super.onPostExecute(response);
			try {
				if (response != null) {
					Log.d("EDTA", response);
					// Throws JSONException when the body is a JSON object or not JSON at all; that
					// path closes the dialog but leaves the grid unbound.
					JSONArray responseJSON = new JSONArray(response);
					
					HandleQandA(responseJSON);
					
					HandleCurrentMyQuestions();

				} else {
					Utilities.dismissProgressDialog();
					Utilities.Message(ActivityQandA.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
				}
			} catch (JSONException e) {
				Log.d("EDTA", "Couldn't successfully parse the JSON response!");
				Utilities.dismissProgressDialog();

			} catch (Exception e) {
				// Other exceptions are only logged, and the progress dialog is not closed on this
				// path.
				Log.d("EDTA", "" + e.getMessage());
			}
		
		}
	}
    
    
    /**
     * Turns each array element into one MyQuestions and flattens its nested "presentationQAs" into
     * a single PresentationQandA list. Keys are guarded with has(), so a missing key leaves the
     * model's default, but a present key of the wrong type throws. Any exception skips all
     * database writes, and because onCreate already cleared both tables they stay empty.
     */
    public void HandleQandA(JSONArray responseJSON){
    	
		try {			
			ArrayList<MyQuestions> myQuestions = new ArrayList<MyQuestions>();
			ArrayList<PresentationQandA> presentationsQandA = new ArrayList<PresentationQandA>();
			

			
			for (int i = 0; i < responseJSON.length(); i++) {
				
				
				// Presentation object
				JSONObject presentationJSON = responseJSON.getJSONObject(i);
				MyQuestions myQuestion = new MyQuestions();
				
				if (presentationJSON.has("id")){
					myQuestion.setPresentation_id(presentationJSON.getInt("id"));
				}								
				if (presentationJSON.has("startTime")){
					myQuestion.setStart_time(presentationJSON.getString("startTime"));
				}								
				if (presentationJSON.has("endTime")){
					myQuestion.setEnd_time(presentationJSON.getString("endTime"));
				}								
				if (presentationJSON.has("title")){
					myQuestion.setTitle(presentationJSON.getString("title"));
				}								
				if (presentationJSON.has("optQA")){
					myQuestion.setOpt_q_a(presentationJSON.getInt("optQA"));
				}								
				if (presentationJSON.has("available")){
					myQuestion.setAvailable(presentationJSON.getInt("available"));
				}								
				if (presentationJSON.has("speakerName")){
					myQuestion.setSpeaker_name(presentationJSON.getString("speakerName"));
				}								
				// -1 marks "no speaker id". For example {"speaker":{"id":7}} gives 7, while an
				// element without "speaker", or whose speaker object has no "id", gives -1.
				int speaker_id = -1;				
				if (presentationJSON.has("speaker")){
					// getJSONObject throws if "speaker" holds JSON null or a non-object, which
					// aborts the whole parse rather than leaving -1.
					JSONObject speaker = (JSONObject) presentationJSON.getJSONObject("speaker");		
					if (speaker != null){
						if (speaker.has("id")){
							speaker_id = speaker.getInt("id");
						}								
					}
				}				
				myQuestion.setSpeaker_id(speaker_id);
				
				
				
				myQuestions.add(myQuestion);
				
				
				
				
				/************************************************************
			       ************ Create a presentationsQandA *******************
			       ************************************************************/
				
				
				
				if (presentationJSON.has("presentationQAs")){
					JSONArray presentationsQandAJSON = (JSONArray) presentationJSON.getJSONArray("presentationQAs");						
					
					// Each question keeps the "presentationId" from its own JSON and is not linked
					// to the enclosing element's id.
					for (int j = 0; j < presentationsQandAJSON.length(); j++){					
		
						
						PresentationQandA presentationQandA = new PresentationQandA();
						
						
						JSONObject presentationQandAJSON = ((JSONArray) presentationsQandAJSON).getJSONObject(j);
						
						if (presentationQandAJSON.has("id")){
							presentationQandA.setId(presentationQandAJSON.getInt("id"));
						}						
						if (presentationQandAJSON.has("userId")){
							presentationQandA.setUser_id(presentationQandAJSON.getInt("userId"));
						}
						
						
						String user_first_name = "";						
						String user_last_name = "";						
						// When "user" is present, both "firstName" and "lastName" are required,
						// because getString throws on a missing key; without "user" both names are
						// stored as empty strings.
						if (presentationQandAJSON.has("user")){
							
							JSONObject user = presentationQandAJSON.getJSONObject("user");
							
							user_first_name = user.getString("firstName");
							user_last_name = user.getString("lastName");			
							
						}						
						presentationQandA.setUser_first_name(user_first_name);
						presentationQandA.setUser_last_name(user_last_name);
						
						
						
						
						if (presentationQandAJSON.has("presentationId")){
							presentationQandA.setPresentation_id(presentationQandAJSON.getInt("presentationId"));
						}
						if (presentationQandAJSON.has("subject")){
							presentationQandA.setSubject(presentationQandAJSON.getString("subject"));
						}						
						if (presentationQandAJSON.has("content")){
							presentationQandA.setContent(presentationQandAJSON.getString("content"));
						}
						if (presentationQandAJSON.has("read")){
							presentationQandA.setRead(presentationQandAJSON.getInt("read"));
						}
						if (presentationQandAJSON.has("sent")){
		    	        	presentationQandA.setSent(presentationQandAJSON.getInt("sent"));
		    	        }
						if (presentationQandAJSON.has("trashed")){
		    	        	presentationQandA.setTrashed(presentationQandAJSON.getInt("trashed"));
		    	        }
						
						presentationsQandA.add(presentationQandA);
						
					} // for
				}// if 
			}
			
			
			Log.d("EDTA", "JSON Exhibitors handled.");
			
			
			
			
			// Both tables are reloaded from the full lists, each through a separately opened and
			// closed helper, and questions are written before presentation Q&As.
			DatabaseHelper database = new DatabaseHelper(ActivityQandA.this);
		    database.reloadMyQuestions(myQuestions);
		    database.close();
	        
	        
		    DatabaseHelper database1 = new DatabaseHelper(ActivityQandA.this);
		    database1.reloadPresentationQandA(presentationsQandA);
		    database1.close();
	        
	        
		    new DatabaseHelper(ActivityQandA.this).getTalksForQandA();
	        
	        
			
			
		} catch (Exception e) {
			// Parse or storage errors are only printed, and onPostExecute still goes on to
			// HandleCurrentMyQuestions, which shows whatever the database holds.
			e.printStackTrace();
		} 	
    	
    }
    
    
    

	/**
	 * Reads the stored questions, wraps them in a MyQuestionsAdapter with the
	 * list_item_my_question row layout, closes the progress dialog and binds the grid. It is
	 * reached from the offline path and after a fetch that parsed as JSON.
	 */
	public void HandleCurrentMyQuestions(){
		// Get the questions
		DatabaseHelper database = new DatabaseHelper(ActivityQandA.this);
		ArrayList<MyQuestions> results = database.getMyQuestions();
		database.close();
		
		adapter = new MyQuestionsAdapter(ActivityQandA.this, R.layout.list_item_my_question, results);
		
		// Stop the progress dialog before the images loading
		Utilities.dismissProgressDialog();
		
		grdQuestions.setAdapter(adapter);
		grdQuestions.invalidate();
		
	}
	
	
	/**
	 * Same binding for the talks grid, reusing the list_item_my_question row layout; it leaves the
	 * progress dialog alone.
	 */
	public void HandleCurrentTalksForQandA(){
		// Get the talks
		DatabaseHelper database = new DatabaseHelper(ActivityQandA.this);
		ArrayList<Talks> results = database.getTalksForQandA();
		database.close();
		
		adapter2 = new TalkQandAAadpter(ActivityQandA.this, R.layout.list_item_my_question, results);
		
		
		grdTalksForQandA.setAdapter(adapter2);
		grdTalksForQandA.invalidate();
		
	}
    

}
