/*
 * Runs the second registration screen. It collects email, two password entries, first and last
 * name, city, institution and country, plus title, profession and contact consent for healthcare
 * professionals, and posts them as JSON to a registration endpoint. Field values travel through
 * AppPreferences: onCreate loads them into the widgets, and touch handlers and keyboard "done"
 * actions write the widgets back. The register check and the background request then read
 * preferences, not widgets. A yes/no dialog sets two healthcare flags that decide which sections
 * show and which checks apply. RequestRegistration posts the data and, from its result, stores
 * credentials and thanks the user or shows an error dialog.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.User;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Also serves as the touch listener for lytRegister, so that taps on the form background hide the
 * keyboard and save the fields.
 */
public class ActivityRegistrationStep2 extends Activity implements
		OnTouchListener {

	/**
	 * Reassigned before each keyboard-hiding sequence; the editor-action listeners use whatever
	 * instance was stored last.
	 */
	private InputMethodManager imm;
	/**
	 * Static view references are shared by every instance of this activity and are replaced on
	 * each onCreate; all anonymous listeners below read them.
	 */
	private static EditText txtRegEmail, password1, password2, editRegName,
			editRegLastName, editRegInstitution, editRegCity;
	private static LinearLayout lytRegister;
	private static LinearLayout lytScrollLayout, lytEmatReg, lytRegFields,
			lytConsent;
	private static LinearLayout lytTandCEmat;
	private static ToggleButton tglEmatTandC;

	/**
	 * Static copies of the stored profile values, read in onCreate only to fill the form.
	 */
	private static String userName;
	private static String userLastName;
	private static String userInstitution;
	private static String userCity;
	/**
	 * Set by the country spinner listener from the database id of the chosen country name, then
	 * saved to preferences.
	 */
	private static int countryId;

	private static String userCountry;

	private static String userTitle;
	private static String userProfession;
	private static String userProfessionCode;
	private static ToggleButton tglConsent;
	private static Button btnAreYouHCProf;
	/**
	 * The healthcare answer itself; it means nothing unless healthcare_prof_checked is true.
	 */
	private static boolean healthcare_prof;
	/**
	 * True once the user has answered the healthcare dialog either way; registration is refused
	 * while it is false.
	 */
	private static boolean healthcare_prof_checked;
	private static RelativeLayout btnRegister;
	private static TextView txtTitleTitle, txtProfessionTitle;

	private static RelativeLayout lytBack;
	private static ScrollView scrollView;

	private static String[] titles;
	private static String[] professions;
	private static Spinner countriesSelect;
	private static Spinner spinTitles, spinProfessions;
	private static List<String> countries;

	private static String errorResponse;
	private static ArrayList<User> user_data;
	private static ImageButton infoEmat, infoConsent;

	/**
	 * Receives the username and password after a successful registration.
	 */
	SecurePreferences preferences;
	AppPreferences _appPrefs;
	/**
	 * Measured once in onCreate and subtracted when HC_Message places its dialog.
	 */
	private static int statusBarHeight;

	/**
	 * Builds the form, restores saved values, shows sections according to the saved healthcare
	 * answer and attaches every listener; the order matters, since spinner selections are restored
	 * before their listeners are attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_step_2);

		// Check status bar height
		statusBarHeight = Utilities.getStatusBarHeight(this);

		_appPrefs = new AppPreferences(getApplicationContext());
		preferences = new SecurePreferences(getApplicationContext(),
				"user-login", "SECRET_KEY_PLACEHOLDER", true);

		// Get all needed registration data from string.xml
		titles = getResources().getStringArray(R.array.title_list);
		professions = getResources().getStringArray(R.array.profession_list);

		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		// The country names from the local database feed the country spinner; the helper is closed
		// as soon as the list is read.
		countries = db.getAllCountriesNames();
		db.close();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		txtRegEmail = (EditText) findViewById(R.id.txtRegEmail);

		lytRegister = (LinearLayout) findViewById(R.id.lytRegister);
		lytScrollLayout = (LinearLayout) findViewById(R.id.lytScrollLayout);
		lytBack = (RelativeLayout) findViewById(R.id.lytBack);
		btnAreYouHCProf = (Button) findViewById(R.id.btnAreYouHCProf);
		btnRegister = (RelativeLayout) findViewById(R.id.btnRegister);
		lytRegister.setOnTouchListener(this);
		password1 = (EditText) findViewById(R.id.txtPassword);
		password2 = (EditText) findViewById(R.id.txtPassword2);
		editRegName = (EditText) findViewById(R.id.txtRegName);
		editRegLastName = (EditText) findViewById(R.id.txtRegLastName);
		editRegInstitution = (EditText) findViewById(R.id.txtRegInstitution);
		editRegCity = (EditText) findViewById(R.id.txtRegCity);

		lytTandCEmat = (LinearLayout) findViewById(R.id.lytTandCEmat);
		lytConsent = (LinearLayout) findViewById(R.id.lytConsent);
		tglConsent = (ToggleButton) findViewById(R.id.tglConsent);
		lytEmatReg = (LinearLayout) findViewById(R.id.lytEmatReg);
		lytRegFields = (LinearLayout) findViewById(R.id.lytRegFields);
		spinTitles = (Spinner) findViewById(R.id.spinTitles);
		spinProfessions = (Spinner) findViewById(R.id.spinProfessions);
		countriesSelect = (Spinner) findViewById(R.id.countriesSelect);
		txtTitleTitle = (TextView) findViewById(R.id.txtTitleTitle);
		txtProfessionTitle = (TextView) findViewById(R.id.txtProfessionTitle);

		infoEmat = (ImageButton) findViewById(R.id.infoEmat);
		infoConsent = (ImageButton) findViewById(R.id.infoConsent);

		tglEmatTandC = (ToggleButton) findViewById(R.id.tglEmatTandC);
		// Both sections start hidden and stay hidden until a healthcare answer exists, either
		// restored below or given through the dialog.
		lytEmatReg.setVisibility(View.GONE);
		lytRegFields.setVisibility(View.GONE);

		healthcare_prof_checked = _appPrefs.isHCProfChecked();
		healthcare_prof = _appPrefs.isHCProf();

		// Get info so we can display it or add it later

		String pass1 = _appPrefs.getPassword1();
		String pass2 = _appPrefs.getPassword2();
		// Restores values saved before the user left for the terms screen or went back, so a
		// return visit shows what was typed.
		userName = _appPrefs.getUserName();
		userLastName = _appPrefs.getUserLastName();
		userCountry = _appPrefs.getCountryName();
		userInstitution = _appPrefs.getUserInstitution();
		userCity = _appPrefs.getUserCity();
		userTitle = _appPrefs.getUserTitle();
		userProfession = _appPrefs.getUserProfession();
		userProfessionCode = _appPrefs.getUserProfessionCode();

		// The email comes from the secure store's "username" entry, not from the email saved in
		// AppPreferences.
		txtRegEmail.setText(SecurePreferences.getString("username"));
		password1.setText(pass1);
		password2.setText(pass2);
		editRegName.setText(userName);
		editRegLastName.setText(userLastName);
		// A stored institution or city equal to the text "null" is treated as absent and leaves
		// the field empty.
		if (!userInstitution.equals("null")) {
			editRegInstitution.setText(userInstitution);
		}
		if (!userCity.equals("null")) {
			editRegCity.setText(userCity);
		}

		tglEmatTandC.setChecked(_appPrefs.isTandCEmatChecked());
		tglConsent.setChecked(_appPrefs.isConsentChecked());

		// Each toggle change is saved at once, so the register check and the request read the
		// state without touching the widget.
		tglEmatTandC
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						_appPrefs.setTandCEmatAccepted(isChecked);
						// Setting the same state again does not trigger the listener a second
						// time, because CompoundButton only reports real changes.
						tglEmatTandC.setChecked(isChecked);

					}
				});

		tglConsent.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				_appPrefs.setIsConsentChecked(isChecked);
				tglConsent.setChecked(isChecked);

			}
		});

		// Three cases: answered "no" shows the fields but hides consent, title and profession;
		// answered "yes" shows everything; not answered leaves both sections hidden from above.
		if (healthcare_prof_checked && !healthcare_prof) {
			btnAreYouHCProf.setText(R.string.i_am_not_a_healthcare_prof);

			lytEmatReg.setVisibility(View.VISIBLE);
			lytRegFields.setVisibility(View.VISIBLE);
			spinTitles.setVisibility(View.GONE);
			lytConsent.setVisibility(View.GONE);
			spinProfessions.setVisibility(View.GONE);
			txtTitleTitle.setVisibility(View.GONE);
			txtProfessionTitle.setVisibility(View.GONE);

		} else if (healthcare_prof_checked && healthcare_prof) {
			btnAreYouHCProf.setText(R.string.i_am_a_healthcare_prof);

			lytEmatReg.setVisibility(View.VISIBLE);
			lytRegFields.setVisibility(View.VISIBLE);
			lytConsent.setVisibility(View.VISIBLE);
			spinTitles.setVisibility(View.VISIBLE);
			spinProfessions.setVisibility(View.VISIBLE);
			txtTitleTitle.setVisibility(View.VISIBLE);
			txtProfessionTitle.setVisibility(View.VISIBLE);
		}

		// Spinners
		ArrayAdapter<String> titlesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, titles);
		titlesAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinTitles.setAdapter(titlesAdapter);

		ArrayAdapter<String> professionsAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, professions);
		professionsAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinProfessions.setAdapter(professionsAdapter);

		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, countries);
		countriesAdapter.setDropDownViewResource(R.layout.dropdown_item);
		countriesSelect.setAdapter(countriesAdapter);

		// If user already made a selection of HC prof type show it at start

		try {
			if (!_appPrefs.getUserTitle().equals("")) {
				String Title = _appPrefs.getUserTitle();
				int spinnerPosition = titlesAdapter.getPosition(Title);
				spinTitles.setSelection(spinnerPosition);
			}
			if (!_appPrefs.getUserProfession().equals("")) {
				String Profession = _appPrefs.getUserProfession();
				int spinnerPosition = professionsAdapter.getPosition(Profession);
				spinProfessions.setSelection(spinnerPosition);
			}
			if (!_appPrefs.getCountryName().equals("")) {
				String countryName = _appPrefs.getCountryName();
				int spinnerPosition = countriesAdapter.getPosition(countryName);
				countriesSelect.setSelection(spinnerPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Spinners report a selection after layout, including the initial one, so the shown title
		// is saved even if the user never opens the list.
		spinTitles.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				_appPrefs.setUserTitle(parent.getItemAtPosition(position)
						.toString());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Saves the chosen profession text and maps it to a code by exact English text, e.g.
		// choosing "Psychiatrist" stores "PSYC"; text matching none of the eight cases leaves the
		// previous code in place.
		spinProfessions.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				_appPrefs.setUserProfession(parent.getItemAtPosition(position)
						.toString());

				if (parent.getItemAtPosition(position).toString()
						.equals("General Practitioner")) {
					_appPrefs.setUserProfessionCode("GENRPRAC");
				}

				if (parent.getItemAtPosition(position).toString()
						.equals("Psychiatrist")) {
					_appPrefs.setUserProfessionCode("PSYC");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Child and Adolescent Psychiatrist")) {
					_appPrefs.setUserProfessionCode("CHLDADLCPSYC");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Pediatrician")) {
					_appPrefs.setUserProfessionCode("PEDT");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Neurologist")) {
					_appPrefs.setUserProfessionCode("NEUR");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Neuro-peadiatrician")) {
					_appPrefs.setUserProfessionCode("NERUPEDT");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Specialist nurse")) {
					_appPrefs.setUserProfessionCode("SPCLNURS");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals("Other")) {
					_appPrefs.setUserProfessionCode("OTHERS");
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Choose country

		countriesSelect.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String countryName = parent.getItemAtPosition(position)
						.toString();
				DatabaseHelper db = new DatabaseHelper(
						ActivityRegistrationStep2.this);
				int code = db.getThatCountryId(countryName);
				ActivityRegistrationStep2.countryId = code;

				_appPrefs.saveCountryId(countryId);

				DatabaseHelper db2 = new DatabaseHelper(
						ActivityRegistrationStep2.this);
				String countryCode = db2.getThatCountryCode(countryName);
				_appPrefs.saveCountryCode(countryCode);

				db.close();
				db2.close();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Returns true on ACTION_DOWN so the view keeps getting the gesture; the release then
		// clears the healthcare answers and consent and opens the badge and country screen.
		lytBack.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {

				} else if (action == MotionEvent.ACTION_UP) {
					_appPrefs.setIsUserHCProf(false);
					_appPrefs.setHCProfChecked(false);
					_appPrefs.setIsConsentChecked(false);

					Intent back = new Intent(getApplicationContext(),
							ActivityRegistrationLoginBadgeCountry.class);
					startActivity(back);

				} else {
					consumed = false;
				}

				return consumed;
			}
		});

		// On press, hides the keyboard and saves every field, so the values survive the trip to
		// the terms screen and onCreate restores them on return; the release opens that screen.
		infoEmat.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtRegEmail.getWindowToken(), 0);
					txtRegEmail.clearFocus();
					imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
					password1.clearFocus();
					imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
					password2.clearFocus();
					imm.hideSoftInputFromWindow(editRegName.getWindowToken(), 0);
					editRegName.clearFocus();
					imm.hideSoftInputFromWindow(editRegLastName.getWindowToken(),
							0);
					editRegLastName.clearFocus();
					imm.hideSoftInputFromWindow(editRegCity.getWindowToken(), 0);
					editRegCity.clearFocus();
					imm.hideSoftInputFromWindow(
							editRegInstitution.getWindowToken(), 0);
					editRegInstitution.clearFocus();

					_appPrefs.saveUserEmail(txtRegEmail.getText().toString());
					_appPrefs.savePassword1(password1.getText().toString());
					_appPrefs.savePassword2(password2.getText().toString());
					_appPrefs.saveUserName(editRegName.getText().toString());
					_appPrefs.saveUserLastName(editRegLastName.getText()
							.toString());
					_appPrefs.saveUserCity(editRegCity.getText().toString());
					_appPrefs.saveUserInstitution(editRegInstitution.getText()
							.toString());

					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(),
							ActivityTandCEMaterials.class);
					startActivity(intent);

					consumed = true;
				}
				return consumed;
			}
		});

		// The press is consumed so the release arrives; the release shows the fixed consent
		// explanation in a plain one-button dialog.
		infoConsent.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					String msgText = "With your permission, Northwind Pharma would like to contact you by electronic means (such as e-mail or SMS) with information about products and services which we feel may be of interest to you.\n\nAt any rate you have the right to opt out of receiving such electronic communication by contacting us.\n\nBy law, Northwind Pharma is required to obtain your consent in order to be able to send such electronic communications to you.";
					Message(ActivityRegistrationStep2.this, msgText);

					consumed = true;
				}
				return consumed;
			}
		});

		// Behaves like the info button above: the press hides the keyboard and saves all fields,
		// and the release opens the terms screen.
		lytTandCEmat.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtRegEmail.getWindowToken(), 0);
					txtRegEmail.clearFocus();
					imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
					password1.clearFocus();
					imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
					password2.clearFocus();
					imm.hideSoftInputFromWindow(editRegName.getWindowToken(), 0);
					editRegName.clearFocus();
					imm.hideSoftInputFromWindow(editRegLastName.getWindowToken(),
							0);
					editRegLastName.clearFocus();
					imm.hideSoftInputFromWindow(editRegCity.getWindowToken(), 0);
					editRegCity.clearFocus();
					imm.hideSoftInputFromWindow(
							editRegInstitution.getWindowToken(), 0);
					editRegInstitution.clearFocus();

					_appPrefs.saveUserEmail(txtRegEmail.getText().toString());
					_appPrefs.savePassword1(password1.getText().toString());
					_appPrefs.savePassword2(password2.getText().toString());
					_appPrefs.saveUserName(editRegName.getText().toString());
					_appPrefs.saveUserLastName(editRegLastName.getText()
							.toString());
					_appPrefs.saveUserCity(editRegCity.getText().toString());
					_appPrefs.saveUserInstitution(editRegInstitution.getText()
							.toString());
					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(),
							ActivityTandCEMaterials.class);
					startActivity(intent);

					consumed = true;
				}
				return consumed;
			}
		});

		// Saving happens on press and the checks run on release, so validation always sees the
		// text entered up to that touch.
		btnRegister.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtRegEmail.getWindowToken(), 0);
					txtRegEmail.clearFocus();
					imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
					password1.clearFocus();
					imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
					password2.clearFocus();
					imm.hideSoftInputFromWindow(editRegName.getWindowToken(), 0);
					editRegName.clearFocus();
					imm.hideSoftInputFromWindow(editRegLastName.getWindowToken(),
							0);
					editRegLastName.clearFocus();
					imm.hideSoftInputFromWindow(editRegCity.getWindowToken(), 0);
					editRegCity.clearFocus();
					imm.hideSoftInputFromWindow(
							editRegInstitution.getWindowToken(), 0);
					editRegInstitution.clearFocus();

					_appPrefs.saveUserEmail(txtRegEmail.getText().toString());
					_appPrefs.savePassword1(password1.getText().toString());
					_appPrefs.savePassword2(password2.getText().toString());
					_appPrefs.saveUserName(editRegName.getText().toString());
					_appPrefs.saveUserLastName(editRegLastName.getText()
							.toString());
					_appPrefs.saveUserCity(editRegCity.getText().toString());
					_appPrefs.saveUserInstitution(editRegInstitution.getText()
							.toString());
					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// Checks run in order: matching passwords, network, a healthcare answer,
					// accepted terms, then non-empty email, both passwords and both names. City,
					// institution and consent are optional. For example, "abc" against "abd" stops
					// at the first message and sends nothing.
					if (!_appPrefs.getPassword1().equals(_appPrefs.getPassword2())) {
						Utilities.Message(ActivityRegistrationStep2.this,
								"The two passwords you entered do not match.");
					} else if (Utilities.isNetworkAvailable(ActivityRegistrationStep2.this)) {
						if (healthcare_prof_checked) {
							if (_appPrefs.isTandCEmatAccepted()) {
								// Both branches require the same fields; being a healthcare
								// professional adds nothing to the required set.
								if (_appPrefs.isHCProf()) {
									if (!_appPrefs.getUserEmail().equals("")
											&& !_appPrefs.getPassword1()
													.equals("")
											&& !_appPrefs.getPassword2()
													.equals("")
											&& !_appPrefs.getUserName().equals(
													"")
											&& !_appPrefs.getUserLastName()
													.equals("")) {
										// The progress dialog opened here is dismissed by
										// onPostExecute on failure, or by the thank-you dialog's
										// Continue button on success.
										Utilities.showProgressDialog(ActivityRegistrationStep2.this);
										new RequestRegistration()
												.execute("register");
									} else {
										Utilities
												.Message(ActivityRegistrationStep2.this,
														"You need to fill in all the fields to register.");
									}
								} else {
									if (!_appPrefs.getUserEmail().equals("")
											&& !_appPrefs.getPassword1()
													.equals("")
											&& !_appPrefs.getPassword2()
													.equals("")
											&& !_appPrefs.getUserName().equals(
													"")
											&& !_appPrefs.getUserLastName()
													.equals("")) {
										Utilities.showProgressDialog(ActivityRegistrationStep2.this);
										new RequestRegistration()
												.execute("register");
									} else {
										Utilities
												.Message(ActivityRegistrationStep2.this,
														"You need to fill in all the fields to register.");
									}
								}
							} else {
								Utilities.Message(ActivityRegistrationStep2.this,
										"Please accept Digital services Terms and Conditions to register.");
							}
						} else {
							Utilities
									.Message(ActivityRegistrationStep2.this,
											"Please confirm whether you are a healthcare professional.");
						}

					} else {
						Utilities.Message(ActivityRegistrationStep2.this,
								"Please go online to register.");
					}

					consumed = true;
				}
				return consumed;
			}
		});

		// The press records the button's screen position, which HC_Message needs to place its
		// dialog, so the dialog is opened only on the release that follows.
		btnAreYouHCProf.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					locationOnScreen = new int[2];
					btnAreYouHCProf.getLocationOnScreen(locationOnScreen);

				} else if (action == MotionEvent.ACTION_CANCEL) {
					consumed = false;

				} else if (action == MotionEvent.ACTION_UP) {

					HC_Message(ActivityRegistrationStep2.this);
				} else {
					consumed = false;
				}

				return consumed;
			}
		});

		// Pressing "done" on the keyboard saves this field, drops focus and hides the keyboard;
		// the other fields below repeat the pattern with their own preference setter.
		txtRegEmail.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.saveUserEmail(v.getText().toString());
					txtRegEmail.clearFocus();
					imm.hideSoftInputFromWindow(txtRegEmail.getWindowToken(), 0);
					consumed = true;
				}
				return consumed;
			}
		});

		password1.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.savePassword1(v.getText().toString());
					password1.clearFocus();
					imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
					consumed = true;
				}
				return consumed;
			}
		});

		password2.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.savePassword2(v.getText().toString());
					password2.clearFocus();
					imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
					consumed = true;
				}
				return consumed;
			}
		});

		editRegName.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.saveUserName(v.getText().toString());
					editRegName.clearFocus();
					imm.hideSoftInputFromWindow(editRegName.getWindowToken(), 0);
					consumed = true;
				}
				return consumed;
			}
		});

		editRegLastName.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.saveUserLastName(v.getText().toString());
					editRegLastName.clearFocus();
					imm.hideSoftInputFromWindow(editRegLastName.getWindowToken(),
							0);
					consumed = true;
				}
				return consumed;
			}
		});

		editRegCity.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					_appPrefs.saveUserCity(v.getText().toString());
					editRegCity.clearFocus();
					imm.hideSoftInputFromWindow(editRegCity.getWindowToken(), 0);
					consumed = true;
				}
				return consumed;
			}
		});

		editRegInstitution
				.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean consumed = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							_appPrefs.saveUserInstitution(v.getText()
									.toString());
							editRegInstitution.clearFocus();
							imm.hideSoftInputFromWindow(
									editRegInstitution.getWindowToken(), 0);
							consumed = true;
						}
						return consumed;
					}
				});
	}

	/**
	 * Holds the x and y screen coordinates of btnAreYouHCProf; it is filled on press and read by
	 * HC_Message, so it must be set before that method runs.
	 */
	int[] locationOnScreen;

	/**
	 * Shows the yes/no healthcare dialog. "Yes" sets both flags and shows every section; "no"
	 * marks the question answered with a negative answer and hides consent, title and profession.
	 * The flags go both to the static fields and to preferences, since onCreate and the register
	 * check read one or the other.
	 */
	public void HC_Message(Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(R.layout.alert_message_healthcare_professional);

		final Button btnYesHCProf = (Button) dialog
				.findViewById(R.id.btnYesHCProf);

		final Button btnNotHCProf = (Button) dialog
				.findViewById(R.id.btnNotHCProf);

		btnYesHCProf.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				int action = event.getAction();
				// The button turns blue with white text while held and is restored on cancel;
				// returning false on cancel passes the event on.
				if (action == MotionEvent.ACTION_DOWN) {
					btnYesHCProf.setBackgroundColor(Color.parseColor("#0080c7"));
					btnYesHCProf.setTextColor(Color.WHITE);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btnYesHCProf.setBackgroundColor(Color.WHITE);
					btnYesHCProf.setTextColor(Color.BLACK);
					consumed = false;
				} else if (action == MotionEvent.ACTION_UP) {

					healthcare_prof = true;
					healthcare_prof_checked = true;

					_appPrefs.setIsUserHCProf(true);
					_appPrefs.setHCProfChecked(true);

					btnAreYouHCProf.setText(R.string.i_am_a_healthcare_prof);

					lytEmatReg.setVisibility(View.VISIBLE);
					lytConsent.setVisibility(View.VISIBLE);
					lytRegFields.setVisibility(View.VISIBLE);
					spinTitles.setVisibility(View.VISIBLE);
					spinProfessions.setVisibility(View.VISIBLE);
					txtTitleTitle.setVisibility(View.VISIBLE);
					txtProfessionTitle.setVisibility(View.VISIBLE);

					dialog.dismiss();
				} else {
					consumed = false;
				}
				return consumed;
			}

		});

		btnNotHCProf.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btnNotHCProf.setBackgroundColor(Color.parseColor("#0080c7"));
					btnNotHCProf.setTextColor(Color.WHITE);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btnNotHCProf.setBackgroundColor(Color.WHITE);
					btnNotHCProf.setTextColor(Color.BLACK);
					consumed = false;
				} else if (action == MotionEvent.ACTION_UP) {
					healthcare_prof = false;

					btnAreYouHCProf.setText(R.string.i_am_not_a_healthcare_prof);
					healthcare_prof_checked = true;
					_appPrefs.setHCProfChecked(true);
					_appPrefs.setIsUserHCProf(false);

					lytEmatReg.setVisibility(View.VISIBLE);

					lytRegFields.setVisibility(View.VISIBLE);

					lytConsent.setVisibility(View.GONE);
					spinTitles.setVisibility(View.GONE);
					spinProfessions.setVisibility(View.GONE);
					txtTitleTitle.setVisibility(View.GONE);
					txtProfessionTitle.setVisibility(View.GONE);

					dialog.dismiss();
				} else {
					consumed = false;
				}
				return consumed;
			}

		});

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		wmlp.gravity = Gravity.CENTER;

		// Converts a dialog height of 172 dp to pixels, rounded: at density 2.0 that is 172 * 2 +
		// 0.5 = 344.5, truncated to 344.
		final float scale = context.getResources().getDisplayMetrics().density;

		final int windowHeight = (int) (172 * scale + 0.5f);

		wmlp.x = 0;
		// With centre gravity, y shifts the dialog from the centre. For a button top at 900 px and
		// a 50 px status bar: 900 - 344 - 50 + 50 = 556.
		wmlp.y = locationOnScreen[1] - windowHeight - statusBarHeight + 50;
		dialog.show();
	}

	/**
	 * Only touches on lytRegister are handled: they hide the keyboard and save all fields. Any
	 * other view gets false so normal handling goes on.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;

		if (v == lytRegister) {

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtRegEmail.getWindowToken(), 0);
			txtRegEmail.clearFocus();
			imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
			password1.clearFocus();
			imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
			password2.clearFocus();
			imm.hideSoftInputFromWindow(editRegName.getWindowToken(), 0);
			editRegName.clearFocus();
			imm.hideSoftInputFromWindow(editRegLastName.getWindowToken(), 0);
			editRegLastName.clearFocus();
			imm.hideSoftInputFromWindow(editRegCity.getWindowToken(), 0);
			editRegCity.clearFocus();
			imm.hideSoftInputFromWindow(editRegInstitution.getWindowToken(), 0);
			editRegInstitution.clearFocus();

			_appPrefs.saveUserEmail(txtRegEmail.getText().toString());
			_appPrefs.savePassword1(password1.getText().toString());
			_appPrefs.savePassword2(password2.getText().toString());
			_appPrefs.saveUserName(editRegName.getText().toString());
			_appPrefs.saveUserLastName(editRegLastName.getText().toString());
			_appPrefs.saveUserCity(editRegCity.getText().toString());
			_appPrefs.saveUserInstitution(editRegInstitution.getText()
					.toString());
			consumed = true;
		}

		return consumed;
	}

	/**
	 * Takes a success body. An "id" key stores the id, stores partyId if present and shows the
	 * thank-you dialog; a body without "id" produces no dialog.
	 */
	public void HandleUserData(JSONObject response) {
		try {
			if (Utilities.debug) {
				Log.d("EventApp", String.valueOf(response));
			}

			if (response.has("id")) {

				_appPrefs.setId(response.getString("id"));
				if (response.has("partyId")) {
					_appPrefs.setPartyId(response.getString("partyId"));
				}

				ThankYouMessage(
						ActivityRegistrationStep2.this,
						"Thank you for registering. A total of 3 e-points have been added to your account for congress app registration.\n\n Access your account via 'My congress' on the homepage.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Continue button marks the user as registered, closes the progress dialog left open since
	 * the request began, and opens the home screen.
	 */
	void ThankYouMessage(Context context, String message) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(message);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setText("Continue");
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_appPrefs.userHasReg(true);
				Utilities.dismissProgressDialog();
				Intent next = new Intent(getApplicationContext(),
						ActivityHome.class);
				startActivity(next);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * A plain dialog with one close button and no other side effects.
	 */
	void Message(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(message);
		Button dialogButton = (Button) dialog
				.findViewById(R.id.btnCloseThisMessage);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Used when the email is already taken. Continue clears registered status, the saved profile
	 * fields and the secure username and password, then opens the email login screen.
	 */
	void MessageAlreadyRegistered(Context context, String message) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_message);
		TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
		text.setText(message);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btnCloseThisMessage);

		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_appPrefs.userHasReg(false);
				_appPrefs.saveUserEmail("");
				_appPrefs.savePassword1("");
				_appPrefs.savePassword2("");
				_appPrefs.saveUserName("");
				_appPrefs.saveUserLastName("");
				_appPrefs.saveUserCity("");
				_appPrefs.saveUserInstitution("");

				// Save empty vals for user and pass
				SecurePreferences.put("username", "");
				SecurePreferences.put("password", "");

				Intent next = new Intent(getApplicationContext(),
						ActivityRegistrationLoginEmail.class);
				startActivity(next);

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * A first back press (repeat count 0) clears the healthcare answers and consent and goes to
	 * the badge and country screen. HOME clears the same flags and sends the task to the
	 * background. Other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			_appPrefs.setIsUserHCProf(false);
			_appPrefs.setHCProfChecked(false);
			_appPrefs.setIsConsentChecked(false);
			Intent back = new Intent(getApplicationContext(),
					ActivityRegistrationLoginBadgeCountry.class);
			startActivity(back);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			_appPrefs.setIsUserHCProf(false);
			_appPrefs.setHCProfChecked(false);
			_appPrefs.setIsConsentChecked(false);
			closeApp();
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	/**
	 * Puts the whole task in the background without finishing this activity.
	 */
	public void closeApp() {
		this.moveTaskToBack(true);
	}

	/**
	 * Sends the registration off the main thread. doInBackground returns the response body, "NOT"
	 * for an unexpected status, or null if an exception was thrown. onPostExecute interprets that
	 * string on the main thread.
	 */
	class RequestRegistration extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			String url = Utilities.addressMain + "register";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response;
			String responseString = null;

			try {
				// The payload is built from preferences only. City and institution are sent only
				// when non-empty; hcp and consentToBeContacted are sent as "1" or "0"; autoLogin
				// is the text "false".
				Map<String, String> data = new HashMap<String, String>();

				data.put("eventSlug", Utilities.eventSlug);
				data.put("code", _appPrefs.getBadgeNo());
				data.put("email", _appPrefs.getUserEmail());
				data.put("password", _appPrefs.getPassword1());
				data.put("firstName", _appPrefs.getUserName());
				data.put("lastName", _appPrefs.getUserLastName());
				data.put("countryId", String.valueOf(_appPrefs.getCountryId()));

				if (!_appPrefs.getUserCity().equals("")) {
					data.put("city", _appPrefs.getUserCity());
				}
				if (!_appPrefs.getUserInstitution().equals("")) {
					data.put("institution", _appPrefs.getUserInstitution());
				}
				if (_appPrefs.isHCProf()) {
					data.put("hcp", "1");
				} else {
					data.put("hcp", "0");
				}

				if (_appPrefs.isConsentChecked()) {
					data.put("consentToBeContacted", "1");
				} else {
					data.put("consentToBeContacted", "0");
				}

				data.put("autoLogin", "false");

				Gson gson = new GsonBuilder().create();
				// Gson writes the map as one flat JSON object with all values as strings; HashMap
				// gives no fixed key order.
				String json = gson.toJson(data, Map.class);

				httppost.setEntity(new StringEntity(json, "UTF-8"));
				// Header information
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);

				// HTTP Response Status
				StatusLine statusLine = response.getStatusLine();
				Log.d("EventApp", "Get the HTTP status:" + statusLine.getStatusCode());

				// Status 200, 201 and 400 bodies are all read, since a 400 carries the validation
				// errors parsed later. Any other status discards the body and yields "NOT".
				if (statusLine.getStatusCode() == HttpStatus.SC_OK
						|| statusLine.getStatusCode() == HttpStatus.SC_BAD_REQUEST
						|| statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

				} else {
					response.getEntity().getContent().close();
					responseString = "NOT";
				}

			} catch (Exception e) {
				Log.d("EventApp", "Couldn't make a successful request!"
						+ Arrays.toString(e.getStackTrace()));
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			try {
				// A null or "NOT" result gets the generic error. A JSON body without a "status"
				// key counts as success; one with it counts as an error.
				if (response != null && !response.equals("NOT")) {
					JSONObject jsonResponse = new JSONObject(response);
					if (!jsonResponse.has("status")) {
						// On success the credentials go to the secure store and the email and
						// password copies in AppPreferences are cleared before HandleUserData
						// shows the thank-you dialog.
						preferences.put("username",
								_appPrefs.getUserEmail());
						preferences.put("password", _appPrefs.getPassword1());

						_appPrefs.saveUserEmail("");
						_appPrefs.savePassword1("");
						_appPrefs.savePassword2("");

						HandleUserData(new JSONObject(response));

					} else {

						if (Utilities.debug) {
							Log.d("EventApp", response);
						}

						// Only an error object with an "email" entry gets a specific message; any
						// other error body gets the generic one.
						if (jsonResponse.has("errors")
								&& jsonResponse.getJSONObject("errors").has(
										"email")) {

							// Takes the text between the first "[" and "]" minus the quotes. For
							// {"errors":{"email":["The email has already been taken."]}} the start
							// skips the two characters [" and the end drops the closing quote.
							String errorMsg = response.substring(
									response.indexOf("[") + 2,
									response.indexOf("]") - 1);
							if (Utilities.debug) {
								Log.d("EventApp", errorMsg);
							}
							String alreadyRegistered = "The badge number you entered is already connected to an existing account. You may have used an E-materials account in 2014 or have registered via the 2015 E-materials delegate portal. Please log in with your registered username (email) and password.";

							// That exact message leads to the already-registered dialog, which
							// resets the stored data; any other extracted text is shown as it is.
							if (errorMsg
									.equals("The email has already been taken.")) {
								MessageAlreadyRegistered(
										ActivityRegistrationStep2.this,
										alreadyRegistered);

							} else {
								Message(ActivityRegistrationStep2.this, errorMsg);
							}

							Utilities.dismissProgressDialog();
						} else {
							Utilities.dismissProgressDialog();
							Message(ActivityRegistrationStep2.this,
									"Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
						}

					}
				} else {
					if (Utilities.debug && response != null) {
						Log.d("EventApp", response);
					}
					Utilities.dismissProgressDialog();
					Message(ActivityRegistrationStep2.this,
							"Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
				}

			} catch (JSONException je) {
				// JSON and other failures are only logged here; no dialog is shown and the
				// progress dialog is not dismissed on this path.
				Log.d("EventApp", "Couldn't successfully parse the JSON response!");
			} catch (Exception e) {
				Log.d("EventApp", "" + e.getMessage());
			}
		}

	}
}
