/*
 * Runs a login screen where the user types or scans a badge number, picks a country from a spinner
 * filled from the local database, confirms a toggle and releases the right button, which posts
 * JSON to a server endpoint on a background AsyncTask. The mode string read from AppPreferences
 * picks the request: "connectAccount" posts the code with the stored username, and every other
 * value posts the code with the selected country id. Static fields carry the badge number, country
 * name and country id between the UI callbacks, the tasks and HandleUserData. HandleUserData
 * stores the returned profile and leads to ActivityHome. A reply whose status is 1 shows a
 * mismatch dialog instead.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Serves as its own listener for three things: spinner selection (onItemSelected), touches on the
 * page layout (onTouch) and clicks on the scan button (onClick).
 */
public class ActivityRegistrationLoginBadgeCountry extends Activity implements AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Views are kept in static fields, replaced on each onCreate, and read from there by the
     * listeners and the task callbacks.
     */
    private static LinearLayout lytRegistrationPage;
    private static EditText barcodeNo;
    private static ToggleButton tglRegConfirmDelegate;
    /**
     * Shared badge number. It is written by the Done key, by the right button and by the tasks'
     * defaulting. It is read when a request body is built and when HandleUserData saves it. It
     * starts as "0".
     */
    public static String  barcodeNumber = "0";
    /**
     * Set on every spinner selection, sent as countryId by RequestCheckCodePost, and saved again
     * by HandleUserData after a successful check.
     */
    public static int countryId;
    private static ImageButton btnRegBadgeScan;
    private static Spinner countriesSelect;
    /**
     * Set by onItemSelected and saved by HandleUserData. The badge number and country id saved
     * with it come from the same request.
     */
    private static String countryName;
    private static int userERAMember;
    /**
     * Request mode read once in onCreate. It picks the task on the right button and the branch
     * taken in HandleUserData.
     */
    String ConnectCheck;

    /**
     * Static handle kept for the Done-key listener, which hides the keyboard through it.
     */
    private static InputMethodManager imm;
    AppPreferences _appPrefs;

    // Secure Shared Prefs (username)
    SecurePreferences preferences;

    public ArrayList<User> user_data;

    private static RelativeLayout btnLeft,btnRight;
    private static TextView txtLater,txtContinue;
    static TextView txtTitleRegistration,txtTopText;


    /**
     * setTextAlignment, used when the saved country is restored, exists from API 17 on, which is
     * what this annotation covers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Input padd don't apear until you start typing
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.registration_login_badge_country);
        _appPrefs = new AppPreferences(getApplicationContext());

        // Init the shared prefs
        preferences = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFS_KEY_PLACEHOLDER", true);
        // Uses the same system service constant as Activity.INPUT_METHOD_SERVICE, which onTouch
        // uses.
        imm = (InputMethodManager) getSystemService(ActivityRegistrationLoginBadgeCountry.INPUT_METHOD_SERVICE);

        // Main buttons
        btnLeft = (RelativeLayout) findViewById(R.id.btnHome);
        btnRight = (RelativeLayout) findViewById(R.id.btnContinue);
        // Main title ERA-EDTA 2015 or whatever
        txtTitleRegistration = (TextView) findViewById(R.id.txtTitleRegistration);
        // Top text of the page
        txtTopText = (TextView) findViewById(R.id.txtTopText);

        // Main layer of the page
        lytRegistrationPage = (LinearLayout) findViewById(R.id.lytRegistrationPage);

        // Buttons in the main layer
        txtLater = (TextView) findViewById(R.id.txtLater);
        txtContinue = (TextView) findViewById(R.id.txtContinue);

        barcodeNo = (EditText) findViewById(R.id.etBarcodeNo);
        // This toggle must be checked before the right button sends any request.
        tglRegConfirmDelegate = (ToggleButton) findViewById(R.id.tglRegConfirmDelegate);

        countriesSelect = (Spinner) findViewById(R.id.countriesSelect);
        btnRegBadgeScan = (ImageButton) findViewById(R.id.btnRegBadgeScan);

        // Listeners INIT
        lytRegistrationPage.setOnTouchListener(this);
        // Taps on the scan button go to onClick, which starts the barcode scanner.
        btnRegBadgeScan.setOnClickListener(this);

        // ConnectCheck has "connectAccount", "checkAccount" or "checkCode" string values
        // to define the kind of request we will make
        ConnectCheck = _appPrefs.getWhatAboutBadge();
        if (Utilities.debug) {
            Log.d("EDTA", "ConnectCheck: " + ConnectCheck);
        }

        // Spinner element
        countriesSelect.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        loadSpinnerData();

        // If we have saved the country name then populate the spinner
        try {
            // onItemSelected is attached before the adapter, so whichever country ends up
            // selected, the first one or the restored one, has its id and code stored through it.
            // Any exception in this block is only printed, for example a null saved name or an
            // adapter that does not hold strings. The spinner then keeps its default selection.
            if (!_appPrefs.getCountryName().equals("")) {
                countryName = _appPrefs.getCountryName(); // Save it
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> couAdapter = (ArrayAdapter<String>) countriesSelect.getAdapter();
                int spinnerPosition = couAdapter.getPosition(countryName);
                countriesSelect.setSelection(spinnerPosition);
                countriesSelect.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Touch listener : LEFT button is touched
        btnLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN is what lets this view receive the later
                // ACTION_UP. Moves and other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLeft.setBackgroundColor(Color.parseColor("#71267e"));
                    txtLater.setTextColor(Color.WHITE);
                    return true;
                }

                // The release counts as the tap. It marks registration as deferred, restores the
                // idle colors and opens ActivityHome without any server call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // "Continue without registration"
                    AppPreferences.userRegLater(true);
                    btnLeft.setBackgroundColor(Color.WHITE);
                    txtLater.setTextColor(Color.parseColor("#71267e"));
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Touch listener : RIGHT button is touched!
        btnRight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundColor(Color.parseColor("#71267e"));
                    txtContinue.setTextColor(Color.WHITE);
                    return true;
                }

                // All checks run on release. The colors are restored at the end whichever branch
                // ran, and onPostExecute sets the background white again when a reply arrives.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Lets call the server via AsyncTask
                    if (Utilities.isNetworkAvailable(ActivityRegistrationLoginBadgeCountry.this)) {
                        // The field text is copied into the static here, so a number placed by a
                        // scan is sent even if Done was never pressed. Any mode other than
                        // "connectAccount", including "checkAccount", goes to the checkCode
                        // endpoint. The string passed to execute is not read by either task.
                        if (tglRegConfirmDelegate.isChecked()) {
                            barcodeNumber = barcodeNo.getText().toString();
                            // Which kind of request do we can make?
                            // POST ? Connect a current account
                            if (ConnectCheck.equals("connectAccount")) {
                                // call AsynTask to perform login
                                new RequestConnectAccountPost().execute("whatever");
                            } else {
                                // Check if this info is correct
                                new RequestCheckCodePost().execute("whatever");
                            }
                        } else {
                            Utilities.showMessage(ActivityRegistrationLoginBadgeCountry.this, "To continue, please confirm that you are a registered delegate of ERA-EDTA 2015.", false, "Close", "Accept");
                        }
                    } else {
                        Utilities.Message(ActivityRegistrationLoginBadgeCountry.this, "Please go online to register.");
                    }

                    btnRight.setBackgroundColor(Color.WHITE);
                    txtContinue.setTextColor(Color.parseColor("#71267e"));
                    return true;
                }
                return false;
            }
        });

        // Done on the soft keyboard stores the number, drops focus and hides the keyboard.
        // Returning true suppresses the keyboard's default Done handling, while other actions fall
        // through to it.
        barcodeNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Clear focus here from edittext
                    barcodeNumber = v.getText().toString();
                    barcodeNo.clearFocus();
                    imm.hideSoftInputFromWindow(barcodeNo.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }


    /**
     * Fills the spinner with the names from getAllCountriesNames, in the order returned. The local
     * Spinner shadows the static field but is the same view, found by the same id. An empty list
     * leaves nothing to select, so onItemSelected never runs and countryId keeps its previous
     * value.
     */
    private void loadSpinnerData() {

        Spinner countriesSelect = (Spinner) findViewById(R.id.countriesSelect);
        // database handler
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // Spinner Drop down elements
        final List<String> countries = db.getAllCountriesNames();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        // Attaching data adapter to spinner
        countriesSelect.setAdapter(dataAdapter);
    }


    /**
     * Resolves the chosen name to its database id and country code and stores both in
     * AppPreferences at once. The static countryName and countryId are what the check request and
     * HandleUserData use later. Two helper instances serve the two lookups and both are closed at
     * the end.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        countryName = parent.getItemAtPosition(position).toString();
        // Get Country Info from Database based on its name
        DatabaseHelper db = new DatabaseHelper(this);
        countryId = db.getThatCountryId(countryName);
        // Keep coutry Info
        _appPrefs.saveCountryId(countryId);
        // Get Country Code
        DatabaseHelper db2 = new DatabaseHelper(this);
        String country_code = db2.getThatCountryCode(countryName);
        _appPrefs.saveCountryCode(country_code);
        // Close db
        db.close();
        db2.close();
    }

    /**
     * No selection changes nothing: the last stored country id and code stay in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Only the page layout is registered for this listener. A touch anywhere on it hides the
     * keyboard and clears focus from the badge field, and returning true consumes the event. The
     * local imm shadows the static one.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // This is used to hide the input panel in case we hit anywhere on
        // the lytRegistrationPage
        if (v == lytRegistrationPage) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(barcodeNo.getWindowToken(), 0);
            barcodeNo.clearFocus();
            return true;
        }
        return false;
    }


    /**
     * Links the badge to the account whose username is stored in SecurePreferences. It posts code
     * and email to the connectAccount endpoint off the UI thread and hands the reply body, or
     * null, to onPostExecute.
     */
    class RequestConnectAccountPost extends AsyncTask<String, String, String> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... uri) {
            // The endpoint is the shared base address, then the event slug, then the fixed path.
            String addressConnectAccountPost = Utilities.addressMain + Utilities.eventSlug + "/connectAccount";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(addressConnectAccountPost);
            HttpResponse response;
            // Stays null unless a body is read, so a network error delivers null to onPostExecute.
            String responseString = null;
            try {

                // Need data for the request
                if ((barcodeNumber == null) || barcodeNumber.isEmpty()) {
                    barcodeNumber = "0";
                }
                // We need username too
                String username = SecurePreferences.getString("username");

                // Post request using jSON
                Map<String,String> data = new HashMap<>();
                data.put("code", barcodeNumber);
                data.put("email", username);
                // Gson writes the map as a flat JSON object with the two string members code and
                // email. Key order follows the HashMap and is not fixed.
                String gsonString = new GsonBuilder().create().toJson(data,Map.class);

                Log.d("EDTA",gsonString);

                // Set the POST with the above data
                httppost.setEntity(new StringEntity(gsonString));

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                // This call blocks, which is why it runs in doInBackground.
                response = httpclient.execute(httppost);

                StatusLine statusLine = response.getStatusLine();

                Log.d("EDTA","Get the HTTP status:"+statusLine.getStatusCode());

                // On a non-200 reply the error body is read and its errors are logged. Only a body
                // with status 1 is kept (onPostExecute shows the mismatch message); any other is
                // cleared before the IOException is thrown, so it is never treated as a success.
                if (statusLine.getStatusCode() != 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();

                    // If the error body is not JSON, this parse throws before the status check
                    // below. The raw body is then returned, and onPostExecute fails to parse it
                    // and only logs.
                    JSONObject responseJSON = new JSONObject(responseString);
                    if (responseJSON.has("errors")) {
                        Log.d("EDTA",responseJSON.getString("errors"));
                    }
                    out.close();
                    response.getEntity().getContent().close();
                    if (!responseJSON.optString("status").equals("1")) {
                        responseString = null;
                    }
                    throw new IOException(statusLine.getReasonPhrase());
                }

                // Set the status
                if (statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT ) {
                    responseString = "{\"foo\":\"bar\"}";
                }


                // Stream the results into a single string for later parsing
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // On status 200 the whole body is buffered and decoded with the platform default
                // charset.
                response.getEntity().writeTo(out);
                responseString = out.toString();
                out.close();
            } catch(Exception ex) {
                // Any failure lands here, including the IOException thrown for non-200 replies.
                // The task then returns whatever responseString holds at that point.
                Log.d("EDTA","Couldn't make a successful request! "+ex);
            }

            // Responce string will have a value here
            return responseString;
        }

        /**
         * Runs on the UI thread. A null reply shows nothing and only resets the button. getString
         * also turns a numeric 1 into "1", so both forms show the mismatch dialog. A reply without
         * status, or with any other value, goes to HandleUserData.
         */
        @Override
        protected void onPostExecute(String responce) {
            super.onPostExecute(responce);
            try {
                if (responce != null) {
                    Log.d("EDTA",responce);
                    JSONObject responseJSON = new JSONObject(responce);

                    // Status : 0 OK
                    //          1 Error?
                    if (responseJSON.has("status") && responseJSON.getString("status").equals("1")) {
                        // Error while sending the info (probably because the code and country do not match)
                        Utilities.showMessage(ActivityRegistrationLoginBadgeCountry.this, "Your badge number and country do not match. If the issue continues, please visit the Digital Service Area.", false, "Close", "Accept");
                    } else {
                        // We have a successfull result
                        HandleUserData(new JSONObject(responce));
                    }
                }
                // Reached only when parsing and the handlers succeed; a parse failure skips it and
                // is only logged.
                btnRight.setBackgroundColor(Color.WHITE);
            } catch (JSONException e) {
                Log.d("EDTA","Couldn't successfully parse the JSON response!");
            } catch (Exception e) {
                Log.d("EDTA",""+e.getMessage());
            }
        }
    }
    // End of AsyncTask

    public void HandleUserData(JSONObject object) {
        // Gogn sett receive'd
        try {
            // Get info from JSON
            if (ConnectCheck.equals("checkAccount") || ConnectCheck.equals("checkCode")) {
                // For the two check modes, each profile field is stored only if the reply contains
                // it, so a missing field keeps the value stored before.
                if (object.has("email")) {
                    String email = object.getString("email"); //get email
                    // The email becomes the stored username, the value RequestConnectAccountPost
                    // later sends as email.
                    SecurePreferences.put("username", email);
                }
                if (object.has("id")) {
                    String id = object.getString("id");
                    // The reply's id is kept as the party id in AppPreferences.
                    _appPrefs.setPartyId(id);
                }
                if (object.has("firstName")) {
                    String firstName = object.getString("firstName");
                    _appPrefs.saveUserName(firstName);
                }
                if (object.has("lastName")) {
                    String lastName = object.getString("lastName");
                    _appPrefs.saveUserLastName(lastName);
                }
                if (object.has("city")) {
                    String city = object.getString("city");
                    _appPrefs.saveUserCity(city);
                }
                if (object.has("institution")) {
                    String institution = object.getString("institution");
                    _appPrefs.saveUserInstitution(institution);
                }
                // Save the barcode and country info
                _appPrefs.saveBadgeNo(barcodeNumber);
                // The badge number, country name and country id come from the static fields used
                // for the request, not from the reply.
                _appPrefs.saveCountryName(countryName);
                _appPrefs.saveCountryId(countryId);

                // These flags mark a delegate login. The connectAccount branch sets the
                // registration flag to true instead.
                AppPreferences.userHasReg(false);
                AppPreferences.setUserLoggedInAsDelegate(true);

                // Things to do after successful login
                Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                // Opened straight away after the profile is stored; no dialog is shown on this
                // path.
                startActivity(intent);
            } else if (ConnectCheck.equals("connectAccount")) {
                // Linking an account reads nothing from the reply. It sets the flag and shows the
                // dialog, and ActivityHome opens only from the dialog's button via WhatDoIDoNext.
                // A mode matching none of the three strings does nothing here.
                AppPreferences.userHasReg(true);
                // Notify the user about the fact that is logged in as ERA member
                Message(ActivityRegistrationLoginBadgeCountry.this, "You have successfully logged in.");
            }
        } catch (Exception ex) {
            // Any exception, for example from a field that is not a string, is printed and the
            // screen stays where it is.
            ex.printStackTrace();
        }
    }


    /**
     * Checks a badge number against the selected country by posting code and countryId to the
     * checkCode endpoint. Unlike the connect task, it discards every non-200 body. The mismatch
     * dialog therefore appears only when a 200 reply carries status 1.
     */
    class RequestCheckCodePost extends AsyncTask<String, String, String> {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... uri) {
            String addressCheckCodePost = Utilities.addressMain + Utilities.eventSlug + "/checkCode";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(addressCheckCodePost);
            HttpResponse response;
            String responseString = null;
            try {

                // Need data for the request
                if ((barcodeNumber == null) || barcodeNumber.isEmpty()) {
                    barcodeNumber = "0";
                }

                // Post request using jSON
                Map<String,String> data = new HashMap<>();
                data.put("code", barcodeNumber);
                // Convert id to String because it's integer
                data.put("countryId", String.valueOf(countryId));
                String gsonString = new GsonBuilder().create().toJson(data,Map.class);

                Log.d("EDTA",gsonString);

                // Set the POST with the above data
                httppost.setEntity(new StringEntity(gsonString));

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                response = httpclient.execute(httppost);

                StatusLine statusLine = response.getStatusLine();
                Log.d("EDTA","Get the HTTP status:"+statusLine.getStatusCode());
                if (statusLine.getStatusCode() != 200) {
                    // The content stream is closed without reading, and the throw makes the task
                    // return null.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                // Stream the results into a single string for later parsing
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                responseString = out.toString();
                out.close();
            } catch(Exception ex) {
                // responseString is still null on every path into this catch.
                Log.d("EDTA","Couldn't make a successful request!");
            }

            // Responce string will have a value here
            return responseString;
        }

        /**
         * Same handling as the connect task: a null reply shows nothing, status 1 shows the
         * mismatch dialog, and anything else goes to HandleUserData. For the check modes, that
         * saves the profile and opens ActivityHome.
         */
        @Override
        protected void onPostExecute(String responce) {

            super.onPostExecute(responce);
            try {
                if (responce != null) {
                    Log.d("EDTA",responce);
                    JSONObject responseJSON = new JSONObject(responce);

                    // Status : 0 OK
                    //          1 Error?
                    if (responseJSON.has("status") && responseJSON.getString("status").equals("1")) {
                        // Error while sending the info (probably because the code and country do not match)
                        Utilities.showMessage(ActivityRegistrationLoginBadgeCountry.this, "Your badge number and country do not match. If the issue continues, please visit the Digital Service Area.", false, "Close", "Accept");
                    } else {
                        // We have a successfull result
                        HandleUserData(new JSONObject(responce));
                    }
                }
                // Skipped when parsing or the handlers throw.
                btnRight.setBackgroundColor(Color.WHITE);
            } catch (JSONException e) {
                Log.d("EDTA","Couldn't successfully parse the JSON response!");

            } catch (Exception e) {
                Log.d("EDTA",""+e.getMessage());

            }
        }
    }
    // End of AsyncTask


    @Override
    public void onClick(View v) {

        // The grey background marks a scan in progress. Only onActivityResult, on a usable result,
        // sets it back to white.
        if (v.getId() == R.id.btnRegBadgeScan) {
            btnRegBadgeScan.setBackgroundColor(Color.parseColor("#F0F0F0"));

            // IntentIntegrator starts an external scanner activity, and its result arrives in
            // onActivityResult.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }

    }

    // Result of the SCANNER
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Get the barcode content
        String scanContent = scanningResult != null ? scanningResult.getContents() : null;

        // If the scanContent is not empty  - Lets get the last numbers
        if (scanContent != null && scanContent.length() > 6) {
            // Barcode has a string of XXX#6 digits
            String numbers = scanContent.substring(scanContent.length()-6, scanContent.length());
            // Put the values to the edittext#id barcodeNo
            barcodeNo.setText(numbers);
            // Success path: for example, contents "ABC123456" (nine characters) give substring(3,
            // 9) = "123456" in the field. setText does not touch barcodeNumber, which is read from
            // the field when the right button is released.
            btnRegBadgeScan.setBackgroundColor(Color.WHITE);
        } else {
            // Several cases end here: parseActivityResult returns null for request codes that are
            // not the scanner's, a cancelled scan has null contents, and contents of six
            // characters or fewer do not qualify. In all of them the scan button stays grey.
            Toast toast = Toast.makeText(getApplicationContext(), "No scan data received. Please, try again.", Toast.LENGTH_LONG);
            toast.show();
        }
    } //end of onActivityResult


    /**
     * Runs when the connect-success dialog's button is pressed. It marks the user as registered
     * and opens ActivityHome.
     */
    public void WhatDoIDoNext() {
        AppPreferences.userHasReg(true);
        Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
        startActivity(intent);
    }

    /**
     * Shows a dialog built from alert_message with the given text. Its only button runs
     * WhatDoIDoNext before dismissing, so that button always leads to ActivityHome. Dismissing the
     * dialog with Back skips WhatDoIDoNext, since no cancel listener is set.
     */
    public void Message(Context context, String messageText) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.alert_message);
        TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
        text.setText(messageText);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WhatDoIDoNext();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
