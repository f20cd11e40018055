/*
 * Shows one news article in a WebView, loading the URL passed under the "link" extra with
 * JavaScript enabled and then passing the URL and the view to Utilities.startWebView. The shared
 * header is inflated and titled as in ActivityNews. Its back button starts ActivityNews and its
 * home button starts ActivityHome, each using a press-then-release touch listener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityNewsWebView extends Activity {

	WebView wvHostCity;
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
	private TextView txtHeaderTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view);

		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so this screen expects to be
		// started the way ActivityNews.onNewsClick does it.
		String newsURL = intent.getExtras().getString("link");

		wvHostCity = (WebView) findViewById(R.id.wvHostCity);
		wvHostCity.getSettings().setJavaScriptEnabled(true);
		wvHostCity.loadUrl(newsURL);
		Utilities.startWebView(ActivityNewsWebView.this, newsURL, wvHostCity);

		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// The header must be inflated into lytHeader before the button and title lookups below can
		// find those views.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("News");

		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;

				// Consuming ACTION_DOWN is what lets this listener receive the ACTION_UP that
				// starts the navigation.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
					returnValue = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Back starts ActivityNews with a new intent rather than finishing this
					// activity.
					Intent intent = new Intent(getApplicationContext(), ActivityNews.class);
					startActivity(intent);

					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					returnValue = true;
				}
				return returnValue;

			}

		});

		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
					returnValue = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);

					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
					returnValue = true;
				}
				return returnValue;

			}

		});

	}

}
