/*
 * Lets the user type a question about one presentation and post it to the server. onCreate takes
 * the speaker, title, origin and presentation id from the launching Intent, inflates the shared
 * header into lytHeader and wires the touch handlers. Releasing the send button shows a progress
 * dialog and starts SendQuestionPost. That task posts the EditText text with the stored session
 * cookie to presentations/{id}/ask and returns the response body, or null on failure.
 * onPostExecute then closes the dialog and either thanks the user and finishes, or shows an error.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The debug flag and _appPrefsSecure used below are inherited from ActivityEmaterialsLibrary,
 * since neither is declared in this class.
 */
public class ActivityEmaterialsLibraryAaQ extends ActivityEmaterialsLibrary implements View.OnTouchListener {

	/**
	 * These fields belong to each instance, and onCreate sets the views and extras for that
	 * instance only.
	 */
	private LinearLayout lytAskAQuestion;
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
	private TextView txtHeaderTitle;	
	private TextView txtSpeaker;
	private TextView txtTitle;
	/**
	 * Set only by the Done action, while the send task reads the EditText directly, so text sent
	 * without pressing Done still goes out.
	 */
	private String question;
	private Button btnSend;
	private EditText editText;
	private InputMethodManager imm;
	/**
	 * The value "question" makes the back button finish this screen instead of starting the
	 * library screen.
	 */
	private String from;
	/**
	 * Stays -1 when the extra is absent, and that -1 then goes into the request URL.
	 */
	private int presentationId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any findViewById call, because the views exist only once the layout is
		// set.
		setContentView(R.layout.e_materials_library_ask_a_question);

		Intent intent = getIntent();
		
		lytAskAQuestion = (LinearLayout) findViewById(R.id.lytAskAQuestion);
		editText = (EditText) findViewById(R.id.txtAskQuestionText);
		imm = (InputMethodManager) getSystemService(ActivityEmaterialsLibraryAaQ.INPUT_METHOD_SERVICE);

		lytAskAQuestion.setOnTouchListener(this);

		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);

		// The header is attached to lytHeader here, so btnLeft, btnRight and txtHeaderTitle can be
		// found only after this call.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);

		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		
		txtSpeaker = (TextView) findViewById(R.id.txtAskQSpeaker);
		txtTitle = (TextView) findViewById(R.id.txtAskQTalkName);
		btnSend = (Button) findViewById(R.id.btnAskQuestion);
		
		txtSpeaker.setText(intent.getStringExtra("speaker"));
		txtTitle.setText(intent.getStringExtra("title"));
		
		from = intent.getStringExtra("from");
		
		presentationId = intent.getIntExtra("presentationId", -1);
		
		txtHeaderTitle.setText("Ask a question");
		
		// Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP,
		// where the navigation happens.
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retval = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);

					retval = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The null check keeps a launch without the "from" extra out of a
					// NullPointerException, sending it to the else branch.
					if(from!= null && from.equals("question"))
						finish();
					else
					{
						Intent myIntent = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class);
						startActivity(myIntent);
						btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					}

					retval = true;
				}

				return retval;
			}

		});

		// The home button works the same way: pressed drawable on down, then on up it starts
		// ActivityHome and restores the normal drawable.
		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retval = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);

					retval = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(myIntent);

					btnRight.setBackgroundResource(R.drawable.edta_nav_home);

					retval = true;
				}

				return retval;
			}

		});
		
		// Only IME_ACTION_DONE is handled; any other action returns false so the default editor
		// behaviour still applies.
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					question = v.getText().toString();
					editText.clearFocus();

					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					handled = true;
				}
				return handled;
			}
		});
		
		// A cancelled gesture restores the button's look without sending. Only ACTION_UP sends,
		// and each release starts a new task and dialog.
		btnSend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retval = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSend.setBackgroundColor(Color.parseColor("#71267e"));
					btnSend.setTypeface(null, Typeface.BOLD);					
					retval = true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btnSend.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSend.setTypeface(null, Typeface.NORMAL);
					retval = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSend.setBackgroundColor(Color.parseColor("#0080c7"));
					btnSend.setTypeface(null, Typeface.NORMAL);
					retval = true;
					
					Utilities.showProgressDialog(ActivityEmaterialsLibraryAaQ.this);
					// The progress dialog shown just above is dismissed in onPostExecute when the
					// post completes.
					new SendQuestionPost().execute();
					

				}

				return retval;
			}

		});
	}
	
	
	/**
	 * Registered only on lytAskAQuestion, so a tap on the background hides the keyboard and clears
	 * focus. Other views return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = false;

		if (v == lytAskAQuestion) {

			InputMethodManager imm = (InputMethodManager) getSystemService(ActivityEmaterialsLibraryAaQ.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.clearFocus();

			handled = true;
		}

		return handled;
	}
	
	/**
	 * The String parameters are not used, because execute() is called with none. doInBackground
	 * runs off the UI thread, and its result goes to onPostExecute on the UI thread.
	 */
	class SendQuestionPost extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
        	
        	if(debug)
        		Log.d("EDTA", "ASKING QUESTION");
        	
        	// For example, presentationId 42 gives addressMain + "presentations/42/ask".
        	String fullAddress = Utilities.addressMain + "presentations/" +presentationId +"/ask";
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(fullAddress);

		String responseString = null;

		 if (debug)
		 Log.d("EDTA",fullAddress);

		try {
			
			String subject = "post";
			String content = editText.getText().toString();
			int sent = 2;

			// The question text is quoted and escaped so it cannot break out of the request body
			String entity = "{'subject': '" + subject + "', 'content': " + JSONObject.quote(content) + ",'sent': " + sent + "}";

			httppost.setEntity(new StringEntity(entity, "UTF-8"));


			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			
			// The stored session cookie goes out as the Cookie header so the server can tie the
			// post to the logged-in session.
			String myCookie = _appPrefsSecure.getString("myCookie");

			httppost.setHeader("Cookie", myCookie);

						
			// Execute the request
			HttpResponse response;

			response = httpclient.execute(httppost);
			
			// Called before the status is checked, so the session handling runs for every response
			// status.
			Utilities.StoreRestoreTheSession(response);

			// Examine the response status
			StatusLine statusLine = response.getStatusLine();

			if (debug)
				Log.d("EDTA","Get the HTTP status " + statusLine.getStatusCode());

			// 200 and 201 are both success, and each copies the body into responseString. Any
			// other status throws.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// ByteArrayOutputStream.toString() decodes with the platform default charset.
				responseString = out.toString();
				if (debug)
					Log.d("EDTA","HTTP status SC_OK");

			} else if (statusLine.getStatusCode() ==HttpStatus.SC_CREATED) 
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				responseString = out.toString();
				
				out.close();
				
				if (debug)
					Log.d("EDTA","HTTP status :" + responseString);

			} 
			else 
			{
				// For other statuses the body is read only for the debug log, and responseString
				// stays null.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				
				if (debug)
					Log.d("EDTA","HTTP status :" + out.toString());
								
				// Close the connection.
				response.getEntity().getContent().close();
				// The exception is caught by the handler below, which leaves responseString null.
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (Exception e) {
			// Network errors, stream errors and the status exception all end here, so the method
			// returns null.
			if (debug)
				Log.d("EDTA","Couldn't make a successful request!" + Arrays.toString(e.getStackTrace()));
		}

		// Null marks failure for onPostExecute. An empty body from a 200 or 201 is still non-null
		// and counts as success.
		return responseString;
	}

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try 
            {
            	// Success shows the thank-you message and finishes, which drops the typed
            	// question. Failure leaves the screen open with the text still there for another
            	// attempt.
            	if (result != null) {

    				if (debug)
    					Log.d("EDTA",result);

    				Utilities.dismissProgressDialog();
    				Utilities.showMessage(ActivityEmaterialsLibraryAaQ.this, "Thank you! Your post has been sent.", false, "OK", "");
    				finish();
    				
    			} else {
    				Utilities.dismissProgressDialog();
    				Utilities.Message(ActivityEmaterialsLibraryAaQ.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
    			}          	
            	
            } catch (Exception e) {
            	// Any exception while updating the UI is swallowed, and it is logged only when
            	// debug is on.
            	if(debug)
            		Log.d("EDTA",""+e.getMessage());
            }
        }
    }

}
