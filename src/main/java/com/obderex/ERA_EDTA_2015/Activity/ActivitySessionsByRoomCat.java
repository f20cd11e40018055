/*
 * Shows the conference programme as a column of buttons, one per room or one per category,
 * depending on the mode string "room" or "cat" read from AppPreferences. onCreate inflates the
 * shared header, wires its back button to ActivityScientificSessionsMenu and its home button to
 * ActivityHome, then calls GetAllRooms or GetAllCategories. Those methods read rows from
 * DatabaseHelper and add one button per row to lytRooms, using each row's id as the button's view
 * id. onClick turns that id back into a string, writes it and the mode to AppPreferences and
 * starts ActivityViewSessions. The static coming_from and the_id carry the mode and selection
 * between these steps.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivitySessionsByRoomCat extends Activity implements View.OnClickListener{
    private static RelativeLayout lytHeader;
    private static TextView txtHeaderTitle;
    private static LinearLayout btnLeft, btnRight;
    private static ImageButton imgLeft, imgRight;

    private static String coming_from; //to determine whether it is by room or by category
    /**
     * Last chosen room or category id, as the decimal string of the tapped button's view id;
     * onCreate loads it from preferences and onClick overwrites it.
     */
    private static String the_id;

    /**
     * Holds the generated buttons for both modes, not only rooms.
     */
    private static LinearLayout lytRooms;
    AppPreferences _appPrefs;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sessions_by_day_cat);

        context = getApplicationContext();

        _appPrefs = new AppPreferences(context);

        lytRooms = (LinearLayout) findViewById(R.id.lytRooms);

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // The header layout is attached to lytHeader here, so the btnLeft, imgLeft, btnRight,
        // imgRight and txtHeaderTitle lookups below only find their views after this call.
        inflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        imgLeft = (ImageButton) findViewById(R.id.imgLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        imgRight = (ImageButton) findViewById(R.id.imgRight);
        txtHeaderTitle=(TextView) findViewById(R.id.txtHeaderTitle);

        // Mode and id are read once per creation, and the mode decides which list is built below.
        coming_from = _appPrefs.getComingFrom();
        the_id = _appPrefs.getTheId();

        // ACTION_DOWN only swaps in the pressed back image; ACTION_UP opens the scientific
        // sessions menu and restores the normal image. Any other action, such as a move, returns
        // false and changes nothing.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    Intent myIntent = new Intent(getApplicationContext(), ActivityScientificSessionsMenu.class);
                    startActivity(myIntent);
                    imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }
                return false;
            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(myIntent);
                    imgRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }
                return false;
            }
        });

        // These are two separate checks, so a mode other than "room" or "cat" builds no buttons
        // and leaves the header title as laid out.
        if(coming_from.equals("room")) {
            txtHeaderTitle.setText("Programme by room");
            GetAllRooms();
        }
        if(coming_from.equals("cat")) {
            txtHeaderTitle.setText("Programme by category");
            GetAllCategories();
        }
    }

    public void GetAllRooms(){
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<Venues> rooms = db.getAllVenues();

        for(Venues room : rooms) {
            Button btnRoom;
            // These params, with a 10 px right and 5 px bottom margin, are the ones passed to
            // addView below, so each button keeps them inside lytRooms.
            LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lpView.setMargins(0, 0, 10, 5);
            btnRoom = new Button(this);
            btnRoom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            btnRoom.setText(room.getName());
            btnRoom.setTextColor(Color.WHITE);                  //color of Button's text
            // setHeight takes pixels, so 80 is not scaled for screen density.
            btnRoom.setHeight(80);                              //Height of Button
            btnRoom.setTextSize(15);
            btnRoom.setBackgroundColor(Color.parseColor("#0080c7"));
            // The venue id becomes the view id, which is how onClick learns which room was tapped;
            // a venue with id 12 leads onClick to store "12".
            btnRoom.setId(room.getVenue_id());

            lytRooms.addView(btnRoom, lpView);

            btnRoom.setOnClickListener(this);
            // Runs once per room and keeps the mode "room" for onClick; with an empty room list no
            // buttons exist, so onClick cannot run.
            coming_from = "room";
        }
    }

    public void GetAllCategories(){
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<Categories> cats = db.getAllCategories();

        for(Categories cat : cats) {
            Button btnCat;
            LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lpView.setMargins(0, 0, 10, 5);
            btnCat = new Button(this);
            btnCat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            btnCat.setText(cat.getName());
            btnCat.setTextColor(Color.WHITE);                  //color of Button's text
            btnCat.setHeight(80);                              //Height of Button
            btnCat.setTextSize(15);
            btnCat.setBackgroundColor(Color.parseColor("#0080c7"));
            // Same id scheme as rooms: the category id is the view id that onClick reads back.
            btnCat.setId(cat.getCategory_id());

            lytRooms.addView(btnCat, lpView);

            btnCat.setOnClickListener(this);
            // Keeps the mode "cat" for onClick, matching the list that was built.
            coming_from = "cat";
        }
    }

    @Override
    public void onClick(View v) {
        // Sets the tapped button's background to the same blue it was created with.
        v.setBackgroundColor(Color.parseColor("#0080c7"));
        String id = Integer.toString(v.getId());

        the_id = id;
        // The id and mode are written to AppPreferences before ActivityViewSessions is started.
        _appPrefs.setTheId(the_id);
        _appPrefs.setComingFrom(coming_from);
        Intent i  = new Intent(getApplicationContext(), ActivityViewSessions.class);
        startActivity(i);
    }
}
