/*
 * Lets the user type a programme search term and opens the results screen once the term has at
 * least three characters. The term can be submitted from the keyboard's search action or from the
 * Search button. Both paths copy the text into the static searchText field and into
 * AppPreferences.setSearchText before checking its length, so the stored term holds even a
 * rejected entry. The activity itself is the touch listener for the button and the page background
 * and the click listener for the text field, and onTouch and onClick pick their branch by
 * comparing view references.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivitySearch extends Activity implements OnClickListener, OnTouchListener {

	/**
	 * Static view references are shared across instances and overwritten by each onCreate.
	 */
	private static LinearLayout lytSearchPage, btnLeft, btnRight;
	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle;
	Context context;
	private static EditText editSearch;
	private static Button btnSearch;
	/**
	 * Public and static, so the last submitted term can be read as ActivitySearch.searchText
	 * outside this class as well as through AppPreferences.
	 */
	public static String searchText;
	private InputMethodManager imm;
	static AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_programme);

		context = getApplicationContext();
		_appPrefs = new AppPreferences(context);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		lytSearchPage = (LinearLayout) findViewById(R.id.lytSearchPage);
		editSearch = (EditText) findViewById(R.id.editSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		lytSearchPage.setOnTouchListener(this);
		btnSearch.setOnTouchListener(this);
		editSearch.setOnClickListener(this);

		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);

		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);

		txtHeaderTitle.setText("Search programme");

		btnLeft.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					// Here the pressed drawable is set on the btnLeft layout itself rather than on
					// an inner image.
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityScientificSessionsMenu.class);
					startActivity(home);
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return touch;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(home);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				return touch;
			}
		});

		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    boolean handled = false;
			    // Only the IME search action is handled; any other editor action returns false and
			    // is left to the default behaviour.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			    	searchText = v.getText().toString();
		        	AppPreferences.setSearchText(searchText);

		        	// Focus is cleared and the keyboard hidden before validation, so both
		        	// outcomes, the message or the results screen, follow with the keyboard
		        	// already closed.
		        	editSearch.clearFocus();
			        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

			        // The length check alone already covers the empty case: "" and "ab" show the
			        // retry message, while "abc" opens ActivitySearchResults.
			        if (searchText.equals("") || searchText.length() < 3) {
						Utilities.Message(ActivitySearch.this, "You didn't enter any text to search...\n\nPlease try again");
					} else {
		        		Intent home = new Intent(getApplicationContext(), ActivitySearchResults.class);
						startActivity(home);
					}

			        handled = true;
			    }
			    return handled;
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean touch = false;

		// Only btnSearch and lytSearchPage were registered with this listener in onCreate, so any
		// other view falls through and returns false.
		if (v == btnSearch) {
			// Search
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touch = true;
                btnSearch.setTextColor(Color.BLACK);
    			btnSearch.setTypeface(null, Typeface.NORMAL);
    			btnSearch.setBackgroundColor(Color.WHITE);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				touch = false;
				btnSearch.setTextColor(Color.WHITE);
    			btnSearch.setTypeface(null, Typeface.BOLD);
    			btnSearch.setBackgroundColor(Color.parseColor("#0074c9"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touch = true;
				btnSearch.setTextColor(Color.WHITE);
    			btnSearch.setTypeface(null, Typeface.BOLD);
    			btnSearch.setBackgroundColor(Color.parseColor("#0074c9"));

    			// Release submits the same way as the keyboard search action but reads the field
    			// directly; this path does not hide the keyboard.
    			searchText = editSearch.getText().toString();
	        	AppPreferences.setSearchText(searchText);

		        if (searchText.equals("") || searchText.length() < 3) {
					Utilities.Message(ActivitySearch.this, "You didn't enter any text to search...\n\nPlease try again");
				} else {
	        		Intent home = new Intent(getApplicationContext(), ActivitySearchResults.class);
					startActivity(home);
				}
			}
		}  else if (v == lytSearchPage) {
			// Any touch on the page background consumes the event, hides the keyboard and clears
			// focus from the search field.
			touch = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
			editSearch.clearFocus();
		}

		return touch;
	}

	@Override
	public void onClick(View view) {
		// Tapping the field wipes both the visible text and the stored term, so a new search
		// starts from empty.
		if (view == editSearch) {
			// Clear the search text
			editSearch.setText("");
			AppPreferences.setSearchText("");
		}
	}
}
