/*
 * Shows one exhibitor's name, description, website and logo, taken from the extras of the intent
 * that started it, under a shared header. The header's back button sends a synthetic back key and
 * its home button opens ActivityHome. Because it extends ActivityExhibitors, super.onCreate first
 * builds the list screen and loads its grid. setContentView here then swaps in the detail layout,
 * so every findViewById below resolves against that new layout. The booth button passes the same
 * five extras on to ActivityTheMap, so the keys written by Exhibitor_OnClick, read in onCreate and
 * forwarded in onClick must stay in step.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ActivityExhibitor extends ActivityExhibitors implements View.OnClickListener
{
    /**
     * These belong to this instance, and onCreate fills them from its own intent. onClick
     * forwards this instance's values.
     */
    private int exhibitor_id;
    private String exhibitor_name;
    private String exhibitor_logo;
    private String exhibitor_desc;
    private String exhibitor_website;

    private TextView txtExhibitorName, txtExhibitorDesc,txtWebsite,txtHeaderTitle;
    private ImageButton imgExhibitorLogo;
    private RelativeLayout lytHeader;
    private LinearLayout btnLeft, btnRight;

    Button btnBooth;
    LinearLayout lytBooths;
    ArrayList<String> exhBooths;
    String[] exhibitorBooths;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_information);

        final Intent intent = getIntent();
        // getExtras() returns null for an intent with no extras, so this screen must be started
        // with them. A missing key gives 0 for the id and null for the strings, and the text views
        // show null as empty.
        exhibitor_id = intent.getExtras().getInt("exhibitor_id");
        exhibitor_name = intent.getExtras().getString("exhibitor_name");
        exhibitor_logo = intent.getExtras().getString("exhibitor_logo");
        exhibitor_desc = intent.getExtras().getString("exhibitor_desc");
        exhibitor_website = intent.getExtras().getString("exhibitor_website");

        imgExhibitorLogo = (ImageButton) findViewById(R.id.imgExhibitorLogo);
        btnBooth = (Button) findViewById(R.id.btnBooth);
        txtExhibitorName = (TextView) findViewById(R.id.txtExhibitorName);
        txtExhibitorDesc = (TextView) findViewById(R.id.txtExhibitorDesc);
        txtWebsite = (TextView) findViewById(R.id.txtWebsite);
        lytBooths = (LinearLayout) findViewById(R.id.lytBooths);
        btnBooth.setOnClickListener(this);

        // The header layout is inflated into lytHeader with attachToRoot true, so btnLeft,
        // btnRight and txtHeaderTitle exist only after this call and must be looked up afterwards.
        LayoutInflater minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        minflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);

        txtHeaderTitle.setText("Exhibitor information");

        btnLeft.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true on ACTION_DOWN is what makes Android deliver the matching
                // ACTION_UP to this listener; the pressed drawable shows between the two.
                if (event.getAction()== MotionEvent.ACTION_DOWN)
                {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }
                else if (event.getAction()== MotionEvent.ACTION_UP)
                {
                    // The back press goes through key events, so the activity's own back handling
                    // runs; by default that closes this screen and returns to the one below.
                    dispatchBackKey();
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }
                return false;
            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction()== MotionEvent.ACTION_DOWN)
                {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                }
                else if (event.getAction()== MotionEvent.ACTION_UP)
                {
                    // The home button starts a new ActivityHome with no intent flags, leaving this
                    // screen beneath it in the stack.
                    final Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }
                return false;
            }
        });

        final String imageUrl = exhibitor_logo;
        // The logo loads from the URL, with the placeholder resource given as the fallback
        // drawable.
        UrlImageViewHelper.setUrlDrawable(imgExhibitorLogo, imageUrl, R.drawable.exhibitors_placeholder);

        txtExhibitorName.setText(exhibitor_name);
        txtExhibitorDesc.setText(exhibitor_desc);
        txtWebsite.setText(exhibitor_website);
    }

    public void onClick(View v)
    {
        if (v == btnBooth) {
            // The map screen receives exactly the five values this screen was opened with, under
            // the same keys.
            final Intent intent = new Intent(getApplicationContext(), ActivityTheMap.class);

            intent.putExtra("exhibitor_id", exhibitor_id);
            intent.putExtra("exhibitor_name", exhibitor_name);
            intent.putExtra("exhibitor_logo", exhibitor_logo);
            intent.putExtra("exhibitor_desc", exhibitor_desc);
            intent.putExtra("exhibitor_website", exhibitor_website);
            startActivity(intent);
        }
    }

    // Simulates a press and release of the hardware back key
    public void dispatchBackKey()
    {
        // Activity acts on the back key at its up event, so both events are needed; the down event
        // alone would not close the screen.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

}
