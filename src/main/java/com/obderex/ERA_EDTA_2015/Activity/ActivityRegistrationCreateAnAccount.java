/*
 * Lets a delegate register for the event: they pick a country from a spinner filled from the local
 * database, type or scan a badge code, tick the delegate confirmation and press Continue. Continue
 * posts the code and country id to the server's checkCode endpoint on a background task. A reply
 * with a "status" key is shown as an error message; any other reply is stored as the user's
 * profile before the second registration step opens. "Later" records the choice to defer and opens
 * the home screen. The static fields barcodeNumber and countryId carry the UI callbacks' values to
 * the background task and to HandleUserData.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Helper.Utilities.debug;
import static com.obderex.ERA_EDTA_2015.Helper.Utilities.eventSlug;

import android.annotation.TargetApi;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

public class ActivityRegistrationCreateAnAccount extends Activity implements OnItemSelectedListener, OnTouchListener,
	OnClickListener {

/**
 * View references are static, so they are shared by every instance of this activity and are
 * reassigned on each onCreate.
 */
private static RelativeLayout									btnLeft, btnRight;
private static LinearLayout										lytRegistrationPage;
private static TextView											txtContinue, txtLater;
private static EditText											barcodeNo;
private static ToggleButton										tglRegConfirmDelegate;
private static InputMethodManager								imm;
private static Spinner											countriesSelect;
private static LinearLayout										btnRegBadgeScan;
private static String											countryName;
public static int												countryId;
/**
 * Defaults to "0", the same value the request sends when no code was entered.
 */
public static String											barcodeNumber	= "0";

String															ConnectCheck;
AppPreferences													_appPrefs;
SecurePreferences												preferences;

@TargetApi(17)
@Override
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  setContentView(R.layout.registration);

  _appPrefs = new AppPreferences(getApplicationContext());
  // The last argument and the key are passed straight to the SecurePreferences constructor; this
  // store keeps the login "username" and "password" entries.
  preferences = new SecurePreferences(getApplicationContext(), "user-login", "YOUR_SECURE_PREFS_KEY", true);
  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  btnLeft = (RelativeLayout) findViewById(R.id.btnHome); // Later
  btnRight = (RelativeLayout) findViewById(R.id.btnContinue); // Continue
  lytRegistrationPage = (LinearLayout) findViewById(R.id.lytRegistrationPage);
  txtLater = (TextView) findViewById(R.id.txtLater);
  txtContinue = (TextView) findViewById(R.id.txtContinue);
  barcodeNo = (EditText) findViewById(R.id.etBarcodeNo);
  tglRegConfirmDelegate = (ToggleButton) findViewById(R.id.tglRegConfirmDelegate);
  countriesSelect = (Spinner) findViewById(R.id.countriesSelect);
  btnRegBadgeScan = (LinearLayout) findViewById(R.id.btnRegBadgeScan);
  lytRegistrationPage.setOnTouchListener(this);
  btnRegBadgeScan.setOnClickListener(this);

  // ConnectCheck is only logged here; nothing else in this class reads it.
  ConnectCheck = _appPrefs.getWhatAboutBadge();
  if (debug)
	Log.d("EDTA", "ConnectCheck: " + ConnectCheck);

  // Spinner click listener
  countriesSelect.setOnItemSelectedListener(this);

  // Loading spinner data from database
  loadSpinnerData();

  // Read the user selected country if it exists
  try
  {
	// If getCountryName returns null, the equals call throws and the catch below skips restoring
	// the selection.
	if ( _appPrefs.getCountryName().equals("") == false ) // if there is a saved country name
	{
	  countryName = _appPrefs.getCountryName();
	  ArrayAdapter couAdapter = (ArrayAdapter) countriesSelect.getAdapter(); // cast to an ArrayAdapter
	  int spinnerPosition = couAdapter.getPosition(countryName);
	  countriesSelect.setSelection(spinnerPosition); // set the active Item
	  countriesSelect.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	}
  }
  catch (Exception e)
  {
	e.printStackTrace();
  }

  btnLeft.setOnTouchListener(new OnTouchListener()
	 {
	   @Override
	   public boolean onTouch(View v, MotionEvent event)
	   {
		 boolean handledHere = false;

		 final int action = event.getAction();
		 if (action == MotionEvent.ACTION_DOWN)
		 {
		   btnLeft.setBackgroundColor(Color.parseColor("#71267e"));
		   txtLater.setTextColor(Color.WHITE);
		   handledHere = true;
		 }
		 else if (action == MotionEvent.ACTION_UP)
		 {
		   // The flag is set on release, not on press, so a press that never lifts does not defer
		   // registration.
		   AppPreferences.userRegLater(true); // User chose Later

		   btnLeft.setBackgroundColor(Color.WHITE);
		   txtLater.setTextColor(Color.parseColor("#71267e"));

		   // go to Home Screen
		   Intent intentNextActivity = new Intent(getApplicationContext(), ActivityHome.class);
		   startActivity(intentNextActivity);

		   handledHere = true;
		 }

		 return handledHere;
	   }
	 });

  btnRight.setOnTouchListener(new OnTouchListener()
	 {
	   @Override
	   public boolean onTouch(View v, MotionEvent event)
	   {
		 boolean handledHere = false;

		 final int action = event.getAction();
		 if (action == MotionEvent.ACTION_DOWN)
		 {
		   btnRight.setBackgroundColor(Color.parseColor("#71267e"));
		   txtContinue.setTextColor(Color.WHITE);
		   handledHere = true;
		 }
		 else if (action == MotionEvent.ACTION_UP)
		 {
		   if (Utilities.isNetworkAvailable(ActivityRegistrationCreateAnAccount.this)) // normal case
		   {
			 // Both a network connection and the ticked toggle are needed before any request is
			 // sent; otherwise only a message is shown.
			 if (tglRegConfirmDelegate.isChecked() == true) // if Confirm
			 {
			   // The text box is read again here, so the typed code is used even if the keyboard's
			   // Done action never fired.
			   barcodeNumber = barcodeNo.getText().toString();
			   new RequestCheckCodePost().execute("whatever");
			 }
			 else
			 {
			   Utilities.showMessage(ActivityRegistrationCreateAnAccount.this, "To continue, please confirm that you are a registered delegate of ERA-EDTA 2015.", false, "Close", "Accept");
			 }
		   }
		   else
			 Utilities.Message(ActivityRegistrationCreateAnAccount.this, "Please go online to register.");

		   // The button colours are reset at once, before the background request finishes;
		   // onPostExecute resets the background again.
		   btnRight.setBackgroundColor(Color.WHITE);
		   txtContinue.setTextColor(Color.parseColor("#71267e"));

		   handledHere = true;
		 }

		 return handledHere;
	   }
	 });

  barcodeNo.setOnEditorActionListener(new TextView.OnEditorActionListener()
	 {
	   @Override
	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	   {
		 // Only the Done action is consumed; any other action returns false and falls through to
		 // the default handling.
		 if (actionId == EditorInfo.IME_ACTION_DONE)
		 {
		   barcodeNumber = v.getText().toString();

		   barcodeNo.clearFocus();
		   imm.hideSoftInputFromWindow(barcodeNo.getWindowToken(), 0);

		   return true;
		 }

		 return false;
	   }
	 });
}

/**
* Function to load the spinner data from SQLite database
* */
private void loadSpinnerData()
{
  // A local variable shadows the static field but refers to the same view.
  Spinner countriesSelect = (Spinner) findViewById(R.id.countriesSelect);

  // database handler
  DatabaseHelper db = new DatabaseHelper(getApplicationContext());

  // Spinner Drop down elements
  List<String> countries = db.getAllCountriesNames();

  // Creating adapter for spinner
  ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
																													countries);

  // Drop down layout style
  dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

  // attaching data adapter to spinner
  countriesSelect.setAdapter(dataAdapter);
}

/**
 * Runs on every selection and stores the country id and code right away, while countryName is
 * saved only in HandleUserData after a successful check.
 */
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
{
  // On selecting a spinner item
  String label = parent.getItemAtPosition(position).toString();

  countryName = label;

  DatabaseHelper db = new DatabaseHelper(this);
  countryId = db.getThatCountryId(countryName);

  _appPrefs.saveCountryId(countryId);

  // A second helper is opened only to look up the country code; both are closed at the end.
  DatabaseHelper db2 = new DatabaseHelper(this);
  _appPrefs.saveCountryCode(db2.getThatCountryCode(countryName));

  db.close();
  db2.close();
}

@Override
public void onNothingSelected(AdapterView<?> parent)
{
}

/**
* Hide the virtual keyboard when editing is finished and the user touches
* outside an EditText.
*/
@Override
public boolean onTouch(View v, MotionEvent event)
{
  boolean bRes = false;

  // Only touches on the page's background layout are consumed; touches on any other view are left
  // to that view.
  if (v == lytRegistrationPage)
  {
	InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(barcodeNo.getWindowToken(), 0);
	barcodeNo.clearFocus();

	bRes = true;
  }

  return bRes;
}

/**
 * Each profile key is optional and stored only if present. The badge number, country name and
 * country id are saved in every case. If a getString call throws, the catch skips the remaining
 * saves and the move to step 2.
 */
public void HandleUserData(JSONObject resultJSON)
{
  try
  {
	if (resultJSON.has("email"))
	{
	  String email = resultJSON.getString("email");
	  preferences.put("username", email);
	}
	if (resultJSON.has("id"))
	{
	  String id = resultJSON.getString("id");
	  _appPrefs.setId(id);
	}
	if (resultJSON.has("firstName"))
	{
	  String firstName = resultJSON.getString("firstName");
	  _appPrefs.saveUserName(firstName);
	}
	if (resultJSON.has("lastName"))
	{
	  String lastName = resultJSON.getString("lastName");
	  _appPrefs.saveUserLastName(lastName);
	}
	if (resultJSON.has("city"))
	{
	  String city = resultJSON.getString("city");
	  _appPrefs.saveUserCity(city);
	}
	if (resultJSON.has("institution"))
	{
	  String institution = resultJSON.getString("institution");
	  _appPrefs.saveUserInstitution(institution);
	}

	_appPrefs.saveBadgeNo(barcodeNumber);
	_appPrefs.saveCountryName(countryName);
	_appPrefs.saveCountryId(countryId);

	Intent intentNextActivity = new Intent(getApplicationContext(),
		  ActivityRegistrationStep2.class);
	startActivity(intentNextActivity);
  }
  catch (Exception e)
  {
	e.printStackTrace();
  }
}

/**
 * The string passed to execute is not read; the request body is built from the static
 * barcodeNumber and countryId.
 */
class RequestCheckCodePost extends AsyncTask<String, String, String>
{
  @TargetApi(9)
  @Override
  protected String doInBackground(String... uri)
  {
	String onlineAddress2 = Utilities.addressMain + eventSlug + "/checkCode";
	HttpClient httpclient = new DefaultHttpClient();
	HttpPost httppost = new HttpPost(onlineAddress2);
	HttpResponse response;
	String responseString = null;

	try
	{
	  // An empty or null code is replaced with "0" so the body always holds a code value.
	  if ((barcodeNumber == null) || (barcodeNumber.isEmpty()))
		barcodeNumber = "0"; // prevent JSON from crying
	  
	  Map<String, String> comment = new HashMap<String, String>();
	  comment.put("code", barcodeNumber);
	  comment.put("countryId", String.valueOf(countryId));
	  Gson gson = new GsonBuilder().create();
	  
	  String json = gson.toJson(comment, Map.class);
	  // The code is quoted and escaped by JSONObject.quote while the id is written as a bare
	  // number. For example, code "123456" with id 42 gives {"code":"123456","countryId":42}.
	  String myJson = "{\"code\":" + JSONObject.quote(barcodeNumber) + ",\"countryId\":" + String.valueOf(countryId) + "}";
	  
	  // debug
	  if ( debug )
		Log.d("EDTA", json + myJson);
	  
	  StringEntity stringEntity = new StringEntity(myJson);
	  httppost.setEntity(stringEntity);

	  httppost.setHeader("Accept", "application/json");
	  httppost.setHeader("Content-type", "application/json");

	  response = httpclient.execute(httppost);

	  StatusLine statusLine = response.getStatusLine();
	  if (debug)
		Log.d("EDTA", "Get the HTTP status:" + statusLine.getStatusCode());

	  // A 400 reply has its body read too, because the server's error text is shown to the user;
	  // any other status closes the body and throws.
	  if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == 400)
	  {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		response.getEntity().writeTo(out);
		responseString = out.toString();
		out.close();
	  }
	  else
	  {
		// Closes the connection.
		response.getEntity().getContent().close();
		throw new IOException(statusLine.getReasonPhrase());
	  }
	}
	catch (Exception e)
	{
	  if (debug)
		Log.d("EDTA", "Couldn't make a successful request!");
	}

	return responseString;
  }

  @Override
  protected void onPostExecute(String result)
  {
	super.onPostExecute(result);
	try
	{
	  if (result != null)
	  {
		if (debug)
		{
		  Log.d("EDTA", result);
		}

		JSONObject obj = new JSONObject(result);

		if (obj.has("status") == true)
		{
		  // The text is cut from two characters after the first "[" to one before the first "]",
		  // dropping the bracket and quote on each side. For example, ["Code not found"] gives
		  // Code not found. A reply without "[" makes substring throw, and the generic catch
		  // handles that.
		  String contentMessage = result.substring(result.indexOf("[") + 2, result.indexOf("]") - 1);
		  if (debug)
			Log.d("EDTA", contentMessage);

		  // Present the error message from the server
		  Utilities.Message(ActivityRegistrationCreateAnAccount.this, contentMessage);
		}
		else
		{
		  JSONObject resultJSON;
		  resultJSON = new JSONObject(result);

		  HandleUserData(resultJSON);
		}
	  }
	  // Reached only when parsing did not throw; after an exception the background colour is left
	  // as onTouch set it.
	  btnRight.setBackgroundColor(Color.WHITE);
	}
	catch (JSONException e)
	{
	  if (debug)
		Log.d("EDTA", "Couldn't successfully parse the JSON response!");
	}
	catch (Exception e)
	{
	  if (debug)
		Log.d("EDTA", "" + e.getMessage());
	}
  }
  
  /**
   * Shows a custom dialog; its button clears the stored registration flag, profile fields and
   * saved credentials, then opens the email login screen.
   */
  void MessageAlreadyRegistered(Context c, String msg)
  {
	final Dialog dialog = new Dialog(c, R.style.dialog_style);

	dialog.setContentView(R.layout.alert_message);

	TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
	text.setText(msg);

	Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
	// if button is clicked, close the custom dialog
	dialogButton.setOnClickListener(new OnClickListener()
	  {
		@Override
		public void onClick(View v)
		{
		  AppPreferences.userHasReg(false);
		  _appPrefs.saveUserEmail("");
		  _appPrefs.savePassword1("");
		  _appPrefs.savePassword2("");
		  _appPrefs.saveUserName("");
		  _appPrefs.saveUserLastName("");
		  _appPrefs.saveUserCity("");
		  _appPrefs.saveUserInstitution("");

		  preferences.put("username", "");
		  preferences.put("password", "");

		  Intent intentNextActivity = new Intent(getApplicationContext(), ActivityRegistrationLoginEmail.class);
		  startActivity(intentNextActivity);

		  dialog.dismiss();
		}
	  });

	dialog.show();
  }
}

@Override
public void onClick(View v)
{
  switch (v.getId())
  {
  // The button turns grey while the scanner runs and is set back to white only after a valid scan.
  case R.id.btnRegBadgeScan:
	btnRegBadgeScan.setBackgroundColor(Color.parseColor("#F0F0F0"));
	IntentIntegrator scanIntegrator = new IntentIntegrator(this);
	scanIntegrator.initiateScan();
	break;
  }
}

//respond to the scan returning
@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent)
{
  // pick up the result of the task and handle it
  IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

  // parseActivityResult returns null when the result does not come from the scanner. A null result
  // is treated the same as empty content.
  String scanContent = scanningResult != null ? scanningResult.getContents() : null;

  // Content must be longer than six characters, so a code of exactly six characters is rejected.
  if (scanContent != null && scanContent.length() > 6) // the content is valid
  {
	// Keeps the last six characters. For example, "ABC123456789" (length 12) gives substring(6,
	// 12) = "456789".
	String onsite_id = scanContent.substring(scanContent.length() - 6, scanContent.length());

	// This only fills the text box; barcodeNumber is updated when Continue is pressed or Done is
	// tapped.
	barcodeNo.setText(onsite_id);
	
	btnRegBadgeScan.setBackgroundColor(Color.WHITE);
  }
  else
  {
	// After a failed scan the badge scan button keeps the grey background set in onClick.
	Toast toast = Toast.makeText(getApplicationContext(), "No scan data received. Please, try again.", Toast.LENGTH_LONG);
	toast.show();
  }
}
}
