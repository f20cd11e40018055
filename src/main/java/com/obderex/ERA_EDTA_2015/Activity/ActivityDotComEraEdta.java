/*
 * Shows a fixed web page in a WebView under the shared header. onCreate enables JavaScript, loads
 * the page and hands the same URL and view to Utilities.startWebView, then inflates the header and
 * wires its buttons. The back button opens ActivityEraEdtaMembership and the home button opens
 * ActivityHome. Both show a pressed icon on ACTION_DOWN and restore it after starting the next
 * screen on ACTION_UP.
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

public class ActivityDotComEraEdta extends Activity {
	WebView wvHostCity;
	/**
	 * Page address used both by loadUrl and by Utilities.startWebView below.
	 */
	private String hostCityUrl = "http://www.examplesociety.example/page-15-33-0-33-benefits.html";
	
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
		// Enabled before loadUrl so the page's scripts can run from the first load.
		wvHostCity.getSettings().setJavaScriptEnabled(true);
		wvHostCity.loadUrl(hostCityUrl);
		Utilities.startWebView(this, hostCityUrl, wvHostCity);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// Header views exist under lytHeader only after this inflate, so the lookups below must
		// follow it.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("ExampleSociety.example");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the rest of the gesture coming here; other
				// actions return false and go on to the view's own handling.
				boolean bResult = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					// Unlike the other web screens, back leads to the membership screen rather
					// than home.
					Intent intent = new Intent(getApplicationContext(), ActivityEraEdtaMembership.class);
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
