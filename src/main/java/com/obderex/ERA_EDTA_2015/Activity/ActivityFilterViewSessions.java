/*
 * Shows sessions from DatabaseHelper.getFilteredSessions in a grid, lets the user narrow them by
 * text search and opens a tapped session. onCreate builds the header with back and home buttons
 * and routes page touches and search-box and clear-button clicks to this activity's onTouch and
 * onClick. It adds a search-key listener, then fills the grid through HandleSessionItems. A
 * non-empty search puts results from filterScientificSessions in the grid and shows the clear
 * button. The clear button or an empty search reloads the filtered list and hides it.
 * Session_OnClick reads the Sessions object in a tapped view's tag and passes its fields to
 * ActivitySession.
 */
package com.obderex.ERA_EDTA_2015.Activity;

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

import com.obderex.ERA_EDTA_2015.Adapter.ScientificSessionsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

/**
 * <p/>
 * This activity fragment shows the filter results view for sessions.
 */
public class ActivityFilterViewSessions extends ActivityFilter implements View.OnTouchListener, View.OnClickListener {

    private RelativeLayout lytHeader;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    private TextView txtHeaderTitle;
    /**
     * Set from the last tapped session and sent as the "room_id" extra.
     */
    int venue_id;
    private Button btnClearSearch;
    private InputMethodManager imm;
    private LinearLayout lytViewSessionsPage;
    private EditText editSearch;
    /**
     * Holds the text sent with the search key. Comparing it with "" decides between running a
     * search and reloading the filtered list.
     */
    private String searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_view_sessions);

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader); //Create the header view and add it to the relative layout

        // This screen inflates R.layout.header, not header_filter. Its buttons switch drawables
        // for press feedback instead of turning white.
        inflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Filter results");

        /**
         * Back button touch event returning to the filter screen.
         */
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed drawable is shown on ACTION_DOWN and the normal one is put back
                    // on ACTION_UP. Returning true on down is what delivers that ACTION_UP here.
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityFilter.class);
                    startActivity(intent);
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);

                    handled = true;
                }
                return handled;
            }
        });

		/*	Home button touch event returning to the home screen*/

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent home = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(home);
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);

                    handled = true;
                }
                return handled;
            }
        });

        // Kept in a field because the search listener runs later and needs it to hide the
        // keyboard.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        /*Find each UI elements for use in this activity*/

        lytViewSessionsPage = (LinearLayout) findViewById(R.id.lytViewSessionsPage);
        editSearch = (EditText) findViewById(R.id.editSearch);
        btnClearSearch = (Button) findViewById(R.id.btnClearSearch);

        /* Add on click event listeners*/

        lytViewSessionsPage.setOnTouchListener(this);
        editSearch.setOnClickListener(this);
        btnClearSearch.setOnClickListener(this);

        /*Add an on editor event listener to search for Session depending on text inputted into the EditText box*/

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's search action is handled. Any other action returns false, so
                // the system's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = v.getText().toString();

                    // Focus is cleared and the keyboard hidden before either branch runs, so both
                    // outcomes leave the keyboard closed.
                    editSearch.clearFocus();

                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    // An empty query reloads the filter results and hides the clear button.
                    if (!searchText.equals("")) {
                        // A new helper is opened for each search and closed once the adapter is
                        // set.
                        DatabaseHelper db = new DatabaseHelper(ActivityFilterViewSessions.this);

                        ArrayList<Sessions> sessions = new ArrayList<Sessions>(
                                db.filterScientificSessions(searchText));

                        GridView grid = (GridView) findViewById(R.id.grdSessions);

                        grid.setAdapter(null);

                        ScientificSessionsAdapter adapter = new ScientificSessionsAdapter(ActivityFilterViewSessions.this,
                                R.layout.list_item_session, sessions);

                        grid.setAdapter(adapter);
                        grid.invalidate();

                        db.close();

                        // A visible clear button means the grid holds search results rather than
                        // the filtered list.
                        btnClearSearch.setVisibility(View.VISIBLE);

                    } else {
                        GridView grid = (GridView) findViewById(R.id.grdSessions);
                        grid.setAdapter(null);
                        HandleSessionItems();
                        btnClearSearch.setVisibility(View.GONE);
                    }

                    handled = true;
                }
                return handled;
            }
        });
        // Initially the grid shows whatever getFilteredSessions returns. A text search replaces
        // this until the clear button is pressed or an empty search is sent.
        HandleSessionItems();
    }

    public void HandleSessionItems() {
        try {
            DatabaseHelper Database = new DatabaseHelper(this);
            // Each call runs a fresh query and builds a new adapter. Calling it after
            // setAdapter(null) therefore fully replaces whatever the grid showed.
            final ArrayList<Sessions> sessions = new ArrayList<Sessions>(Database.getFilteredSessions());
            GridView grid = (GridView) findViewById(R.id.grdSessions);
            ScientificSessionsAdapter adapter = new ScientificSessionsAdapter(this,
                    R.layout.list_item_session, sessions);
            grid.setAdapter(adapter);
            grid.invalidate();
            Database.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tapped view's tag must hold a Sessions object. Any other tag makes the cast throw
     * ClassCastException, and a null tag fails with NullPointerException at getVenue_id.
     */
    public void Session_OnClick(View v) {
        Sessions session = (Sessions) v.getTag();

        Log.d("EDTA", "Session clicked");

        venue_id = session.getVenue_id();

        Intent sessionIntent = new Intent(getApplicationContext(),
                ActivitySession.class);

        sessionIntent.putExtra("session_id", session.getSession_id());
        // The venue id travels under the key "room_id".
        sessionIntent.putExtra("room_id", venue_id);
        sessionIntent.putExtra("name", session.getName());
        sessionIntent.putExtra("category_id", session.getCategory_id());
        sessionIntent.putExtra("start_time", session.getStart_time());
        sessionIntent.putExtra("end_time", session.getEnd_time());
        sessionIntent.putExtra("type", session.getType());
        sessionIntent.putExtra("link", session.getLink());
        // Marks this screen as the origin, with the value "filter_session".
        sessionIntent.putExtra("from", "filter_session");

        startActivity(sessionIntent);
    }

    /**
     * Hides the keyboard and clears the search focus when the page is touched.
     */
    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = false;


        // Only touches on the page layout itself are consumed. Touches reported for any other view
        // return false.
        if (v == lytViewSessionsPage) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

            editSearch.clearFocus();
            handled = true;
        }

        return handled;
    }



	/*
     * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

    public void onClick(View v) {
        // Tapping the search box wipes its text but does not restore the full result list. The
        // clear button, or sending the empty search, does that.
        if (v == editSearch) {
            editSearch.setText("");
        }

        // Reloading through HandleSessionItems brings back the filtered list that was shown before
        // the search.
        if (v == btnClearSearch) {
            GridView grid;

            grid = (GridView) findViewById(R.id.grdSessions);

            grid.setAdapter(null);

            HandleSessionItems(); // Refresh or add the session items.

            editSearch.setText("");

            btnClearSearch.setVisibility(View.GONE);
        }

    }

}
