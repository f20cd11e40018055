/*
 * Shows a fixed web page in a WebView beneath the shared header titled Instagram, reusing the
 * web_view layout of the other web screens. onCreate prepares and loads the WebView and passes the
 * same URL and view to Utilities.startWebView. It then inflates the header and wires its two
 * buttons. Each button shows a pressed icon on ACTION_DOWN; on ACTION_UP it opens ActivityHome and
 * puts the normal icon back.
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

public class ActivityDotComInstagram extends Activity {
	WebView wvInstagram;
	private String instagramURL = "http://www.instagram.com/examplesociety";
	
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
		
		// The layout's WebView keeps the id wvHostCity, since this screen shares the web_view
		// layout.
		wvInstagram = (WebView) findViewById(R.id.wvHostCity);
		// Enabled before loadUrl so the page's scripts run on the first load.
		wvInstagram.getSettings().setJavaScriptEnabled(true);
		wvInstagram.loadUrl(instagramURL);
		Utilities.startWebView(this, instagramURL, wvInstagram);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// The header's buttons and title exist under lytHeader only after this call, so the
		// lookups below depend on it.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Instagram");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// False for any action but DOWN and UP, letting those reach the view itself; true
				// on DOWN keeps the gesture's UP coming here.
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
