/*
 * Builds the free Wi-Fi screen by inflating a shared header layout into the header container. It
 * then wires the header's left and right buttons as touch-driven links to the home screen,
 * swapping each button's image to show a pressed state. The view lookups run after the header is
 * inflated, so any views the header adds are already attached. The right button is wired but then
 * set to GONE, so in practice only the left button takes touches.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityFreeWiFi extends Activity
	{
		private RelativeLayout lytHeader;
		private LinearLayout btnLeft;
		private static ImageButton imgLeft;
		private LinearLayout btnRight;
		private static ImageButton imgRight;
		private TextView txtHeaderTitle;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.free_shire_wifi_service);
	          LayoutInflater inflater = (LayoutInflater)getBaseContext()
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          
	          lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
	          // Passing true attaches the inflated header directly to lytHeader, so the
	          // activity-level findViewById calls that follow can reach its views.
	          inflater.inflate(R.layout.header, lytHeader, true);
	          
	          btnLeft=(LinearLayout) findViewById(R.id.btnLeft);
	          imgLeft=(ImageButton) findViewById(R.id.imgLeft);
	          
	          btnRight=(LinearLayout) findViewById(R.id.btnRight);
	          imgRight=(ImageButton) findViewById(R.id.imgRight);
	          
	          txtHeaderTitle=(TextView)findViewById(R.id.txtHeaderTitle);
	          txtHeaderTitle.setText("Free Wi Fi");
	          
	          btnLeft.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Down shows the pressed image. Cancel, sent when the gesture is taken
						// away or aborted, restores the normal image without navigating. Up starts
						// the home screen.
						if(event.getAction()==MotionEvent.ACTION_DOWN)
				    	{
							imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				    	}
				    	else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				    	{
				    		imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				    	}
				    	else if(event.getAction()==MotionEvent.ACTION_UP)
				    	{
				    		//call home activity
				    		Intent i=new Intent(getApplicationContext(),ActivityHome.class);
				    		startActivity(i);
				    		// The image is restored after the activity is started, so the button
				    		// does not stay in its pressed look if the user comes back to this
				    		// screen.
				    		imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				    		
						}
						// Returning true for every action keeps the whole gesture on this button,
						// so the up or cancel that follows a down always reaches it.
						return true;
					}
				});
	          
	          btnRight.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction()==MotionEvent.ACTION_DOWN)
				    	{
							// Follows the same down, cancel and up pattern as the left button,
							// using the home images instead of the back ones.
							imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				    	}
				    	else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				    	{
				    		imgRight.setBackgroundResource(R.drawable.edta_nav_back);
				    	}
				    	else if(event.getAction()==MotionEvent.ACTION_UP)
				    	{
				    		//call home activity
				    		Intent i=new Intent(getApplicationContext(),ActivityHome.class);
				    		startActivity(i);
				    		imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				    		
						}
						return true;
					}
				});
			//hide the right (home) button in the header of this screen
				btnRight.setVisibility(View.GONE);
	    }
	}
