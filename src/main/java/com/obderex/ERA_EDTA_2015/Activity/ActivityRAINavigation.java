/*
 * Shows a zoomable floor map with two buttons that swap between the ground-floor and first-floor
 * images, plus a back control that opens the home screen. Each floor button acts on ACTION_DOWN.
 * It resets the zoom of the map it reveals, restyles both buttons so the chosen one has a white
 * background and black text while the other gets the #0096a0 background, white text and bold, and
 * then hides the other map. Only one map is visible after any floor press.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obderex.ERA_EDTA_2015.Helper.TouchImageView;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityRAINavigation extends Activity {

    LinearLayout    lytBack;
    Button          groundFloor;
    Button          firstFloor;
    /**
     * Each floor has its own TouchImageView, and the two are toggled between GONE and VISIBLE
     * rather than sharing one view.
     */
    TouchImageView  mapGroundFloor;
    TouchImageView  map1stFloor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rai_navigation_map);

        lytBack         = (LinearLayout) findViewById(R.id.lytBack);
        groundFloor     = (Button) findViewById(R.id.btnGroundFloor);
        firstFloor      = (Button) findViewById(R.id.btnFirstFloor);
        mapGroundFloor  = (TouchImageView) findViewById(R.id.GroundFloorWiFiMap);
        map1stFloor     = (TouchImageView) findViewById(R.id.wifiCoverageMap1stFloor);

        groundFloor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The swap happens on press rather than release. ACTION_UP is still consumed but
                // does nothing, and any other action is reported as not consumed.
                boolean consumed = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Resetting before the map is shown makes it reappear at its default scale
                    // instead of the zoom it was left at.
                    mapGroundFloor.resetZoom();
                    firstFloor.setBackgroundColor(Color.parseColor("#0096a0"));
                    firstFloor.setTextColor(Color.WHITE);

                    groundFloor.setTextColor(Color.BLACK);
                    // Only the unselected button's typeface is set here, and the selected button's
                    // typeface is not changed by this handler.
                    firstFloor.setTypeface(Typeface.DEFAULT_BOLD);
                    groundFloor.setBackgroundColor(Color.WHITE);

                    map1stFloor.setVisibility(View.GONE);
                    mapGroundFloor.setVisibility(View.VISIBLE);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                } else {
                    consumed = false;
                }

                return consumed;
            }
        });

        firstFloor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    map1stFloor.resetZoom();
                    firstFloor.setBackgroundColor(Color.WHITE);
                    groundFloor.setBackgroundColor(Color.parseColor("#0096a0"));

                    firstFloor.setTextColor(Color.BLACK);
                    groundFloor.setTextColor(Color.WHITE);

                    groundFloor.setTypeface(Typeface.DEFAULT_BOLD);
                    // This mirrors the ground-floor handler with the roles swapped: the ground map
                    // is hidden and the first-floor map is shown.
                    mapGroundFloor.setVisibility(View.GONE);
                    map1stFloor.setVisibility(View.VISIBLE);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                } else {
                    consumed = false;
                }
                return consumed;
            }
        });

        lytBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent mEvent) {
                boolean consumed = true;

                if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);

                } else if (mEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On release the back control clears its pressed background, opens the home
                    // screen and finishes this activity, so this screen is removed from the back
                    // stack.
                    Log.d("EDTA", "Going to Home Activity.");
                    lytBack.setBackgroundColor(Color.TRANSPARENT);
                    Intent home = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(home);
                    finish();
                } else {
                    consumed = false;
                }

                return consumed;
            }
        });

        // Only the ground-floor map is made visible here. The first-floor map's initial visibility
        // and the buttons' initial colours are left as the layout defines them until a floor
        // button is pressed.
        mapGroundFloor.setVisibility(View.VISIBLE);

    }
}
