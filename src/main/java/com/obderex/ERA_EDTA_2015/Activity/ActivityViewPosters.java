/*
 * Shows a grid of poster sessions from the local database, with a search box that filters them and
 * header buttons that lead to the congress programme and home screens. onCreate wires the views
 * and listeners, then calls HandlePosterItems to fill the grid with every poster session.
 * Submitting a search either reloads that full list (empty query) or swaps in an adapter over the
 * filtered sessions, and the clear button restores the full list. Session_OnClick reads the tapped
 * view's tag as a Sessions object and copies its fields into extras for ActivitySession.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.PosterSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivityViewPosters extends Activity implements View.OnTouchListener, android.view.View.OnClickListener{

	/**
	 * Venue of the last tapped session; only Session_OnClick writes it, just before sending it as
	 * the "room_id" extra.
	 */
	int venue_id;
	private InputMethodManager imm;
	private LinearLayout lytPosterSessionsPage;
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft, btnRight;
	private TextView txtHeaderTitle;
	private EditText editSearch;
	private Button btnClearSearch;
	/**
	 * Text of the last submitted query; set only when the keyboard's search action fires.
	 */
	private String searchText;
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle the_bundle) {
		super.onCreate(the_bundle);
		setContentView(R.layout.view_posters);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		lytPosterSessionsPage = (LinearLayout) findViewById(R.id.lytPosterSessionsPage);
		editSearch = (EditText) findViewById(R.id.editSearch);
		btnClearSearch = (Button) findViewById(R.id.btnClearSearch);
		
		// Touches on the page background reach onTouch, which hides the keyboard and drops focus
		// from the search field.
		lytPosterSessionsPage.setOnTouchListener(this);
		// A click on the search field goes to onClick, which empties it.
		editSearch.setOnClickListener(this);
		btnClearSearch.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// Passing true attaches the header layout to lytHeader, so btnLeft, btnRight and
		// txtHeaderTitle can only be found after this call.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Poster sessions");
		
		// ACTION_DOWN shows the pressed drawable and returns true, which is what lets this
		// listener receive the later ACTION_UP that navigates; any other action returns false.
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handledHere = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);

					handledHere = true;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP){

					// Navigates back by starting ActivityCongressProgramme; this activity is not
					// finished here.
					Intent intent = new Intent(getApplicationContext(),ActivityCongressProgramme.class);
					startActivity(intent); 
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);

					handledHere = true;
				}

				return handledHere;

			}

		});

		// Same press/release pattern as btnLeft, leading to the home screen.
		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handledHere = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);

					handledHere = true;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP){

					Intent intent = new Intent(getApplicationContext(),ActivityHome.class);
					startActivity(intent); 
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);

					handledHere = true;
				}

				return handledHere;

			}

		});
		
		// Only IME_ACTION_SEARCH is consumed; any other editor action returns false so default
		// handling applies.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchText = v.getText().toString();
					// Focus is cleared and the keyboard hidden before the grid is rebuilt.
					editSearch.clearFocus();
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
					
					// An empty query hides the clear button and reloads all poster sessions.
					if(searchText.equals("")){
						GridView grid = (GridView) findViewById(R.id.grdPosters);
						grid.setAdapter(null);
						HandlePosterItems();
						btnClearSearch.setVisibility(View.GONE);
					}else{
						// A non-empty query is passed unchanged to filterPosterSessions, and the
						// result is copied into a new list for the adapter.
						DatabaseHelper db = new DatabaseHelper(
								ActivityViewPosters.this);
						ArrayList<Sessions> s = new ArrayList<Sessions>(
								db.filterPosterSessions(searchText));
						GridView grid = (GridView) findViewById(R.id.grdPosters);
						grid.setAdapter(null);
						PosterSessionsAdapter adapter = new PosterSessionsAdapter(
								ActivityViewPosters.this,
								R.layout.list_item_poster, s);
						grid.setAdapter(adapter);
						grid.invalidate();
						// The database is closed only after the adapter has been built from the
						// copied list.
						db.close();
						
						btnClearSearch.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return false;
			}
		});
		
		HandlePosterItems();
	}
	
	
	
	/**
	 * Loads every poster session, binds it to the grid through a new adapter and closes the
	 * database; any exception is only printed, so a failed load leaves the grid with whatever
	 * adapter it already had.
	 */
	public void HandlePosterItems() {
		DatabaseHelper Database;
		try {
			Database = new DatabaseHelper(this);
			ArrayList<Sessions> s = new ArrayList<Sessions>(Database.getPosterSessions());
			GridView grid = (GridView) findViewById(R.id.grdPosters);
			PosterSessionsAdapter adapter = new PosterSessionsAdapter(this, R.layout.list_item_poster, s);
			grid.setAdapter(adapter);
			grid.invalidate();
			
			Database.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the page layout are consumed; touches on other views return false.
		if(v == lytPosterSessionsPage) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
			
			editSearch.clearFocus(); 	
			return true;
		}
		return false;
	}



	@Override
	public void onClick(View v) {
		// Each tap on the field empties it, but the grid keeps its current contents until a search
		// is submitted or the clear button is used.
		if(v == editSearch){
			editSearch.setText("");
		}
		if(v == btnClearSearch){
			// Resets to the full list, empties the field and hides the button again.
			GridView grid = (GridView) findViewById(R.id.grdPosters);
			grid.setAdapter(null);
			HandlePosterItems();
			editSearch.setText("");
			btnClearSearch.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Expects the clicked view's tag to be a Sessions object; a tag of another type fails the
	 * cast, and a null tag fails at getVenue_id. The "from" extra is fixed to "poster".
	 */
	public void Session_OnClick(View v){
		Sessions clickedSession = (Sessions)v.getTag();
		Log.d("EDTA", "Poster Session clicked");
		
		venue_id = clickedSession.getVenue_id();

		Intent intent = new Intent(getApplicationContext(),ActivitySession.class);
		intent.putExtra("session_id",clickedSession.getSession_id());
		intent.putExtra("room_id", venue_id);
		intent.putExtra("name", clickedSession.getName());
		intent.putExtra("category_id", clickedSession.getCategory_id());
		intent.putExtra("start_time", clickedSession.getStart_time());
		intent.putExtra("end_time", clickedSession.getEnd_time());
		intent.putExtra("type", clickedSession.getType()); 
		intent.putExtra("link", clickedSession.getLink());
		intent.putExtra("from", "poster");

		startActivity(intent);
		
	}
	
}
