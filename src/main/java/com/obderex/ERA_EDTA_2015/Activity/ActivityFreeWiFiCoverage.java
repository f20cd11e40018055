/*
 * Shows Wi-Fi coverage maps for two floors as zoomable images in one layout, with two tab-like
 * buttons that choose which map is visible. Pressing a floor button resets that map's zoom, shows
 * it, hides the other map, and swaps the two buttons' colours. The active button turns white with
 * black text, and the other takes the highlight colour with white text. The back area returns to
 * the free Wi-Fi screen and finishes this one.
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

public class ActivityFreeWiFiCoverage extends Activity
	{
		
		LinearLayout lytBack;
		TouchImageView mapGroundFloor;
		TouchImageView map1stFloor;
		Button groundFloor;
		Button firstFloor;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.wifi_coverage_map1);
	          
	          lytBack = (LinearLayout) findViewById(R.id.lytBack);
	          groundFloor=(Button) findViewById(R.id.btnGroundFloor);
	          firstFloor=(Button) findViewById(R.id.btnFirstFloor);
	          mapGroundFloor = (TouchImageView) findViewById(R.id.GroundFloorWiFiMap);
	          map1stFloor = (TouchImageView) findViewById(R.id.wifiCoverageMap1stFloor);
	          
	          groundFloor.setOnTouchListener(new View.OnTouchListener()
	          {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Starting at true means down and up are consumed; any other action, such as a
					// move or cancel, falls to the else branch and returns false.
					boolean touched=true;
					// The switch happens on press rather than release, so the map changes even if
					// the finger is then dragged off the button.
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						// Resetting the zoom first makes the ground-floor map appear at its
						// default scale, not at the zoom left over from the last time it was
						// shown.
						mapGroundFloor.resetZoom();
						firstFloor.setBackgroundColor(Color.parseColor("#0096a0"));
						firstFloor.setTextColor(Color.WHITE);
						groundFloor.setTextColor(Color.BLACK);
						firstFloor.setTypeface(Typeface.DEFAULT_BOLD);
						groundFloor.setBackgroundColor(Color.WHITE);
						map1stFloor.setVisibility(View.GONE);
						mapGroundFloor.setVisibility(View.VISIBLE);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						// release is consumed without further action
					}
					else{
						touched=false;
					}
					return touched;
				}
	          });
	          
	          // Mirrors the ground-floor handler with the roles swapped: it resets and shows the
	          // first-floor map and gives the highlight colour to the ground-floor button.
	          firstFloor.setOnTouchListener(new View.OnTouchListener()
	          {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean touched=true;
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						map1stFloor.resetZoom();
						firstFloor.setBackgroundColor(Color.WHITE);
						groundFloor.setBackgroundColor(Color.parseColor("#0096a0"));
						firstFloor.setTextColor(Color.BLACK);
						groundFloor.setTextColor(Color.WHITE);
						groundFloor.setTypeface(Typeface.DEFAULT_BOLD);
						mapGroundFloor.setVisibility(View.GONE);
						map1stFloor.setVisibility(View.VISIBLE);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						// release is consumed without further action
					}
					else{
						touched=false;
					}
					return touched;
				}
	          });
	          
	          lytBack.setOnTouchListener(new View.OnTouchListener() 
	          {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) 
		            {
		            	boolean touched=true;
		            	if(event.getAction()==MotionEvent.ACTION_DOWN)
		            	{
		            		// The pressed gradient gives feedback on touch, and the background is
		            		// cleared to transparent on release before the screen changes.
		            		lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
		            	}
		            	else if(event.getAction()==MotionEvent.ACTION_UP)
		            	{
		            		Log.d("EDTA","Going to Home Activity.");
		            		lytBack.setBackgroundColor(Color.TRANSPARENT);
		            		Intent in=new Intent(getApplicationContext(),ActivityFreeWiFi.class);
			    			startActivity(in);
			    			// Finishing this screen removes it, so going back from the Wi-Fi
			    			// screen does not land on the coverage map again.
			    			finish();
		            	}
		            	else{
		            		touched=false;
		            	}
		                return touched;
		            }
		          });
	          
	          // This runs after the listeners are set, so the ground-floor map is the one visible
	          // when the screen first opens, whatever the layout declares.
	          mapGroundFloor.setVisibility(View.VISIBLE);
	    }
	}
