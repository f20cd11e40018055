/*
 * Shows a fixed external web page in a WebView beneath the shared header titled Host city.
 * onCreate first sets up the WebView: JavaScript on, page loaded, URL and view handed to
 * Utilities.startWebView. It then inflates the header and attaches the listeners. Both header
 * buttons show a pressed icon on ACTION_DOWN and open ActivityHome on ACTION_UP, putting the icon
 * back once the new screen has been started.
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

public class ActivityDotComHostCity extends Activity {
	WebView wvHostCity;
	/**
	 * Address passed to both loadUrl and Utilities.startWebView.
	 */
	private String hostCityUrl = "http://www.visitlondon.com/traveller-information?ref=nav";
	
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
		// Set before loadUrl so scripts work on the first load.
		wvHostCity.getSettings().setJavaScriptEnabled(true);
		wvHostCity.loadUrl(hostCityUrl);
		Utilities.startWebView(this, hostCityUrl, wvHostCity);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// Must precede the findViewById calls below, which only find the header's buttons and
		// title once they are attached to lytHeader.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Host city");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP are consumed; true on DOWN is needed for UP to
				// reach this listener, and other actions return false to the view.
				boolean bResult = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);
					
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				
				return bResult;
			}
		});
		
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
