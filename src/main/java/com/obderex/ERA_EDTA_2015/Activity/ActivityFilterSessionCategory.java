/*
 * Lets the user tick session categories and saves the choice as one preference string. onCreate
 * builds the header, wires the back and accept buttons, then calls HandleCategoryItems.
 * HandleCategoryItems loads every category from DatabaseHelper, ticks those named in
 * AppPreferences.getFilterCategory and binds the list to the grid. The grid adapter and the accept
 * handler share the cats list, so the accept handler reads the selection back from each
 * FilterItem's applied flag. The saved value holds the category texts, each followed by one space.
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

import com.obderex.ERA_EDTA_2015.Adapter.FilterSessionCategoryAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p/>
 * This activity fragment shows the list of categories that the user will be able to select for filtering session results.
 */
public class ActivityFilterSessionCategory extends ActivityFilter {

    private RelativeLayout lytHeader;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    private TextView txtHeaderTitle;
    RelativeLayout lytAccept;
    /**
     * Filled by HandleCategoryItems and read by the accept handler; it stays null if loading
     * throws before the assignment.
     */
    ArrayList<FilterItem> cats;
    LinearLayout lytBack;
    String filterSearch = "";
    String sessionCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_session_category);

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader); //Create the header view and add it to the relative layout

        inflater.inflate(R.layout.header_filter, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Session category");

        /**
         * Button click event for returning to the filter screen without applying the selection.
         */
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Returning true for ACTION_DOWN makes Android send the rest of the gesture,
                // including ACTION_UP, to this listener; returning false would drop the release
                // and the button would never act.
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

        /**Button click event for accepting the selected categories and returning to the filter screen. 	*/
        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //if selected categories are different to the preference object, and then update
                    filterSearch = "";
                    // When cats is null or empty, filterSearch stays "", so an earlier saved
                    // selection is replaced by nothing.
                    if (cats != null && cats.size() > 0) {
                        for (FilterItem category : cats) {
                            // Each applied item adds its text and one space, so items "A" and "B"
                            // give "A B ", trailing space included.
                            if (category.isFilterIsApplied())
                                filterSearch += category.getFilterText() + " ";

                        }
                    }

                    // The write and the clearing call run only when the new string differs from
                    // the stored one, so accepting an unchanged selection leaves the rest of the
                    // filter alone.
                    if (!filterSearch.equals(AppPreferences.getFilterCategory())) {
                        AppPreferences.setFilterCategory(filterSearch);
                        AppPreferences.clearFilterIfCategoriesChanged();
                    }
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityFilter.class);
                    startActivity(intent);

                    btnRight.setBackgroundColor(Color.WHITE);

                    handled = true;
                }
                return handled;
            }
        });

        HandleCategoryItems();

    }

    public void HandleCategoryItems() {
        try {
            DatabaseHelper Database = new DatabaseHelper(this);
            cats = new ArrayList<FilterItem>(Database.getFilterCategories());

            if (!AppPreferences.getFilterCategory().equals("")) {
                // Splitting on single whitespace turns "A B " into ["A", "B"], because
                // String.split drops trailing empty strings.
                ArrayList<String> filteredCats = new ArrayList<String>(Arrays.asList(AppPreferences.getFilterCategory().split("\\s")));

                // Each saved text is compared with every category by exact equals. A text matching
                // several items ticks them all, and a text that matches nothing is ignored.
                for (String catObject : filteredCats) {
                    for (Object currentCat : cats) {
                        if (((FilterItem) currentCat).getFilterText().equals(catObject)) {
                            ((FilterItem) currentCat).setFilterIsApplied(true);
                        }
                    }
                }
            }

            GridView grid = (GridView) findViewById(R.id.grdCats);

            FilterSessionCategoryAdapter adapter = new FilterSessionCategoryAdapter(this,
                    R.layout.list_item_filter_category, cats);

            grid.setAdapter(adapter);
            grid.invalidate();
            Database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
