/*
 * Shows the talks of one session so they can be rated. onCreate reads the session id and name from
 * AppPreferences, shows the name, opens a progress dialog and calls GetSessionPresentations, which
 * loads that session's talks from DatabaseHelper into a grid through RatingsAdapter. The submit
 * button reads every stored CurrentRating and writes each one as a debug log line. Two AsyncTask
 * inner classes call the server at Utilities.addressMain: one GETs attended sessions using the
 * stored cookie and passes the parsed list to the database, and the other POSTs the stored
 * credentials to login. Both hand each response to Utilities.StoreRestoreTheSession before
 * checking its status.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.RatingsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.CurrentRating;
import com.obderex.ERA_EDTA_2015.Model.Talks;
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
import org.json.JSONObject;

public class ActivityMyCongressMyRatingsRate extends Activity {

    SecurePreferences _appPrefsSecure;
    /**
     * Static, so the instance built in each onCreate replaces the one an earlier instance stored.
     */
    static AppPreferences _appPrefs;

    Context context;

    GridView grid;

    RatingsAdapter adapter;
    private InputMethodManager imm;
    private TextView txtSessionName;
    private LinearLayout lytViewSessionsPage;
    private RelativeLayout btnLater, btnSubmit;

    int venue_id;
    private int sessionToRate;
    private String sessionNameToRate;
    private EditText editSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rate_a_session);

        context = this.getApplicationContext();
        _appPrefs = new AppPreferences(context);

        // Both network tasks read from this store: the attendance task reads "myCookie" and the
        // login task reads "username" and "password".
        _appPrefsSecure = new SecurePreferences(this.getApplicationContext(), "user-login", "SECURE_PREFS_KEY", true);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Read through static AppPreferences getters rather than through the _appPrefs instance
        // built above. The id selects the talks in GetSessionPresentations, and the name becomes
        // the heading text.
        sessionToRate = AppPreferences.getSessionToRate();
        sessionNameToRate = AppPreferences.getSessionNameToRate();

        txtSessionName = (TextView) findViewById(R.id.txtSessionName);
        txtSessionName.setText(sessionNameToRate);

        lytViewSessionsPage = (LinearLayout) findViewById(R.id.lytViewSessionsPage);

        btnLater = (RelativeLayout) findViewById(R.id.btnLater);
        btnSubmit = (RelativeLayout) findViewById(R.id.btnSubmit);

        btnLater.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   return  true;
                }

                // if the user lifts the finger...
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        btnSubmit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the rest of the gesture, including
                // ACTION_UP, coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   return true;
                }

                // if the user lifts the finger...
                else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A new DatabaseHelper is opened each time the finger lifts. If
                    // getAllCurrentRatings returns an empty list, nothing is logged.
                    DatabaseHelper db = new DatabaseHelper(ActivityMyCongressMyRatingsRate.this);
                    ArrayList<CurrentRating> cr;
                    cr = db.getAllCurrentRatings();

                    String rating;

                    for (CurrentRating rt : cr) {
                        // One line per rating, with the values joined by ", " in this order: talk
                        // id, speaker rating, content rating, comment, did-not-attend flag, then a
                        // newline.
                        rating = "RATED SESSION: " + String
                                .valueOf(rt.getTalkId()) +
                                ", " + rt.getRatingSpeaker() +
                                ", " + rt.getRatingContent() +
                                ", " + rt.getComment() +
                                ", " + rt.didNotAttend() + "\n";

                        Log.d(Utilities.TAG, rating);
                    }

                    return true;
                }
                // Other actions, such as ACTION_MOVE, return false and are left to the view.
                return false;
            }
        });

        // The dialog opens before the synchronous database load, and GetSessionPresentations
        // dismisses it after filling the grid or showing the error message.
        Utilities.showProgressDialog(this);

        GetSessionPresentations();
    }

    public void GetSessionPresentations() {

        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(this);

            // Returns the talks of the session whose id was read in onCreate. A null result and an
            // empty list are both treated as failure below.
            ArrayList<Talks> talks = databaseHelper.getTalksByCurrentSession(sessionToRate);

            if (talks != null && talks.size() > 0) {

                grid = (GridView) findViewById(R.id.grdRatings);
                // Clearing the adapter first detaches the previous one before the new
                // RatingsAdapter over the fresh list is attached.
                grid.setAdapter(null);

                adapter = new RatingsAdapter(this, R.layout.list_item_rate_presentation, talks);
                adapter.notifyDataSetChanged();

                grid.setAdapter(adapter);
                grid.invalidate();

            } else {

                // With no talks, the grid keeps whatever adapter it already had (none on the first
                // load), and the user sees only this message.
                Utilities.Message(ActivityMyCongressMyRatingsRate.this, "Something went wrong, please try again later. If the problem persists visit the digital service area.");

            }

            // Reached on both the success path and the no-talks path.
            databaseHelper.close();

            Utilities.dismissProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a Back press and release through the activity's own key dispatch, so it behaves as if
     * the user had pressed Back.
     */
    public void dispatchBackKey() {
        dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
    }

    class RequestProfileSessionAttendanceGet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            // The path and the eventSlug query value are appended to Utilities.addressMain. The
            // request has no body, only JSON Accept and Content-type headers.
            String myCongressProfileSessionAttendanceURL = Utilities.addressMain + "profile/attendedSessions?eventSlug=" + Utilities.eventSlug;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;

            try {

                HttpGet httpget = new HttpGet(myCongressProfileSessionAttendanceURL);

                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json");

                // The stored "myCookie" string is sent unchanged as the Cookie header value.
                String myCookie = _appPrefsSecure.getString("myCookie");
                String jsessionID = myCookie;
                httpget.setHeader("Cookie", jsessionID);

                response = httpclient.execute(httpget);

                // Called on every response before the status is checked, so error replies are
                // passed along too.
                Utilities.StoreRestoreTheSession(response);

                StatusLine statusLine = response.getStatusLine();

                // Both 200 and 401 replies have their body read into responseString. Any other
                // status closes the content stream and throws, and the catch below turns that into
                // a null result.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == 401) {

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Buffers the whole entity in memory and decodes it with
                    // ByteArrayOutputStream.toString(), which uses the platform default charset.
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();

                } else {

                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());

                }
            } catch (Exception e) {
                // Network, status and read errors are all handled here alike: responseString stays
                // null, so onPostExecute does nothing.
                if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request!");
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            // Runs on the UI thread. A null result from doInBackground skips parsing and storage
            // entirely.
            if (response != null) {

                try {

                    if (Utilities.debug) Log.d("EDTA", response);

                    ArrayList<AttendedSessions> mAttendedSessionObject = new ArrayList<AttendedSessions>();

                    // Expects a top-level JSON array of objects. A body that is not an array
                    // throws here and goes to the catch below, leaving the database unchanged.
                    JSONArray mSessionArray = new JSONArray(response);

                    int mSessionArrayLength = mSessionArray.length();

                    for (int i = 0; i < mSessionArrayLength; i++) {

                        JSONObject mSessionAttendedObject = mSessionArray.getJSONObject(i);
                        AttendedSessions mAttendedSessions = new AttendedSessions();

                        // An element with no sessionId, or a null one, still adds an
                        // AttendedSessions whose id was never set, so the list has one entry per
                        // array element. Example: [{"sessionId":7},{}] gives two entries, and only
                        // the first has id 7.
                        if (mSessionAttendedObject.has("sessionId") && !mSessionAttendedObject.isNull("sessionId")) {

                            int mSessionId = mSessionAttendedObject.getInt("sessionId");

                            mAttendedSessions.setSession_id(mSessionId);

                        }

                        // Add into object array.
                        mAttendedSessionObject.add(mAttendedSessions);

                    }
                    // Add in our database.

                    DatabaseHelper mDatabase = new DatabaseHelper(ActivityMyCongressMyRatingsRate.this);
                    // The whole list is passed in one call after parsing, so a failure on any
                    // element means nothing is stored.
                    mDatabase.reloadAttendedSessions(mAttendedSessionObject);
                    mDatabase.close();

                    DatabaseHelper attSess = new DatabaseHelper(ActivityMyCongressMyRatingsRate.this);
                    attSess.getAllAttendedSessions();

                } catch (Exception e) {

                    // Error in parsing or storing the attended sessions.
                    if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());

                }
            }
        }
    }

    class RequestUserLoginPost extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            String userLoginURL = Utilities.addressMain + "login";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(userLoginURL);
            HttpResponse response;
            String responseString = null;

            try {

                // The credentials come from the same SecurePreferences that holds the cookie. The
                // username is sent under the "email" key.
                String username = _appPrefsSecure.getString("username");
                String password = _appPrefsSecure.getString("password");

                Map<String, String> data = new HashMap<String, String>();

                data.put("eventSlug", Utilities.eventSlug);
                data.put("password", password);
                data.put("email", username);

                Gson gson = new GsonBuilder().create();
                // Gson turns the three-entry map into a flat JSON object. A HashMap does not fix
                // the order of the keys.
                String json = gson.toJson(data, Map.class);

                httppost.setEntity(new StringEntity(json, "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                response = httpclient.execute(httppost);

                Utilities.StoreRestoreTheSession(response);

                StatusLine statusLine = response.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                if (Utilities.debug) Log.d("EDTA", "Get the HTTP status " + statusCode);

                // Only 200 counts as success here, whereas the attendance task also reads a 401
                // body.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);

                    out.close();
                    responseString = out.toString();

                    if (Utilities.debug) Log.d("EDTA", "HTTP status SC_OK");

                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (final Exception e) {

                if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request! " + e);

                // doInBackground runs on a worker thread, so the message is posted to the UI
                // thread through runOnUiThread. The extra Thread only makes that call.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.Message(ActivityMyCongressMyRatingsRate.this, "Something went wrong, please visit Digital services area.");
                            }
                        });
                    }
                };

                thread.start();

            }

            // Null after any failure, which makes onPostExecute skip its log.
            return responseString;
        }

        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            // A non-null result means a 200 reply. The body is not read here, and the response was
            // already passed to StoreRestoreTheSession.
            if (response != null) {

                try {

                    if (Utilities.debug) Log.d("EDTA", "Logged back in.");

                } catch (Exception e) {
                    if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());

                }
            }
        }
    }
}
