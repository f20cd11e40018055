/*
 * Shows a web page in a WebView with JavaScript on, under the shared header with its title set
 * here. onCreate sets the web_view layout, loads the page and passes the view to
 * Utilities.startWebView. It then inflates the header into lytHeader and wires its two buttons.
 * Each button shows a pressed image while held and starts the home screen on release.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

/**
 * The sponsor's web page, opened from the banner on the home screen (after its notice), with the
 * shared header. Both header buttons open the home screen.
 */
public class ActivityDotComShire extends Activity {
	WebView wvHostCity;
	/**
	 * The page address, loaded in onCreate and also handed to Utilities.startWebView with the same
	 * view.
	 */
	private String shireUrl = "http://sponsor-portal.example";
	
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
	private static ImageButton imgLeft;
	private static ImageButton imgRight;
	private TextView txtHeaderTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		wvHostCity = (WebView) findViewById(R.id.wvHostCity);
		// JavaScript must be enabled before the page loads, or the page's scripts do not run.
		wvHostCity.getSettings().setJavaScriptEnabled(true);
		wvHostCity.loadUrl(shireUrl);
		Utilities.startWebView(this, shireUrl, wvHostCity);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// With attach set to true, the header's views join lytHeader, so the findViewById calls
		// below can find btnLeft and the rest; those lookups return null if they run before this
		// line.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Samplepharma");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on DOWN claims the gesture, so the UP of the same touch reaches
				// this listener; MOVE and any other action return false and leave the image as it
				// is.
				boolean bResult = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					// Back returns to the home screen the banner was on.
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					// This screen is not finished, so it stays under the home screen in the back
					// stack.
					startActivity(intent);
					
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				
				return bResult;
			}
		});
		
		// Same pattern as the back button, with the home images.
		btnRight.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean bResult = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);
								
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				
				return bResult;
			}
		});
	}
}
