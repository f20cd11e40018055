/*
 * Plays the bundled raw video webcast_demo in a VideoView below the shared header and starts
 * playback once the player reports it is prepared. The header's left button leads to
 * ActivityEmaterialsLibrary and its right button to ActivityHome. onPause hides the view and stops
 * playback. onResume treats that hidden state as the signal to set the video address again, which
 * prepares the player anew; the same listener then starts the video from the beginning.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityWebcastDemo extends Activity {

	private LinearLayout btnLeft, btnRight;
	private RelativeLayout lytHeader;
	private TextView txtHeaderTitle;
	VideoView video;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_video);

       	video = (VideoView) findViewById(R.id.video);
       	
  	    //play video from a local file in the res/raw directory
  	    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.webcast_demo);

       	// Load the video and set the listener to handle callback when the video is ready to play
  	    video.setVideoURI(uri);
  	    
       	// Preparation runs asynchronously, and its callback reaches the main thread only after
       	// onCreate returns, so a listener added after setVideoURI still receives it. Each later
       	// setVideoURI in onResume triggers the same listener again.
       	video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

   	        @Override
   	        public void onPrepared(MediaPlayer mediaPlayer) {
   	        	//Automatically start the video
   	        	video.start();     	            
   	        }

   	    });
       	
        //Header drawing
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
        // The header is inflated into lytHeader and attached to it, so btnLeft, btnRight and
        // txtHeaderTitle can be found only after this call.
        inflater.inflate(R.layout.header, lytHeader, true);
        
        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Webcast");
        
        //Handling button clicks
        btnLeft.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// ACTION_DOWN shows the pressed back drawable and is consumed so that the release
            	// is delivered here. ACTION_UP starts ActivityEmaterialsLibrary and then restores
            	// the normal drawable.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
                  	Intent library = new Intent(getApplicationContext(), ActivityEmaterialsLibrary.class);
            		startActivity(library);
            		btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
            		handled = true;
            	}
            	return handled;
             }
        });
        
        btnRight.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean handled = false;

            	// The home button follows the same pattern with the home drawables and starts
            	// ActivityHome.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
            		startActivity(intent);
            		btnRight.setBackgroundResource(R.drawable.edta_nav_home);
            		handled = true;
            	}
            	return handled;
             }
        });
        
        
    }
    
    @Override
    public void onPause(){
    	 // Playback is stopped on every pause, and onResume reloads it.
    	 video.setVisibility(View.GONE);
    	 // stopPlayback releases the player, so playback cannot simply continue afterward. The
    	 // View.GONE set just before this is the state that onResume checks.
    	 video.stopPlayback();

      super.onPause();
      return;
      
     }

    @Override
    public void onResume(){
    	super.onResume();
    	// Only a paused screen, whose playback onPause stopped and hid, loads the video again;
    	// onCreate has already loaded it for the first start.
    	if (video.getVisibility() == View.GONE) {
    		video.setVisibility(View.VISIBLE);
    		// This address must match the one built in onCreate, or a resumed screen would play a
    		// different resource.
    		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.webcast_demo));
    	}
    }
}
