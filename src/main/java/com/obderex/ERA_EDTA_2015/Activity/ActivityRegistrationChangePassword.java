/*
 * Screen where the user types an email address and asks the server to send password-recovery
 * instructions to it. The typed text is read from editRegEmail and written to the encrypted
 * preferences under "username" on every button release, on the keyboard's Done key and on a tap on
 * the page background. The Continue button checks for a non-empty email and a network connection,
 * then runs RequestUserPasswordChangePost, which posts the email as JSON and returns "OK", "NOT"
 * or null. onPostExecute turns that result into a dialog: success leads on to the email login
 * screen, and "NOT" offers account creation. The other buttons open account creation, the
 * badge-country screen or the home screen.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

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

public class ActivityRegistrationChangePassword extends Activity implements View.OnTouchListener {

	/**
	 * Encrypted store created in onCreate; each listener that reads the email field also saves the
	 * text here under "username".
	 */
	SecurePreferences preferences;
	AppPreferences _appPrefs;
	private InputMethodManager imm;
	/**
	 * The views are kept in static fields so the anonymous listeners and the inner task can reach
	 * them; they are only assigned in onCreate, so no listener may run before it.
	 */
	private static TextView txtCreateAnAccount, txtNeedHelp, txtLater, txtContinue;
	private static Button btnLoginWithBadge;
    private static LinearLayout btnNeedHelp, btnCreateAccount, lytRegistrationPage;
	/**
	 * Last text read from editRegEmail; the background task reads this field when it runs, not a
	 * copy taken at tap time.
	 */
	private static String eMail;
	private static EditText editRegEmail;
	private static RelativeLayout btnLeft, btnRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though it holds an email field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.registration_change_password);

		_appPrefs = new AppPreferences(getApplicationContext());

		// Must exist before the listeners below are attached, because each of them writes to it.
		preferences = new SecurePreferences(getApplicationContext(), "user-login", "SECRET_KEY_PLACEHOLDER", true);

		txtCreateAnAccount = (TextView) findViewById(R.id.txtCreateAnAccount);
		txtNeedHelp = (TextView) findViewById(R.id.txtNeedHelp);

		btnLeft = (RelativeLayout) findViewById(R.id.btnHome);
		btnRight = (RelativeLayout) findViewById(R.id.btnContinue);
		btnLoginWithBadge = (Button) findViewById(R.id.btnLoginWithBadge);
		txtLater = (TextView) findViewById(R.id.txtLater);
		txtContinue = (TextView) findViewById(R.id.txtContinue);
		lytRegistrationPage = (LinearLayout) findViewById(R.id.lytRegistrationPage);

		editRegEmail = (EditText) findViewById(R.id.editRegEmail);
		btnCreateAccount = (LinearLayout) findViewById(R.id.btnCreateAccount);
		btnNeedHelp = (LinearLayout) findViewById(R.id.btnNeedHelp);

		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Background touches reach this activity's onTouch, which saves the email and dismisses
		// the keyboard.
		lytRegistrationPage.setOnTouchListener(this);

		btnCreateAccount.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true for down, move and up so the view keeps receiving the gesture; any
				// other action returns false. Colors change on down and are restored on move and
				// up, and navigation happens only on up.
				boolean b = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					txtCreateAnAccount.setTextColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					txtCreateAnAccount.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					txtCreateAnAccount.setTextColor(Color.BLACK);

					// Records in app preferences that the flow came from the account check, before
					// account creation opens.
					AppPreferences.setWhatAboutBadge("checkAccount");

					Intent nextPageChat = new Intent(getApplicationContext(), ActivityRegistrationCreateAnAccount.class);
					startActivity(nextPageChat);
				} else
					b = false;

				return b;
			}
		});

		// Gives press feedback only; releasing it starts nothing.
		btnNeedHelp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					txtNeedHelp.setTextColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					txtNeedHelp.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					txtNeedHelp.setTextColor(Color.BLACK);
				} else
					b = false;

				return b;
			}
		});

		btnLoginWithBadge.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLoginWithBadge.setBackgroundColor(Color.parseColor("#71267e"));

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					btnLoginWithBadge.setBackgroundColor(Color.parseColor("#0080c7"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnLoginWithBadge.setBackgroundColor(Color.parseColor("#0080c7"));

					// The email is saved even when it is empty, before the check below.
					eMail = editRegEmail.getText().toString();
					preferences.put("username", eMail);

					// An empty field blocks navigation with a message; otherwise the flow is
					// marked "checkCode" and the badge-country screen opens.
					if (eMail.length() == 0) {
						Utilities.Message(ActivityRegistrationChangePassword.this, "You need to fill in your email before you can continue.");
					} else {

						AppPreferences.setWhatAboutBadge("checkCode");

						Intent nextPageChat = new Intent(getApplicationContext(), ActivityRegistrationLoginBadgeCountry.class);
						startActivity(nextPageChat);
					}

				} else
					b = false;

				return b;
			}
		});

		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLeft.setBackgroundColor(Color.parseColor("#71267e"));
					txtLater.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					btnLeft.setBackgroundColor(Color.WHITE);
					txtLater.setTextColor(Color.parseColor("#71267e"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Marks registration as postponed before the home screen opens.
					AppPreferences.userRegLater(true);
					btnLeft.setBackgroundColor(Color.WHITE);
					txtLater.setTextColor(Color.parseColor("#71267e"));
					Intent nextPage = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(nextPage);
				} else
					b = false;

				return b;
			}
		});

		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				// Unlike the other buttons there is no move branch, so move events return false
				// and the pressed colors stay until up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRight.setBackgroundColor(Color.parseColor("#71267e"));
					txtContinue.setTextColor(Color.WHITE);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					eMail = editRegEmail.getText().toString();
					preferences.put("username", eMail);

					// The request starts only with a non-empty email and an available network;
					// each failed check shows its own message instead.
					if (eMail != null && !eMail.isEmpty()) {
						if (Utilities.isNetworkAvailable(ActivityRegistrationChangePassword.this)) {
							// The task builds its request body from eMail, not from this argument.
							new RequestUserPasswordChangePost().execute("whatever");
						} else {
							Utilities.Message(ActivityRegistrationChangePassword.this, "Please go online to register.");
						}
					} else {
						Utilities.Message(ActivityRegistrationChangePassword.this, "You didn't type in your email address.");
					}

					// Colors are restored on every up, whichever branch ran; onPostExecute resets
					// the background again when the request finishes.
					btnRight.setBackgroundColor(Color.WHITE);
					txtContinue.setTextColor(Color.parseColor("#71267e"));
				} else
					b = false;

				return b;
			}
		});

		editRegEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only the Done action is handled; returning false for other actions leaves them
				// to the default editor behavior.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					eMail = v.getText().toString();
					preferences.put("username", eMail);
					editRegEmail.clearFocus();
					imm.hideSoftInputFromWindow(editRegEmail.getWindowToken(), 0);

					handled = true;
				}

				return handled;
			}
		});
	}

	/**
	 * Registered only on lytRegistrationPage. Any touch action there saves the email, hides the
	 * keyboard and clears focus, and returns true so the touch is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean b = false;

		if (v == lytRegistrationPage) {
			eMail = editRegEmail.getText().toString();
			preferences.put("username", eMail);
			imm.hideSoftInputFromWindow(editRegEmail.getWindowToken(), 0);
			editRegEmail.clearFocus();
			b = true;
		}

		return b;
	}

	/**
	 * Reached from the OK button of Message after a successful request, and opens the email login
	 * screen.
	 */
	public void WhatDoIDoNext() {
		Intent nextPage = new Intent(getApplicationContext(), ActivityRegistrationLoginEmail.class);
		startActivity(nextPage);
	}

	/**
	 * Message dialog used for the success case. Its OK button first calls WhatDoIDoNext, then
	 * dismisses, so closing the message always moves on to the email login screen.
	 */
	public void Message(Context context, String messageText) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);

		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(messageText);

		Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setText("OK");

		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WhatDoIDoNext();
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	/**
	 * Popup with one or two buttons. When twoButtons is false, the second button and its divider
	 * are hidden. The first button only dismisses; the second opens account creation and then
	 * dismisses.
	 */
	public void showErrorMessage(Context context, String message, boolean twoButtons, String button1Txt, String button2Txt) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.popup_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		final Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
		LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);

		text.setText(message);
		btn1.setText(button1Txt);
		btn2.setText(button2Txt);

		if (!twoButtons) {
			lytVerticalGrayLine.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}

		btn1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				// Down highlights the button. Cancel restores its colors and returns false. Up
				// dismisses without restoring colors, since the dialog closes.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn1.setBackgroundColor(Color.parseColor("#0076be"));
					btn1.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn1.setBackgroundColor(Color.WHITE);
					btn1.setTextColor(Color.BLACK);
					b = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dialog.dismiss();
				} else
					b = false;

				return b;
			}
		});

		btn2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn2.setBackgroundColor(Color.parseColor("#0076be"));
					btn2.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn2.setBackgroundColor(Color.WHITE);
					btn2.setTextColor(Color.BLACK);
					b = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent nextPageChat = new Intent(ActivityRegistrationChangePassword.this, ActivityRegistrationCreateAnAccount.class);
					startActivity(nextPageChat);
					dialog.dismiss();
				} else
					b = false;

				return b;
			}
		});

		dialog.show();
	}



	/**
	 * Sends the recovery request off the UI thread and maps the HTTP status to a short string,
	 * which onPostExecute turns into the right dialog on the UI thread.
	 */
	class RequestUserPasswordChangePost extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			// The endpoint is built from the base address and event slug held in Utilities.
			String url = Utilities.addressMain + Utilities.eventSlug + "/recoverPasswordRequest";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			String responseString = null;

			try {
				// The body is a one-entry JSON object, {"email": <typed text>}, sent with JSON
				// Accept and Content-type headers.
				Map<String, String> dict = new HashMap<String, String>();
				dict.put("email", eMail);
				Gson gson = new GsonBuilder().create();
				String convertedJSON = gson.toJson(dict, Map.class);

				if (Utilities.debug)
					Log.d("EDTA", convertedJSON);

				httppost.setEntity(new StringEntity(convertedJSON));
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();

				if (Utilities.debug)
					Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());

				// A 204 maps to "OK" and a 400 to "NOT". Any other status closes the response body
				// and throws, so the catch below handles it like a network failure and
				// responseString stays null.
				if (statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
					responseString = "OK";

					if (Utilities.debug)
						Log.d("EDTA", "HTTP status SC_OK");

				} else if (statusLine.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					responseString = "NOT";
				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				if (Utilities.debug)
					Log.d("EDTA", "Couldn't make a successful request! " + e);

				// The catch runs on the background thread, so the generic error dialog is posted
				// to the UI thread with runOnUiThread; the extra thread only wraps that call.
				new Thread() {
					public void run() {
						ActivityRegistrationChangePassword.this.runOnUiThread(new Runnable() {
							public void run() {
								Utilities.Message(ActivityRegistrationChangePassword.this, "Something went wrong, " + "If the problem persists, " + "visit Digital service area.");
							}
						});
					}
				}.start();
			}

			// Null after any failure, "OK" or "NOT" otherwise.
			return responseString;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {

				// A null result means the catch has already shown the generic message, so no
				// second dialog appears.
				if (response != null) {
					if (response.equals("OK")) {
						Message(ActivityRegistrationChangePassword.this, "An email has been sent to you with further instructions.");
					}

					if (response.equals("NOT")) {
						showErrorMessage(ActivityRegistrationChangePassword.this, "An E-materials account does not exist with this email address. Please create a new E-materials account.", true,
								"Close", "Create an account");
					}
				}
				// Resets the Continue button background whatever the outcome.
				btnRight.setBackgroundColor(Color.WHITE);
			} catch (Exception error) {

				// Errors while building the dialogs are only logged, so the screen stays open with
				// no message shown.
				Log.d("EDTA", "" + error.getMessage());
			}
		}
	}

}
