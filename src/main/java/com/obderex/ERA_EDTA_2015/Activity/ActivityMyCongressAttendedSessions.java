/*
 * Shows the signed-in user's attended sessions in a grid, refreshing them from the server when a
 * network is available and otherwise reading the local database. On creation it builds a header
 * with back and home buttons, opens a progress dialog and, if online, starts RequestUserLoginPost.
 * Only a successful login starts RequestProfileSessionAttendanceGet, whose parsed session ids
 * replace the stored attended sessions before the list is read back. Both paths end in
 * GetAttendedSessions, which maps attended entries to session records and binds them to the grid.
 * The dialog is closed by the task callbacks or by GetAttendedSessions.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Adapter.MyCongressAttendedSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.AttendedSessions;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyCongressAttendedSessions extends Activity {

    private LinearLayout lytViewSessionsPage;
    private InputMethodManager imm;
    /**
     * Static so the anonymous touch listeners reach them through the class name; each onCreate
     * overwrites them with the views of the newest instance.
     */
    private static ImageButton imgLeft;
    private static ImageButton imgRight;
    private static RelativeLayout lytRoomCatTitle;
    private static TextView txtRoomCatTitle;
    private TextView txtHeaderTitle;
    private TextView txtDayTitle;
    private LinearLayout btnDayBack;
    private RelativeLayout btnDayNext;
    private EditText editSearch;
    private static String coming_from;
    private static String the_id;
    static int dayCurrent;
    static int daysNo;
    static ArrayList<String> days;
    static int dayLast;
    static String dayCount;
    private RelativeLayout lytHeader;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    static AppPreferences _appPrefs;
    Context context;
    int venue_id;
    /**
     * Created in onCreate, so neither network task may run before that; both tasks read their
     * credentials and cookie from it.
     */
    SecurePreferences _appPrefsSecure;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attended_sessions);

        context = getApplicationContext();
        _appPrefs = new AppPreferences(context);
        // Opened under the name user-login; the tasks read the keys username, password and
        // myCookie from it.
        _appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFS_KEY_PLACEHOLDER", true);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        coming_from = _appPrefs.getComingFrom();
        the_id = _appPrefs.getTheId();

        lytViewSessionsPage = (LinearLayout) findViewById(R.id.lytViewSessionsPage);
        txtDayTitle = (TextView) findViewById(R.id.txtDayTitle);
        btnDayBack = (LinearLayout) findViewById(R.id.btnDayBack);
        btnDayNext = (RelativeLayout) findViewById(R.id.btnDayNext);
        lytRoomCatTitle = (RelativeLayout) findViewById(R.id.lytRoomCatTitle);
        txtRoomCatTitle = (TextView) findViewById(R.id.txtRoomCatTitle);

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //header set up
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // Attaching the header into lytHeader must happen before the findViewById calls below,
        // which look up the header's buttons and title.
        inflater.inflate(R.layout.header, lytHeader, true);
        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        imgLeft = (ImageButton) findViewById(R.id.imgLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        imgRight = (ImageButton) findViewById(R.id.imgRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("My attended sessions");

        // set touch events for header left button
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN claims the gesture so the matching ACTION_UP
                // reaches this listener; the pressed image shows until then.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ActivityMyCongressAttendedSessions.imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Back is triggered on release, not on press, and the normal image is restored
                    // afterwards.
                    dispachBackKey();
                    ActivityMyCongressAttendedSessions.imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ActivityMyCongressAttendedSessions.imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Home is started from the application context without finishing this
                    // activity.
                    Intent home = new Intent(ActivityMyCongressAttendedSessions.this.getApplicationContext(), ActivityHome.class);
                    startActivity(home);
                    ActivityMyCongressAttendedSessions.imgRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }
                return false;
            }
        });
        // end header set up

        Utilities.showProgressDialog(ActivityMyCongressAttendedSessions.this);
        // Network availability is checked once, here, and decides the data source for this visit
        // to the screen.
        boolean thereWasInternet =  Utilities.isNetworkAvailable(ActivityMyCongressAttendedSessions.this);

        if (thereWasInternet) {
            // The login goes first because the attendance request that follows it sends the stored
            // session cookie.
            new RequestUserLoginPost().execute("whatever");
        } else {
            // Offline, the attended sessions already stored locally are shown unchanged.
            DatabaseHelper dbAS = new DatabaseHelper(ActivityMyCongressAttendedSessions.this);
            ArrayList<AttendedSessions> as = dbAS.getAllAttendedSessions();
            GetAttendedSessions(as);
        }
    }

    public void OrderAttendedSession_OnClick (View v)
    {
        if (Utilities.debug) Log.d(Utilities.TAG, "Order Attended Session Clicked");
    }

    /**
     * Looks up full session records for the given attended entries through getSessionsAttended and
     * shows them; called from onCreate when offline and from the attendance task after a reload. A
     * null or empty result leaves the grid's current adapter in place. Any exception is only
     * printed, and then the progress dialog is not dismissed here.
     */
    public void GetAttendedSessions(ArrayList<AttendedSessions> as) {
        try{
            DatabaseHelper db = new DatabaseHelper(this);
            ArrayList<Sessions> sessions = db.getSessionsAttended(as);

            if (sessions!=null)
            {
                if (sessions.size() > 0)
                {
                    GridView grid = (GridView) findViewById(R.id.grdSessions);
                    // Clearing the adapter first detaches the old one before the new list is
                    // bound.
                    grid.setAdapter(null);
                    MyCongressAttendedSessionsAdapter adapter = new MyCongressAttendedSessionsAdapter(ActivityMyCongressAttendedSessions.this, R.layout.list_item_attended_session, sessions);
                    grid.setAdapter(adapter);
                    grid.invalidate();
                }
            } //end if

            db.close();
            Utilities.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        } //end catch
    }

    /**
     * Sends a back key press and release through the activity's own dispatch, so its normal back
     * handling runs as if the hardware key were used; back is acted on at key up after a tracked
     * key down, so both events are needed.
     */
    public void dispachBackKey() {
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));
    }

    /**
     * Fetches the user's attended sessions for Utilities.eventSlug, then in onPostExecute replaces
     * the local attended list and refreshes the grid.
     */
    class RequestProfileSessionAttendanceGet extends AsyncTask< String, String, String >
    {
        @Override
        protected String doInBackground( String... uri )
        {
            String url = Utilities.addressMain + "profile/attendedSessions?eventSlug=" + Utilities.eventSlug;
            HttpClient httpclient = new DefaultHttpClient();
            String responseString = null;

            try{
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json");
                // Whatever cookie is stored under myCookie at this point is sent; this task only
                // runs after a successful login.
                String myCookie = _appPrefsSecure.getString("myCookie");
                httpget.setHeader("Cookie", myCookie);

                HttpResponse response = httpclient.execute( httpget );
                // Every response, whatever its status, is passed to StoreRestoreTheSession before
                // the status is examined.
                Utilities.StoreRestoreTheSession(response);

                StatusLine statusLine = response.getStatusLine();
                // A 401 body is read like a 200 one and handed on; onPostExecute then parses it as
                // a JSON array, and a body that is not an array lands in its catch with the user
                // message.
                if( statusLine.getStatusCode() == 200 || statusLine.getStatusCode() == 401 ) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo( out );
                    out.close();
                    responseString = out.toString();
                }
                else {
                    // Other statuses close the content stream and throw, so the catch below leaves
                    // responseString null.
                    response.getEntity().getContent().close();
                    throw new IOException( statusLine.getReasonPhrase() );
                } //end else
            } //end try
            catch( Exception e ) {
                if (Utilities.debug) Log.d( "EDTA", "Couldn't make a successful request!" );
            } //end catch
            return responseString;
        } //end doInBackground
        @Override
        protected void onPostExecute( String response )
        {
            super.onPostExecute(response);
            try {
                // A null response means the request failed; then only the dialog is dismissed and
                // the grid is left as it is.
                if (response != null)
                {
                    if (Utilities.debug) Log.d("EDTA", response);

                    ArrayList<AttendedSessions> attendedSessions = new ArrayList<AttendedSessions>();

                    JSONArray responseJSON = new JSONArray(response);

                    int responseLength = responseJSON.length();

                    // For example, [{"sessionId":12},{"sessionId":null}] yields two entries: the
                    // first with session id 12, the second with its id left unset.
                    for(int i = 0; i < responseLength; i++) {
                        JSONObject sessionAttendedJSON = responseJSON.getJSONObject(i);
                        AttendedSessions attendedSession = new AttendedSessions();

                        // Checking has and isNull together skips both a missing key and an
                        // explicit null; the entry is still added to the list.
                        if (sessionAttendedJSON.has("sessionId") && !sessionAttendedJSON.isNull("sessionId"))
                        {
                            attendedSession.setSession_id(sessionAttendedJSON.getInt("sessionId"));
                        }

                        attendedSessions.add(attendedSession);
                    }
                    //have attendedSessions list and reload
                    DatabaseHelper db = new DatabaseHelper(ActivityMyCongressAttendedSessions.this);

                    // The server list is written through reloadAttendedSessions and then read back
                    // with a fresh helper, so the grid shows what the database holds after the
                    // reload.
                    db.reloadAttendedSessions(attendedSessions);
                    db.close();

                    DatabaseHelper attSess = new DatabaseHelper(ActivityMyCongressAttendedSessions.this);
                    ArrayList<AttendedSessions> as = attSess.getAllAttendedSessions();
                    GetAttendedSessions(as);
                }
                Utilities.dismissProgressDialog();
            } //end try
            catch( Exception e ) {
                if (Utilities.debug) Log.d( "EDTA", e.getMessage() + "" );
                // Parse and database errors end here: the dialog closes and the user is shown a
                // message instead of the list.
                Utilities.dismissProgressDialog();
                Utilities.Message(ActivityMyCongressAttendedSessions.this, "Something went wrong, please visit Digital services area.");
            } //end catch
        } //end onPostExecute
    } //end RequestProfileSessionAttendanceGet

    /**
     * Logs in again with the stored credentials; only a 200 response gives a non-null result,
     * which starts the attendance request.
     */
    class RequestUserLoginPost extends AsyncTask< String, String, String >
    {
        @Override
        protected String doInBackground( String... uri )
        {
            String url = Utilities.addressMain + "login";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            String responseString = null;

            try {
                String username = _appPrefsSecure.getString("username");
                String password = _appPrefsSecure.getString("password");

                Map<String,String> data = new HashMap<String,String>();
                data.put("eventSlug", Utilities.eventSlug);
                data.put("password", password);
                // The stored username is sent as the email field.
                data.put("email", username);

                Gson gson = new GsonBuilder().create();
                // Gson turns the three-entry map into one JSON object with keys eventSlug,
                // password and email; key order follows the HashMap and is not fixed.
                String json = gson.toJson(data, Map.class);
                httppost.setEntity(new StringEntity(json, "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse response = httpclient.execute(httppost);
                Utilities.StoreRestoreTheSession(response);

                StatusLine statusLine = response.getStatusLine();
                Log.d("EDTA","Get the HTTP status " + "" + statusLine.getStatusCode());
                // Unlike the attendance request, only 200 counts as success here; any other status
                // goes to the else branch and the result stays null.
                if(statusLine.getStatusCode() == 200)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    if (Utilities.debug) Log.d("EDTA", "HTTP status SC_OK");
                }
                else {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } //end try
            catch( Exception e ) {
                if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request! " + e);
                // doInBackground runs off the UI thread, so the message is posted through
                // runOnUiThread; it can appear before onPostExecute dismisses the dialog.
                Thread worker = new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Do stuff on the UI thread
                        ActivityMyCongressAttendedSessions.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                Utilities.Message(ActivityMyCongressAttendedSessions.this, "Something went wrong, please visit Digital services area.");
                            }
                        });
                    }
                };
                worker.start();
            } //end catch
            return responseString;
        } //end doInBackground
        @Override
        protected void onPostExecute( String response )
        {
            super.onPostExecute(response);
            // A null response means the login failed and the user was already told in
            // doInBackground, so only the dialog is closed; on success the dialog stays open until
            // the attendance task ends.
            if (response != null) {
                try {
                    if (Utilities.debug) Log.d("EDTA", "Logged back in.");
                    new RequestProfileSessionAttendanceGet().execute("showme");
                } //end try
                catch (Exception e) {
                    Log.d("EDTA", e.getMessage() + "");
                } //end catch
            } //end if
            else {
                Utilities.dismissProgressDialog();
            }
        } //end onPostExecute
    } //end RequestUserLoginPost

}
