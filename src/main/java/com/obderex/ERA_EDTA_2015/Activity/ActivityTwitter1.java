/*
 * Shows a Twitter hashtag page in a WebView, under a header with a back button and a button that
 * tries to open the installed Twitter app. onCreate turns on JavaScript, loads the mobile hashtag
 * URL, passes the same URL and view to Utilities.startWebView, and then wires the header buttons.
 * Last, it sets a WebViewClient that returns true for links the page tries to follow, so those
 * navigations are cancelled and the view stays on the hashtag page.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTwitter1 extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_view_twitter);
		
		wvTwitter = (WebView)findViewById(R.id.wvTwitter);
		
		wvTwitter.getSettings().setJavaScriptEnabled(true);
		String twitterURL = "https://mobile.twitter.com/hashtag/eraedta15";
		wvTwitter.loadUrl(twitterURL);
		Utilities.startWebView(this ,twitterURL,wvTwitter);
		
		LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		mInflater.inflate(R.layout.header_twitter, lytHeader, true);	
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		btnRight = (RelativeLayout)findViewById(R.id.btnRight);
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Twitter");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
					// Here the pressed image goes on imgLeft rather than on btnLeft, the view that
					// receives the touch.
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
					// Opens a new ActivityHome without finishing this screen, which stays on the
					// back stack.
					startActivity(myIntent);
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return data;
			}
		});
		
		// This button shows no pressed image; it consumes down and up and acts only on the up.
		btnRight.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					launchApp("com.twitter.android");
				}
				return data;
			}
		});
		
		// Set after startWebView, so this client replaces any client that was set before it.
		wvTwitter.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
			// Returning true tells the WebView that the app handled the URL. Nothing is loaded in
			// its place, so tapping a link in the feed does nothing.
			return true;
			}
		});
	}

	private LinearLayout btnLeft;
	private RelativeLayout btnRight;
	private ImageButton imgLeft;
	private RelativeLayout lytHeader;
	private TextView txtHeaderTitle;
	WebView wvTwitter;
	
	/**
	 * Does nothing when getLaunchIntentForPackage returns null, which happens when the package is
	 * not installed or has no launchable activity. setType also clears any data URI on the intent.
	 * If no activity matches afterwards, the toast reports it instead of the app crashing.
	 */
	protected void launchApp(String packageName) 
	{
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) 
		{
	        try 
	        {
	            mIntent.setType("application/twitter");
	            startActivity(mIntent);
	        } catch (ActivityNotFoundException err) {
	            Toast t = Toast.makeText(getApplicationContext(), "Application not found.", Toast.LENGTH_SHORT);
	            t.show();
	        }
	    }
	}
}
