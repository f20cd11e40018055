/*
 * Lets the user tick session numbers and saves them as one comma-separated preference. onCreate
 * builds the header, wires the back and accept buttons and then calls HandleSesNoItems.
 * HandleSesNoItems loads the numbers from DatabaseHelper.getFilterCategoryNos, ticks those listed
 * in AppPreferences.getFilterSessionNo and binds the list to the grid. On release the accept
 * handler reads the applied flags back from the same ses_nos list. It joins their texts with ", "
 * and stores the result without the final separator.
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

import com.obderex.ERA_EDTA_2015.Adapter.FilterSessionNoAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This fragment activity handles the filter functionality for session number
 */
public class ActivityFilterSessionNo extends ActivityFilter {

    private RelativeLayout lytHeader;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    private TextView txtHeaderTitle;
    GridView grdFilterSessionNo;
    RelativeLayout lytAccept;
    /**
     * Shared by the grid adapter and the accept handler. It is null if HandleSesNoItems throws
     * before assigning it, and accept then builds an empty string.
     */
    ArrayList<FilterItem> ses_nos;
    LinearLayout lytBack;
    String filterSearch = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_session_number);

        grdFilterSessionNo = (GridView) findViewById(R.id.grdFilterSessionNo);

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*Create the header view and add it to the relative layout*/

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // The header has to be inflated into lytHeader before the lookups below, because btnLeft,
        // btnRight and txtHeaderTitle belong to that header layout.
        inflater.inflate(R.layout.header_filter, lytHeader, true);

        /*	Find each navigation button for the header*/

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Session number");

		/*	Button click event to return to the filter page screen without saving the selection*/

        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Consuming ACTION_DOWN is what lets the matching ACTION_UP reach this listener.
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

		/*	Button click event to save the selection of the number and return to the filter page screen*/

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    filterSearch = "";
                    if (ses_nos != null && ses_nos.size() > 0) {
                        for (FilterItem ses_no : ses_nos) {
                            if (ses_no.isFilterIsApplied()) {
                                // Each applied item adds its text and ", ", so ticked items "12"
                                // and "15" give "12, 15, ".
                                filterSearch += ses_no.getFilterText() + ", ";


                            }
                        }
                    }

                    // The stored value has its trailing ", " removed, so it is compared with
                    // filterSearch cut the same way: "12, 15" matches "12, 15, ".
                    if (!AppPreferences.getFilterSessionNo().equals(withoutTrailingSeparator(filterSearch))) {
                        // Cutting the last two characters removes the final ", ": "12, 15, "
                        // (length 8) becomes "12, 15", and a single "7, " (length 3) becomes "7".
                        // An empty selection has length 0 and is stored as "".
                        if (filterSearch.length() > 2) {
                            AppPreferences.setFilterSessionNo(filterSearch.substring(0,
                                    filterSearch.length() - 2));
                        } else {
                            AppPreferences.setFilterSessionNo("");
                        }

                        // This only runs when the stored value actually changed, and it runs after
                        // the new value has been written.
                        AppPreferences.clearFilterIfSessionNoChanged();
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

		/*	Method that populates the session number grid with results from the database*/

        HandleSesNoItems();
    }

    public void HandleSesNoItems() {
        try {
            DatabaseHelper Database = new DatabaseHelper(this);
            ses_nos = new ArrayList<FilterItem>(Database.getFilterCategoryNos());

            if (!AppPreferences.getFilterSessionNo().equals("")) {
                ArrayList<String> filteredTimes = new ArrayList<String>(
                        Arrays.asList(AppPreferences.getFilterSessionNo().split("\\s*,\\s*")));

                for (String sesNo : filteredTimes) {
                    for (Object currentSes : ses_nos) {
                        if (((FilterItem) currentSes).getFilterText().equals(sesNo)) {
                            ((FilterItem) currentSes).setFilterIsApplied(true);
                        }
                    }
                }


            }


            GridView grid = (GridView) findViewById(R.id.grdFilterSessionNo);

            FilterSessionNoAdapter adapter = new FilterSessionNoAdapter(this, R.layout.list_item_filter_time, ses_nos);

            grid.setAdapter(adapter);
            grid.invalidate();
            Database.close();
        } catch (Exception ex) {
            // Failures are only printed. The grid may be left without an adapter and ses_nos may
            // stay null.
            ex.printStackTrace();
        }

    }

}
