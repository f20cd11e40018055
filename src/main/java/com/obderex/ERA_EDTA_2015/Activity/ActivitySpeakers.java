/*
 * Lists all speakers in a grid and lets the user narrow it with the keyboard's search action.
 * onCreate wires up the header, the search box and the page listeners, then fills the grid through
 * HandleSpeakerItems. A search swaps in an adapter over the filterSpeakers results; an empty
 * search or the clear button reloads the full list and hides the clear button. The activity serves
 * as its own touch and click listener and tells views apart by identity. Tapping a speaker opens
 * ActivitySpeakerInformation with that speaker's id.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.obderex.ERA_EDTA_2015.Adapter.SpeakersAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivitySpeakers extends Activity implements View.OnTouchListener, View.OnClickListener {
    private LinearLayout lytSpeakersPage;
    private EditText editSearch;
    private Button btnClearSearch;
    private RelativeLayout lytHeader;
    private TextView txtHeaderTitle;
    private LinearLayout btnLeft, btnRight;

    /**
     * Fetched in onCreate before any listener can fire, and used by the search action to hide the
     * keyboard.
     */
    private InputMethodManager imm;

    /**
     * Holds the most recently submitted query; it is only read inside the search listener.
     */
    private String searchText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speakers);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        lytSpeakersPage = (LinearLayout) findViewById(R.id.lytSpeakersPage);
        editSearch = (EditText) findViewById(R.id.editSearch);
        btnClearSearch = (Button) findViewById(R.id.btnClearSearch);

        // The page background gets a touch listener so that tapping outside the search box
        // dismisses the keyboard.
        lytSpeakersPage.setOnTouchListener(this);
        editSearch.setOnClickListener(this);
        btnClearSearch.setOnClickListener(this);

        /* start init header*/
        LayoutInflater inflater = (LayoutInflater)getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);

        txtHeaderTitle.setText("Speakers");

        /**
         * Listen to the button touches
         * */
        btnLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming ACTION_DOWN is needed to receive the ACTION_UP that navigates.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Intent back to home screen
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    // On this screen the back button goes to ActivityHome, the same target as the
                    // home button.
                    startActivity(intent);

                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }

                return false;

            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Intent to home screen
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);

                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }

                return false;

            }
        });
        /* end init header*/

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search key is handled; other editor actions return false and
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = v.getText().toString();
                    // Focus is dropped and the keyboard hidden before the grid is rebuilt,
                    // whatever the query.
                    editSearch.clearFocus();
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    // An empty query reloads all speakers and hides the clear button. Whitespace
                    // counts as a query because the text is not trimmed.
                    if(!searchText.equals("")){
                        DatabaseHelper db = new DatabaseHelper(ActivitySpeakers.this);
                        ArrayList<Speakers> speakers = new ArrayList<Speakers>(db.filterSpeakers(searchText));
                        GridView grid = (GridView)findViewById(R.id.grdSpeakers);
                        // The filtered list replaces the full one entirely; a query with no
                        // matches leaves an empty grid, while the clear button stays visible so
                        // the full list can be restored.
                        grid.setAdapter(null);
                        SpeakersAdapter adapter = new SpeakersAdapter(ActivitySpeakers.this, R.layout.list_item_speaker, speakers);
                        grid.setAdapter(adapter);
                        grid.invalidate();
                        db.close();
                        btnClearSearch.setVisibility(View.VISIBLE);
                    }else{
                        GridView grid = (GridView)findViewById(R.id.grdSpeakers);
                        grid.setAdapter(null);
                        HandleSpeakerItems();
                        btnClearSearch.setVisibility(View.GONE);
                    }
                    handled = true;

       }
                return handled;
            }
        });
        HandleSpeakerItems();
    }

    /**
     * Loads every speaker into a fresh adapter. It is called from onCreate, from an empty search
     * and from the clear button. Failures are printed and swallowed, leaving the grid empty or
     * unchanged.
     */
    public void HandleSpeakerItems() {
        try{
            DatabaseHelper Database = new DatabaseHelper(this);
            ArrayList<Speakers> speakers = new ArrayList<Speakers>(Database.getAllSpeakers());

            GridView grid = (GridView)findViewById(R.id.grdSpeakers);
            SpeakersAdapter adapter = new SpeakersAdapter(this, R.layout.list_item_speaker, speakers);
            grid.setAdapter(adapter);

            grid.invalidate();

            Database.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The tapped view's tag must hold a Speakers object; a missing or wrong tag is printed and
     * ignored, so nothing opens.
     */
    public void Speaker_OnClick(View v){
        try{
            Speakers speaker = (Speakers)v.getTag();

            Intent speakerIntent = new Intent(getApplicationContext(), ActivitySpeakerInformation.class);
            // ActivitySpeakerInformation reads both of these extras in onCreate; "speaker_id"
            // selects the speaker and their talks.
            speakerIntent.putExtra("speaker_id", speaker.getSpeaker_id());

            speakerIntent.putExtra("from", "speakers");

            startActivity(speakerIntent);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if(v == lytSpeakersPage){
            // Looks up the same input service as the imm field, into a local variable of the same
            // name.
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            editSearch.clearFocus();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Every tap on the search box wipes its text, but the grid and the clear button keep their
        // current state until a search or a clear is run.
        if(v == editSearch){
            editSearch.setText("");
        }

        if(v == btnClearSearch){
            // Resetting restores the full list, empties the box and hides the clear button,
            // matching the empty-query branch of the search listener.
            GridView grid = (GridView)findViewById(R.id.grdSpeakers);
            grid.setAdapter(null);
            HandleSpeakerItems();
            editSearch.setText("");
            btnClearSearch.setVisibility(View.GONE);
        }
    }
}
