/*
 * Shows one e-materials order for a talk and speaker and, once the user confirms, submits that
 * order to the web service. onCreate reads the talk, speaker and order ids from the intent, fills
 * the speaker and title views and wires the header and confirm buttons. The confirm popup's
 * Continue button starts CheckTheSessionGet. A valid session leads straight to
 * RequestOrderConfirmPut, while a 401 reply first runs RequestUserLoginPost, which then starts
 * RequestOrderConfirmPut itself. The progress dialog opened on the first touch of the confirm
 * button stays up through this chain and is closed by the cancel button, the eligibility checks or
 * the outcome of the network tasks. The static flags thereWasInternet and orderConfirm on
 * ActivityEmaterialsOrderReview are shared with that screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the review screen, so showConfirmationMessage here overrides that class's version and
 * its Continue button runs this screen's network tasks.
 */
public class ActivityEmaterialsOrderConfirm extends ActivityEmaterialsOrderReview {
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
    private TextView txtHeaderTitle;
    Button btnConfirm;
    int talk_id;
    String talkId;
    int speaker_id;
    /**
     * Id of the order sent in the confirm request body, read from the intent extras in onCreate.
     */
    int order_id;
    String speakerFullName;
    String title;
    /**
     * Gives the user's e-point balance and membership flag, which decide whether the confirm
     * button may proceed and which prompt text is shown.
     */
    private AppPreferences _appPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_materials_order_confirmation);

        Intent intent = getIntent();
        _appPrefs = new AppPreferences(this.getApplicationContext());

        // getExtras() is used without a null check, so the extras must be present; a missing int
        // key reads as 0.
        talk_id = intent.getExtras().getInt("talk_id");
        speaker_id = intent.getExtras().getInt("speaker_id");
        order_id = intent.getExtras().getInt("order_id");
        title = intent.getExtras().getString("title");
        // Copies the connectivity state seen by the calling screen into the shared static flag
        // that the confirm button checks before any request.
        ActivityEmaterialsOrderReview.thereWasInternet = intent.getExtras().getBoolean("there_was_internet");

        talkId = Integer.toString(talk_id);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        TextView txtTalkTitle = (TextView) findViewById(R.id.txtTalkTitle);
        TextView txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);

        DatabaseHelper db = new DatabaseHelper(this);

        ArrayList<Speakers> Speaker = new ArrayList<Speakers>();

        // Looks up the speaker by id; only the first match is used, and the full name stays unset
        // when the list is empty.
        Speaker = (ArrayList<Speakers>) db.getThatSpeaker(speaker_id);

        if(!Speaker.isEmpty()) {
            // The display name puts the last name first, then a space, then the first name.
            speakerFullName = Speaker.get(0).getLast_name() + " " + Speaker.get(0).getName();
        }

        // The database is closed as soon as the speaker is read; nothing later in this screen uses
        // it.
        db.close();

        txtSpeaker.setText(speakerFullName);
        txtTalkTitle.setText(title);

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById (R.id.lytHeader);
        // The shared header layout is inflated into lytHeader here, and its back and home buttons
        // and title can only be found after this call.
        inflater.inflate(R.layout.header, lytHeader, true);
        
        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Order confirmation");
        // Each touch listener returns true for ACTION_DOWN so Android keeps delivering the rest of
        // the gesture, including the ACTION_UP that runs the action; other actions return false.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {				
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			boolean result = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {    				
        			btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
    			}
    			else if (event.getAction() == MotionEvent.ACTION_UP) {
    				// Back starts a new review screen instead of finishing this one, and the
    				// normal background is restored after the start call.
    				Intent intent = new Intent(getApplicationContext(),
                            ActivityEmaterialsOrderReview.class);
        			startActivity(intent);
        			btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
    			} else		
    				result = false;
    			return result;
    		}
    	});
        
        btnRight.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			boolean result = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
    			}
    			else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityHome.class);
        			startActivity(intent);
        			btnRight.setBackgroundResource(R.drawable.edta_nav_home);
    			}
    			else{
    				result = false;
    			}
    			return result;
    		}
        });

        // Pressing down shows the progress dialog at once; the release then either shows a message
        // and closes it, or leaves it open while the popup and network tasks run.
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Utilities.showProgressDialog(ActivityEmaterialsOrderConfirm.this);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(ActivityEmaterialsOrderReview.thereWasInternet) {
                        // Blocks non-members whose available e-point string is exactly "0";
                        // members may go on with any balance.
                        if(_appPrefs.getUserEpointsAvailable().equals("0") && !_appPrefs.isERAEDTAMember()){
                                Utilities.Message(ActivityEmaterialsOrderConfirm.this, "You don't have enough e-material points to confirm selected presentation.\n\nBecome an ERA-EDTA member to have unlimited access without e-points.");
                                Utilities.dismissProgressDialog();
                        }else{
                            // Members see no e-point cost in the prompt, while non-members are
                            // told that one e-point will be used.
                            if(_appPrefs.isERAEDTAMember()){
                                showConfirmationMessage(ActivityEmaterialsOrderConfirm.this, "Are you sure that you want to confirm this order?", true, "Cancel", "Continue");
                            } else {
                                showConfirmationMessage(ActivityEmaterialsOrderConfirm.this, "Are you sure that you want to confirm this order? 1 e-point will be used.", true, "Cancel", "Continue");
                            }
                        }
                    } else {
                        Utilities.Message(ActivityEmaterialsOrderConfirm.this, "You need to be connected to internet to be able to confirm orders. Please check your internet connection and try again.");
                        Utilities.dismissProgressDialog();
                    }
                }
                else{
                    result = false;
                }

                return result;
            }
        });
    }


    /**
     * Builds a popup from popup_message with the given text and button labels, hiding the second
     * button and its divider when twoButtons is false. Button one only closes the progress dialog
     * and the popup, while button two marks the order as confirmed and starts the session check.
     */
    @Override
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

        if(!twoButtons){
            lytVerticalGrayLine.setVisibility(View.GONE);
            dialog.findViewById(R.id.btnMessage2).setVisibility(View.GONE);
        }

        btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Both buttons turn blue with white text on press and revert on ACTION_CANCEL,
                    // so an aborted gesture restores the normal colors without running the action.
                    btn1.setBackgroundColor(Color.parseColor("#0076be"));
                    btn1.setTextColor(Color.WHITE);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    btn1.setBackgroundColor(Color.WHITE);
                    btn1.setTextColor(Color.BLACK);
                    result = false;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Cancelling ends the flow, so the progress dialog left open by the confirm
                    // button is closed here too.
                    Utilities.dismissProgressDialog();
                    dialog.dismiss();
                    //go back
                }
                else {
                    result = false;
                }

                return result;
            }
        });

        btn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btn2.setBackgroundColor(Color.parseColor("#0076be"));
                    btn2.setTextColor(Color.WHITE);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    btn2.setBackgroundColor(Color.WHITE);
                    btn2.setTextColor(Color.BLACK);
                    result = false;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {

                    //do order
                    ActivityEmaterialsOrderReview.orderConfirm = true;
                    // The session is checked before the confirm request so an expired login can be
                    // renewed first; doInBackground never reads the string argument.
                    new CheckTheSessionGet().execute("whatever");
                    dialog.dismiss();
                }
                else {
                    result = false;
                }

                return result;
            }
        });

        dialog.show();

    }

    /**
     * Sends the confirm request for order_id and returns the response body on 200, or null for any
     * other status or exception; onPostExecute turns that into a message or a move to the review
     * screen.
     */
    public class RequestOrderConfirmPut extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;

            HttpClient httpclient;
            HttpPut httpput;
            StatusLine statusLine;

            // Address of our web service
            String url = Utilities.addressMain + "profile/orders/confirm";

            httpclient = new DefaultHttpClient();

            try {
                httpput = new HttpPut(url);

                httpput.setHeader("Accept", "application/json");
                httpput.setHeader("Content-type", "application/json");


                // Authenticates the request with the session cookie kept in SecurePreferences.
                String myCookie = SecurePreferences.getString("myCookie");
                httpput.setHeader("Cookie", myCookie);

                // The body is a one-element array holding the order id as a string, e.g. order_id
                // 42 gives {"orderIds":["42"]}.
                String bulkOrder = "{\"orderIds\":[\"" + order_id + "\"]}";

                StringEntity stringEntity = new StringEntity(bulkOrder);
                httpput.setEntity(stringEntity);

                HttpResponse orderResponse = httpclient.execute(httpput);

                // Each of the three tasks hands every response to StoreRestoreTheSession before
                // the status is checked.
                Utilities.StoreRestoreTheSession(orderResponse);

                statusLine = orderResponse.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    orderResponse.getEntity().writeTo(out);
                    out.close();
                    String responseString = out.toString();
                    result = responseString;
                }
                else {
                    //Closes the connection.
                    orderResponse.getEntity().getContent().close();
                    // A non-200 reply has its content stream closed and is turned into an
                    // exception so the catch below leaves result null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                if(debug) Log.d("EDTA", "Couldn't make a successful request! error: " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result dismisses the progress dialog and shows an error message.
            if(result != null) {
                try {
                    if(debug) Log.d("EDTA", result);
                    // The reply is parsed as a JSON array; any element with an "error" key marks
                    // failure, and when several do, the last one's text replaces the default
                    // message.
                    JSONArray orderConfirmationJSONArray = new JSONArray(result);
                    boolean there_was_error = false;
                    String error_description = "There has been an error.\n\n Internal server error #SJXO532CCx008858258, Your app might cause your phone to explode. Please back away.";
                    for (int i = 0; i < orderConfirmationJSONArray.length(); i++) {
                        JSONObject orderConfirmationJSONObject = orderConfirmationJSONArray.getJSONObject(i);

                        if(orderConfirmationJSONObject.has("error")){
                            there_was_error = true;
                            error_description = orderConfirmationJSONObject.getString("error");
                            if(debug) Log.d("EDTA", error_description);
                        }
                    }
                    // The progress dialog is closed before either outcome is shown.
                    Utilities.dismissProgressDialog();

                    if(there_was_error){
                        Utilities.Message(ActivityEmaterialsOrderConfirm.this, error_description);
                    }else{

                        // With no error entries, the user is sent to a new review screen.
                        Intent intent = new Intent(getApplicationContext(),
                                ActivityEmaterialsOrderReview.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    if(debug) Log.d("EDTA", "" + e.getMessage());
                }
            } else {
                // A null result covers both a thrown exception and a non-200 status.
                Utilities.dismissProgressDialog();
                Utilities.Message(ActivityEmaterialsOrderConfirm.this, "Something went wrong, please visit Digital services area.");
            }
        }
    }
    /**
     * Logs in again with the stored username and password after the session check got 401, then
     * starts the confirm request once the login succeeds.
     */
    public class RequestUserLoginPost extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;

             HttpClient httpclient;
             HttpPost httppost;
             StatusLine statusLine;

            String url = Utilities.addressMain + "login";

            httpclient = new DefaultHttpClient();
            httppost = new HttpPost(url);

            try{

                // Add your data (Put the post variables into an object and turn that object into JSON)
                //(password, username) to post to the web service
                String username = SecurePreferences.getString("username");
                String password = SecurePreferences.getString("password");

                // The stored username is sent under the email key, and Gson turns this map into
                // one flat JSON object whose key order follows the HashMap.
                Map<String, String> jsonObj = new HashMap<String, String>();

                //Fill the JSON object
                jsonObj.put("eventSlug", Utilities.eventSlug);
                jsonObj.put("password", password);
                jsonObj.put("email", username);

                Gson gson = new GsonBuilder().create();
                // Transform the map into JSON
                String jsonStr = gson.toJson(jsonObj, Map.class);

                //This sets up the JSON to send
                httppost.setEntity(new StringEntity(jsonStr, "UTF-8"));

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                //Making the call of the web service
                HttpResponse response = httpclient.execute(httppost);

                Utilities.StoreRestoreTheSession(response);

                statusLine = response.getStatusLine();
                if(debug) Log.d("EDTA","Get the HTTP status " + statusLine.getStatusCode());
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    String responseString = out.toString();
                    result = responseString;

                    Log.d("EDTA","HTTP status SC_OK");

                }
                else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                if(debug) Log.d("EDTA","Couldn't make a successful request! " + e);
                // doInBackground runs off the main thread, so the error message is posted to the
                // UI thread through runOnUiThread from a helper thread.
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.Message(ActivityEmaterialsOrderConfirm.this, "Something went wrong, please visit Digital services area.");
                            }
                        });
                    }
                };
                t.start();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Logged back in, send the order confirmation again
                    if(debug) Log.d("EDTA", "Logged back in.");

                    // A successful login goes straight on to the confirm request; the task
                    // argument is not read.
                    new RequestOrderConfirmPut().execute("something");

                } catch (Exception e) {
                    if(debug) Log.d("EDTA", "" + e.getMessage());
                }
            } else {
                // On failure the message was already shown from doInBackground, so only the
                // progress dialog is closed here.
                Utilities.dismissProgressDialog();
            }
        }
    }

    /**
     * Reads the profile to find out whether the session is still valid: 200 goes on to the confirm
     * request, 401 starts a re-login that sends the confirm itself, and any other failure shows an
     * error.
     */
    public class CheckTheSessionGet extends AsyncTask<String, String, String> {
        /**
         * Set only when the request threw or returned a status other than 200 or 401, so
         * onPostExecute can tell a real failure from the 401 case, where result is null as well.
         */
        private boolean requestFailed = false;

        @Override
        protected String doInBackground(String... args) {

            String result = null;

            // Address of our web service
            String url = Utilities.addressMain + "profile?eventSlug=" + Utilities.eventSlug;

            //Create Objects
            HttpClient httpclient = new DefaultHttpClient();
            // Prepare a request object
            HttpGet httpget = new HttpGet(url);

            try{
                //Making the call of the web service
                HttpResponse response = httpclient.execute(httpget);
                //Stores the session id if there is one
                Utilities.StoreRestoreTheSession(response);

                StatusLine statusLine = response.getStatusLine();
                // On 401 the re-login task is launched from here and result stays null; with
                // requestFailed still false, onPostExecute does nothing and leaves the progress
                // dialog to the login task.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    String responseString = out.toString();
                    result = responseString;
                }else if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED){

                    // Session expired, log in again
                    new RequestUserLoginPost().execute("whatever");

                }else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                Log.d("EDTA","Couldn't make a successful request!");
                requestFailed = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Session is valid, go on with the order confirmation
                    if(debug) Log.d("EDTA", result);

                    // The session is valid, so the confirm request is sent with the current
                    // cookie.
                    new RequestOrderConfirmPut().execute("something");

                } catch (Exception e) {
                    if(debug) Log.d("EDTA", "" + e.getMessage());
                }
            } else if (requestFailed) {
                // Only real failures reach this branch; the 401 path skips it.
                Utilities.dismissProgressDialog();
                Utilities.Message(ActivityEmaterialsOrderConfirm.this, "Something went wrong, please visit Digital services area.");
            }
        }
    }
}
