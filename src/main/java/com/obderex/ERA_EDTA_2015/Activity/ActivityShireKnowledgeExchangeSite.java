/*
 * Displays the knowledge exchange site in a WebView inside this screen, with a back bar that
 * returns to ActivityShireKnowledgeExchange.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityShireKnowledgeExchangeSite extends Activity{
    private LinearLayout lytBack;
    /**
     * Fixed address passed both to loadUrl and to Utilities.startWebView below.
     */
    private String DKEUrl="http://exchange.example";
    private WebView wvDKE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shire_knowledge_exchange_site);

        lytBack = (LinearLayout) findViewById(R.id.lytBack);
        wvDKE = (WebView) findViewById(R.id.wvDKE);
        // The page load is requested before JavaScript is switched on in the settings, and
        // Utilities.startWebView then receives the same URL and view.
        wvDKE.loadUrl(DKEUrl);
        wvDKE.getSettings().setJavaScriptEnabled(true);
        Utilities.startWebView(this,DKEUrl,wvDKE);

        lytBack.setOnTouchListener(new View.OnTouchListener() {
            //If the back button is pressed, change its background to the pressed gradient
            //and if it's released reset its background and go back to the previous screen.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("CongressApp", "Going to SponsoredServices Activity.");

                    // Starts a new ActivityShireKnowledgeExchange; because its messageNo is
                    // static, a notice accepted earlier in the process is not shown again there.
                    Intent i = new Intent(getApplicationContext(), ActivityShireKnowledgeExchange.class);
                    // The bar is set back to white on release, before the next screen starts.
                    lytBack.setBackgroundColor(Color.WHITE);

                    startActivity(i);

                    return true;
                }

                return false;
            }
        });
    }
}
