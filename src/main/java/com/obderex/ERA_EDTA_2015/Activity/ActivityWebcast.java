/*
 * Plays the bundled raw resource webcast_demo in a WebView with JavaScript enabled. It offers a
 * back button to ActivityEmaterialsLibrary and a home button to ActivityHome. The WebView is
 * hidden and paused in onPause, shown and resumed in onResume, and destroyed in onDestroy. All
 * three callbacks use the view that onCreate stores in wvWebcast.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityWebcast extends Activity {

	LinearLayout lytBack;
	RelativeLayout btnHome;
	TextView txtTitle;
	
	String webcast_code = "0";

	WebView wvWebcast;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcast1);
        
        // Only the literal text "null", not a null reference, is mapped back to "0".
        if (webcast_code.equals("null")) {
        	webcast_code="0";
        }
    
        lytBack = (LinearLayout) findViewById(R.id.lytBack);
        btnHome = (RelativeLayout) findViewById(R.id.btnHome);
 
        // The WebView comes from the view with id wvHostCity in the webcast1 layout.
        wvWebcast = (WebView) findViewById(R.id.wvHostCity);
        
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Webcast");
        
        //enable JavaScript
  	    wvWebcast.getSettings().setJavaScriptEnabled(true);
  	    
  	    //play video from a local file in the res/raw directory
  	    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.webcast_demo);
  	    String webcastURL = uri.toString();
  	    wvWebcast.loadUrl(webcastURL);
  	 
  	    Utilities.startWebView(ActivityWebcast.this, webcastURL, wvWebcast);

    
   	    // Drawing
    	lytBack.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// ACTION_DOWN shows the pressed left drawable and is consumed, so the release is
            	// delivered here. ACTION_UP sets a plain white background instead of the normal
            	// drawable, logs, and starts ActivityEmaterialsLibrary.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Log.d("EDTA", "Going to Home Activity.");
            		lytBack.setBackgroundColor(Color.WHITE);
            		
                  	Intent library = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class);
                	startActivity(library);
            		
                    handled = true;
            	}
              	return handled;
            }
    	});
    	
    	btnHome.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// Uses the same handling with the right-hand pressed drawable, but the release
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
    
    @Override
    public void onPause(){
 	   // The WebView is hidden and paused on every pause, and shown and resumed again in onResume.
 	   wvWebcast.setVisibility(View.GONE);
 	   wvWebcast.onPause();

     super.onPause();
     return;
     
    }

    @Override
    public void onResume(){
     super.onResume();
     wvWebcast.setVisibility(View.VISIBLE);
     wvWebcast.onResume();
    }

    @Override
    public void onDestroy(){
     // The WebView is released here. onPause and onResume use it only between onCreate and this
     // point.
     wvWebcast.destroy();
     super.onDestroy();
    }
    
    
}
