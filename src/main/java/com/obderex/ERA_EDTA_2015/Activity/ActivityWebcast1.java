/*
 * Opens a remote webcast page in a WebView with JavaScript enabled, building the address from two
 * string parts. Touch listeners on lytBack and btnHome lead to ActivityEmaterialsLibrary and
 * ActivityHome. Unlike ActivityWebcast, this class does no pause, resume or destroy handling for
 * its WebView.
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
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Helper.VideoEnabledWebChromeClient;
import com.obderex.ERA_EDTA_2015.Helper.VideoEnabledWebView;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityWebcast1 extends Activity {

	LinearLayout lytBack;
	RelativeLayout btnHome;
	
	WebView wVWebcast;
	VideoView vWWebcast;
	
	private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcast);
        
        lytBack = (LinearLayout) findViewById(R.id.lytBack);
        btnHome = (RelativeLayout) findViewById(R.id.btnHome);
         
        String first = "http://congress-webcast.example/play/";
        String next = "2014/677200";

        // The address is first joined directly to next, with no separator added, so first must
        // keep its trailing slash and next holds only the path that follows it.
        String webcastURL = first + next;
  	    
  	  wVWebcast = (WebView) findViewById(R.id.wVWebcast);
  	    
  	    //enable JavaScript
  	  wVWebcast.getSettings().setJavaScriptEnabled(true);

  	  // The page is loaded here, and the same address is then passed to Utilities.startWebView
  	  // together with the view.
  	  wVWebcast.loadUrl(webcastURL);
 
  	    Utilities.startWebView(ActivityWebcast1.this, webcastURL, wVWebcast);

    
   	    // Drawing
    	lytBack.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// Only ACTION_DOWN and ACTION_UP are consumed. Down marks the pressed state; up
            	// whitens the background and starts ActivityEmaterialsLibrary.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Log.d("EDTA", "Going to Home Activity.");
            		lytBack.setBackgroundColor(Color.WHITE);
            		
                  	Intent home = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class);
                	startActivity(home);
            		
                    handled = true;
            	}
              	return handled;
            }
    	});
    	
    	btnHome.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// The home button uses the same handling with the right-hand pressed drawable and
            	// starts ActivityHome.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		btnHome.setBackgroundResource(R.drawable.gradient_button_blue_pressed_right);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Log.d("EDTA", "Going to Home Activity.");
                  	Intent home = new Intent(getApplicationContext(), ActivityHome.class);
            		btnHome.setBackgroundColor(Color.WHITE);
                	startActivity(home);
                    handled = true;
            	}
              	return handled;
            }
    	});
    	
  
    	                
    }
}
