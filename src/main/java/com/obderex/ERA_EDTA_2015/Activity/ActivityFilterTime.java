/*
 * Lets the user tick times and saves them as one comma-separated preference. onCreate builds the
 * header, wires the back and accept buttons and calls HandleTimesItems. HandleTimesItems loads all
 * times from DatabaseHelper.getFilterAllTimes, ticks those in AppPreferences.getFilterTimes and
 * binds the times list to the grid. On release the accept handler joins the texts of the applied
 * items with ", ". It stores the result only if it differs from the saved value, then returns to
 * ActivityFilter.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.FilterTimesAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p/>
 * This activity fragment shows the list of times that the user will be able to select for filtering session results
 */
public class ActivityFilterTime extends ActivityFilter {

    private RelativeLayout lytHeader;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    private TextView txtHeaderTitle;
    /**
     * The same list object is passed to the adapter and walked by the accept handler. The applied
     * flags set in one are therefore what the other reads.
     */
    ArrayList<FilterItem> times;
    GridView grdTimes;
    String filterSearch = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_time);

        grdTimes = (GridView) findViewById(R.id.grdTimes);

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*Create the header view and add it to the relative layout*/

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header_filter, lytHeader, true);

        /*	Find each navigation button for the header*/

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Time");

		/*	Button click event to return to the filter page screen without saving the selection*/

        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Returning true here keeps the gesture coming to this listener until ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnLeft.setBackgroundColor(Color.WHITE);
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityFilter.class);
                    startActivity(intent);

                    handled = true;
                }
                return handled;
            }
        });

		/*	Button click event to save the selection of the times and return to the filter page screen*/

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    filterSearch = "";
                    if (times != null && times.size() > 0) {
                        for (FilterItem time : times) {
                            if (time.isFilterIsApplied()) {
                                // With "08:00" and "10:30" ticked, filterSearch becomes "08:00,
                                // 10:30, ".
                                filterSearch += time.getFilterText() + ", ";
                            }
                        }
                    }
                    // The stored value has no trailing separator, so it is compared with
                    // filterSearch cut the same way.
                    if (!AppPreferences.getFilterTimes().equals(withoutTrailingSeparator(filterSearch))){
                        // The guard matters when nothing is ticked. filterSearch is then "" and
                        // substring(0, -2) would throw StringIndexOutOfBoundsException, so the
                        // empty string is stored directly.
                        if (filterSearch.length() > 2) {
                            _appPrefs.setFilterTimes(filterSearch.substring(0,
                                    filterSearch.length() - 2));
                        } else {
                            _appPrefs.setFilterTimes("");
                        }

                       // Called only when the joined times differ from the stored value.
                       AppPreferences.clearFilterIfTimesChanged();
                    }
                    btnRight.setBackgroundColor(Color.WHITE);
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityFilter.class);
                    startActivity(intent);

                    handled = true;
                }
                return handled;
            }
        });

		/*	Method to populate the time grid*/

        HandleTimesItems();
    }

    public void HandleTimesItems() {
        try {
            DatabaseHelper Database = new DatabaseHelper(this);
            // Wrapping the query result in a new ArrayList gives this activity its own list to
            // hand to the adapter and to iterate on accept.
            times = new ArrayList<FilterItem>(Database.getFilterAllTimes());

            if (!AppPreferences.getFilterTimes().equals("")) {
                ArrayList<String> filteredTimes = new ArrayList<String>(
                        Arrays.asList(AppPreferences.getFilterTimes().split("\\s*,\\s*")));

                // Every saved time is checked against every loaded item. Any saved time that
                // matches no item is ignored.
                for (String times_object : filteredTimes) {
                    for (Object currentTime : times) {
                        if (((FilterItem) currentTime).getFilterText().equals(times_object)) {
                            ((FilterItem) currentTime).setFilterIsApplied(true);
                        }
                    }
                }


            }


            GridView grid = (GridView) findViewById(R.id.grdTimes);

            FilterTimesAdapter adapter = new FilterTimesAdapter(this, R.layout.list_item_filter_time, times);
            grid.setAdapter(adapter);
            grid.invalidate();
            Database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
