/*
 * Shows the email-and-password login screen, posts the credentials as JSON to the server's login
 * endpoint, and routes the user by the reply. The touch and editor handlers in onCreate copy the
 * two text fields into the static eMail and siePassword fields and into secure preferences. The
 * Continue button then starts RequestUserLoginPost, whose background step reads those static
 * fields, so they must be set before execute. onPostExecute parses the reply: a null partyId leads
 * to badge connection, and a full id and partyId opens a success dialog whose close button calls
 * WhatDoIDoNext. An errors array opens one of the message dialogs, and the other buttons open
 * account creation, password change or the home screen.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Handles touches on the page background itself through onTouch below; each button gets its own
 * anonymous listener instead.
 */
public class ActivityRegistrationLoginEmail extends Activity implements OnTouchListener {
    private static LinearLayout lytRegistrationPage;
    private InputMethodManager imm;
    private static EditText editPassword;
    /**
     * Hold the last captured email and password; set on the UI thread by the field handlers and
     * read by RequestUserLoginPost.doInBackground, which has no other source for the credentials.
     */
    private static String eMail;
    private static String siePassword;
    private static EditText editRegEmail;
    private static RelativeLayout btnLeft;
    private static RelativeLayout btnRight;
    private static TextView txtLater;
    private static TextView txtContinue;
    private static TextView txtForgotPassword;
    private static TextView txtCreateAnAccount;
    private static TextView txtNeedHelp;
    /**
     * Each handler that captures the fields writes them here under the username and password keys.
     */
    SecurePreferences preferences;

    private static LinearLayout btnForgotPassword;
    private static LinearLayout btnCreateAccount;
    private static LinearLayout btnNeedHelp;

    /**
     * Receives the id and partyId from a login reply.
     */
    AppPreferences _appPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen first opens; it appears only once a field is
        // focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.registration_login_email);

        preferences = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFS_KEY", true);
        btnLeft = (RelativeLayout) findViewById(R.id.btnHome);
        btnRight = (RelativeLayout) findViewById(R.id.btnContinue);
        txtLater = (TextView) findViewById(R.id.txtLater);
        txtContinue = (TextView) findViewById(R.id.txtContinue);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtCreateAnAccount = (TextView) findViewById(R.id.txtCreateAnAccount);
        txtNeedHelp = (TextView) findViewById(R.id.txtNeedHelp);
        lytRegistrationPage = (LinearLayout) findViewById(R.id.lytRegistrationPage);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editRegEmail = (EditText) findViewById(R.id.editRegEmail);
        btnForgotPassword = (LinearLayout) findViewById(R.id.btnForgotPassword);
        btnCreateAccount = (LinearLayout) findViewById(R.id.btnCreateAccount);
        btnNeedHelp = (LinearLayout) findViewById(R.id.btnNeedHelp);

        // Used by the editor handlers and the page-touch handler to close the keyboard.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Taps on the background layout reach onTouch below.
        lytRegistrationPage.setOnTouchListener(this);
        _appPrefs = new AppPreferences(getApplicationContext());

        btnForgotPassword.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The link-style buttons share one pattern: DOWN greys the label, MOVE restores
                // black so a drag shows as released, and UP restores black and acts. Returning
                // true for DOWN is what makes the view receive the later MOVE and UP events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtForgotPassword.setTextColor(Color.LTGRAY);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    txtForgotPassword.setTextColor(Color.BLACK);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    txtForgotPassword.setTextColor(Color.BLACK);
                    Intent i = new Intent(getApplicationContext(), ActivityRegistrationChangePassword.class);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
        btnCreateAccount.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtCreateAnAccount.setTextColor(Color.LTGRAY);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    txtCreateAnAccount.setTextColor(Color.BLACK);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    txtCreateAnAccount.setTextColor(Color.BLACK);
                    Intent i = new Intent(getApplicationContext(), ActivityRegistrationCreateAnAccount.class);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
        btnNeedHelp.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtNeedHelp.setTextColor(Color.LTGRAY);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    txtNeedHelp.setTextColor(Color.BLACK);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    txtNeedHelp.setTextColor(Color.BLACK);
                    // Need help only resets the label color; its UP opens nothing.
                    return true;
                }
                return false;
            }
        });
        btnLeft.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLeft.setBackgroundColor(Color.parseColor("#71267e"));
                    txtLater.setTextColor(Color.WHITE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    btnLeft.setBackgroundColor(Color.WHITE);
                    txtLater.setTextColor(Color.parseColor("#71267e"));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Marks the registration as postponed before going to the home screen.
                    AppPreferences.userRegLater(true);
                    btnLeft.setBackgroundColor(Color.WHITE);
                    txtLater.setTextColor(Color.parseColor("#71267e"));
                    Intent i = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
        btnRight.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the other buttons there is no MOVE branch, so the pressed colors stay
                // until UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundColor(Color.parseColor("#71267e"));
                    txtContinue.setTextColor(Color.WHITE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reads both fields again here rather than relying on the Done handlers, since
                    // the user may press Continue without pressing Done.
                    siePassword = editPassword.getText().toString();
                    eMail = editRegEmail.getText().toString();
                    // The progress dialog is shown before validation; each branch that does not
                    // start the request dismisses it itself, while the network branch leaves it
                    // for RequestUserLoginPost to close.
                    Utilities.showProgressDialog(ActivityRegistrationLoginEmail.this);
                    preferences.put("username", eMail);
                    preferences.put("password", siePassword);
                    // An empty email or password stops here, e.g. an email typed with a blank
                    // password gives the fill-in message and no request.
                    if (siePassword == null || siePassword.isEmpty() || eMail == null || eMail.isEmpty()) {
                        Utilities.Message(ActivityRegistrationLoginEmail.this, "You need to fill in something in the fields.");
                        Utilities.dismissProgressDialog();
                    } else if (Utilities.isNetworkAvailable(ActivityRegistrationLoginEmail.this)) {
                        // eMail and siePassword were assigned above, before execute, so the
                        // background task sees the values from this press.
                        new RequestUserLoginPost().execute(Utilities.addressMain);
                    } else {
                        Utilities.Message(ActivityRegistrationLoginEmail.this, "Please go online to register.");
                        Utilities.dismissProgressDialog();
                    }
                    // These colors are reset at once, while the request may still be running;
                    // onPostExecute resets the background again.
                    btnRight.setBackgroundColor(Color.WHITE);
                    txtContinue.setTextColor(Color.parseColor("#71267e"));
                    return true;
                }
                return false;
            }
        });
        editPassword.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done key is consumed; other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    siePassword = v.getText().toString();
                    editPassword.clearFocus();
                    preferences.put("password", siePassword);
                    imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        editRegEmail.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    eMail = v.getText().toString();
                    editRegEmail.clearFocus();
                    preferences.put("username", eMail);
                    imm.hideSoftInputFromWindow(editRegEmail.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (v == lytRegistrationPage) {
            siePassword = editPassword.getText().toString();
            eMail = editRegEmail.getText().toString();
            preferences.put("username", eMail);
            preferences.put("password", siePassword);
            imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(editRegEmail.getWindowToken(), 0);
            editPassword.clearFocus();
            editRegEmail.clearFocus();
            result = true;
        }
        return result;
    }

    /**
     * Marks the user as registered and opens the home screen; reached from the close button of the
     * dialog built in Message.
     */
    public void WhatDoIDoNext() {
        AppPreferences.userHasReg(true);
        Intent i = new Intent(getApplicationContext(), ActivityHome.class);
        startActivity(i);
    }

    /**
     * Shows a one-button dialog whose close button always moves on through WhatDoIDoNext, so it
     * fits only outcomes that should lead to the home screen.
     */
    public void Message(Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.alert_message);
        final TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
        text.setText(msg);
        Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
        dialogButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                WhatDoIDoNext();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a dialog with one or two buttons. The first button only dismisses; the second picks
     * its target by its label text, so button2 must be exactly Register or Forgot password to
     * navigate, and any other label just dismisses.
     */
    public void showErrorMessage(Context context, String msg, boolean twoButtons, String button1, final String button2) {
        final Dialog dialog2 = new Dialog(context, R.style.dialog_style);
        dialog2.setContentView(R.layout.popup_message);
        final TextView errorText = (TextView) dialog2.findViewById(R.id.txtMessage);
        final Button btn1 = (Button) dialog2.findViewById(R.id.btnMessage1);
        final Button btn2 = (Button) dialog2.findViewById(R.id.btnMessage2);
        final LinearLayout lytVerticalGrayLine = (LinearLayout) dialog2.findViewById(R.id.lytVerticalGrayLine);
        errorText.setText(msg);
        btn1.setText(button1);
        btn2.setText(button2);
        // In one-button mode the second button and its divider line are removed from the layout.
        if (!twoButtons) {
            lytVerticalGrayLine.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }
        btn1.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn1.setBackgroundColor(Color.parseColor("#0076be"));
                    btn1.setTextColor(Color.WHITE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn1.setBackgroundColor(Color.WHITE);
                    btn1.setTextColor(Color.BLACK);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog2.dismiss();
                    return true;
                }
                return false;
            }
        });
        btn2.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn2.setBackgroundColor(Color.parseColor("#0076be"));
                    btn2.setTextColor(Color.WHITE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn2.setBackgroundColor(Color.WHITE);
                    btn2.setTextColor(Color.BLACK);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The label passed as button2 decides the screen to open, e.g. Forgot password
                    // from the do-not-match error opens the change password screen.
                    if (button2.equals("Register")) {
                        Intent i = new Intent(ActivityRegistrationLoginEmail.this, ActivityRegistrationCreateAnAccount.class);
                        startActivity(i);
                    }
                    if (button2.equals("Forgot password")) {
                        Intent i = new Intent(ActivityRegistrationLoginEmail.this, ActivityRegistrationChangePassword.class);
                        startActivity(i);
                    }
                    dialog2.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog2.show();
    }

    /**
     * Runs the login POST off the UI thread and hands the body text, or null on failure, to
     * onPostExecute.
     */
    class RequestUserLoginPost extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            // The URL is always addressMain followed by login.
            String baseURL = Utilities.addressMain + "login";
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            HttpPost httppost = new HttpPost(baseURL);
            try {
                Map<String, String> nameValuePairs = new HashMap<String, String>();
                // The body is a flat JSON object of four string fields: remember, eventSlug,
                // password and email; HashMap gives no fixed key order.
                nameValuePairs.put("remember", "1");
                nameValuePairs.put("eventSlug", Utilities.eventSlug);
                nameValuePairs.put("password", siePassword);
                nameValuePairs.put("email", eMail);
                String mapAsJsonString = new GsonBuilder().create().toJson(nameValuePairs, Map.class);
                httppost.setEntity(new StringEntity(mapAsJsonString, "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                response = httpclient.execute(httppost);
                StatusLine statusLine = response.getStatusLine();
                // The response is passed here whatever its status, before the status is checked.
                Utilities.StoreRestoreTheSession(response);
                if (Utilities.debug) Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());
                // A 400 is read like a 200 so that its body reaches onPostExecute, which looks for
                // an errors entry.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    if (Utilities.debug) Log.d("EDTA", "Status: " + String.valueOf(statusLine.getStatusCode()));
                } else {
                    // Other statuses close the content stream and throw, so the catch below logs
                    // and the method returns null.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                if (Utilities.debug) Log.d("EDTA", "Couldn't make a successful request! " + e);
                // On any failure the progress dialog is closed here, and the null result makes
                // onPostExecute skip all parsing.
                Utilities.dismissProgressDialog();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result only resets the Continue background below.
                if (result != null) {
                    Utilities.dismissProgressDialog();
                    btnRight.setBackgroundColor(Color.WHITE);
                    JSONObject jsnResult;
                    // Stays empty when the reply has no id, which blocks the success branch.
                    String id = "";
                    jsnResult = new JSONObject(result);
                    if (jsnResult.has("id")) {
                        id = jsnResult.getString("id");
                    }
                    if (jsnResult.has("partyId")) {
                        String partyId = jsnResult.getString("partyId");
                        // The id is stored whenever partyId is present, before its value is
                        // checked.
                        _appPrefs.setId(id);
                        // org.json getString turns a JSON null into the text null, so a reply like
                        // {"id":"7","partyId":null} lands here and sends the user to badge
                        // connection.
                        if (partyId.equals("null")) {
                            AppPreferences.setWhatAboutBadge("connectAccount");
                            if (Utilities.debug) Log.d("EDTA", "partyID is null, do the connecting.");
                            Utilities.dismissProgressDialog();
                            Intent i = new Intent(getApplicationContext(), ActivityRegistrationLoginBadgeCountry.class);
                            startActivity(i);
                        } else {
                            // Success needs both a non-empty id and a real partyId. Otherwise
                            // nothing is shown.
                            if (!id.equals("") && !partyId.equals("") && !partyId.equals("null")) {
                                if (Utilities.debug) Log.d("EDTA", result);
                                _appPrefs.setPartyId(partyId);
                                Message(ActivityRegistrationLoginEmail.this, "You have successfully logged in.");
                            }
                        }
                    }
                    // Checked separately from partyId, so a reply holding both keys runs both
                    // branches.
                    if (jsnResult.has("errors")) {
                        // The first error text sits between the first '["' and the first '"]'
                        int first = result.indexOf("[") + 2;
                        // For {"errors":["Credentials are not valid"]} the [ is at 10, so first is
                        // 12, the letter C; the ] is at 38, so last is 37, the closing quote,
                        // which substring leaves out.
                        int last = result.indexOf("]") - 1;
                        String errorMsg = result.substring(first, last);
                        if (Utilities.debug) Log.d("EDTA", errorMsg);
                        // Only these three exact texts produce a dialog; any other error text is
                        // logged when debug is on and nothing is shown.
                        if (errorMsg.equals("Credentials are not valid")) {
                            Utilities.Message(getApplicationContext(), errorMsg);
                        }
                        if (errorMsg.equals("The username and password do not match.")) {
                            showErrorMessage(ActivityRegistrationLoginEmail.this, errorMsg, true, "Try again", "Forgot password");
                        }
                        if (errorMsg.equals("The username you entered does not exist.")) {
                            showErrorMessage(ActivityRegistrationLoginEmail.this, errorMsg, true, "Try again", "Register");
                        }
                    }
                }
                // Reached for every result, including null, unless parsing threw first, so the
                // Continue button returns to its idle background.
                btnRight.setBackgroundColor(Color.WHITE);
            } catch (Exception e) {
                // JSON parse errors or a reply without brackets end here and are logged only when
                // debug is on.
                if (Utilities.debug) Log.d("EDTA", "" + e.getMessage());
            }
        }
    }
}
