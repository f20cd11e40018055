/*
 * Shows a static hospitality area page whose only control is a back bar. Pressing the bar shows
 * the pressed gradient; releasing it sets a white background and starts ActivitySponsoredServices.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityShireHospitalityArea extends Activity{
    private LinearLayout lytBack;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shire_hospitality_area);

        lytBack = (LinearLayout) findViewById(R.id.lytBack);

        lytBack.setOnTouchListener(new View.OnTouchListener() {
            //If the back button is pressed, change its background to the pressed gradient
            //and if it's released reset its background and go back to the sponsored services.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN keeps this view as the receiver of the rest of the
                // gesture, so the ACTION_UP branch below gets called.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("CongressApp", "Going to SponsoredServices Activity.");

                    Intent i = new Intent(getApplicationContext(), ActivitySponsoredServices.class);
                    lytBack.setBackgroundColor(Color.WHITE);

                    startActivity(i);

                    return true;
                }

                // Moves and cancels fall through here and leave the pressed gradient in place.
                return false;
            }
        });


    }
}
