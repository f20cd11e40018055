/*
 * Displays the nephrology sponsor site in a WebView with JavaScript enabled, and a back bar that
 * returns to ActivityShireNephrology.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityShireNephrologySite extends Activity{
    private LinearLayout lytBack;
    private WebView wvShireNephrology;
    /**
     * Address given to both loadUrl and Utilities.startWebView below.
     */
    private String shireUrl="http://sponsor-portal.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shire_nephrology_site);

        lytBack = (LinearLayout) findViewById(R.id.lytBack);
        wvShireNephrology = (WebView) findViewById(R.id.wvShireNephrology);
        // JavaScript is enabled here before the page load is requested.
        wvShireNephrology.getSettings().setJavaScriptEnabled(true);
        wvShireNephrology.loadUrl(shireUrl);
        Utilities.startWebView(this,shireUrl,wvShireNephrology);

        lytBack.setOnTouchListener(new View.OnTouchListener() {
            //If the back button is pressed, change its background to the pressed gradient
            //and if it's released go back to the previous screen.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // This pressed gradient differs from the knowledge exchange site's back bar,
                    // and the release branch below does not reset it.
                    lytBack.setBackgroundResource(R.drawable.gradient_button_pressed_left);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("CongressApp", "Going to SponsoredServices Activity.");

                    // ActivityShireNephrology keeps its static messageNo, so returning there after
                    // accepting the notice lets its link open the site without asking again.
                    Intent i = new Intent(getApplicationContext(), ActivityShireNephrology.class);

                    startActivity(i);

                    return true;
                }

                return false;
            }
        });
    }
}
