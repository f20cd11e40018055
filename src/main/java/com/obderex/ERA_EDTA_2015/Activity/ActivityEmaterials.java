/*
 * Builds the e-materials menu: four buttons that each open their own screen, under the shared
 * header titled E-materials. Both header buttons open the home screen. onCreate sets the layout,
 * finds the menu buttons and inflates the header into lytHeader before looking up its parts. It
 * then wires the header listeners and hands each menu button to opens with its target class. Every
 * listener works on raw touch events: DOWN shows the pressed look and UP starts the screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

/**
 * E-materials hub, opened from the home screen's tile: it leads to ordering materials of the
 * sessions running now, the review and confirmation of orders, the library of confirmed
 * materials and the ways to earn e-points. Each entry is driven by touch events, as on the other
 * menu screens.
 */
public class ActivityEmaterials extends Activity {

	private static ImageButton imgLeft, imgRight;
	private LinearLayout btnLeft, btnRight;
	private RelativeLayout lytHeader;
	private TextView txtHeaderTitle;
	private Button btnOrderParallelSessions, btnOrderReview, btnLibrary, btnEarnEPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.e_materials);

		btnOrderParallelSessions = (Button) findViewById(R.id.btnOrderParallelSessions);
		btnOrderReview = (Button) findViewById(R.id.btnOrderReview);
		btnLibrary = (Button) findViewById(R.id.btnLibrary);
		btnEarnEPoints = (Button) findViewById(R.id.btnEarnEPoints);

		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// The header's views exist only after this inflate, so the lookups of btnLeft, imgLeft,
		// btnRight, imgRight and txtHeaderTitle must come after it.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);

		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		imgRight = (ImageButton) findViewById(R.id.imgRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("E-materials");

		btnLeft.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				// Only DOWN and UP are handled; true on DOWN keeps the rest of the gesture coming
				// to this listener.
				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					// The menu stays in the back stack under the home screen, because it is not
					// finished.
					startActivity(home);
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return touch;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(home);
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				return touch;
			}
		});

		// Each button is bound once to its screen class; the listener captures the class and uses
		// it only on UP, so the order of these four calls does not matter.
		opens(btnOrderParallelSessions, ActivityEmaterialsOrderParallelSessions.class);
		opens(btnOrderReview, ActivityEmaterialsOrderReview.class);
		opens(btnLibrary, ActivityEmaterialsLibrary.class);
		opens(btnEarnEPoints, ActivityEmaterialsEarnEPoints.class);
	}

	/**
	 * The menu button's touch pattern: pressed look on DOWN, idle look back on CANCEL, and on UP
	 * the screen opens and the idle look is restored.
	 */
	private void opens(final Button button, final Class<?> screen) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent even) {
				boolean touch = false;

				// MOVE falls through with false and no change, so the pressed look stays while the
				// finger slides within the touch.
				if (even.getAction() == MotionEvent.ACTION_DOWN) {
					touch = true;
					button.setBackgroundColor(Color.parseColor("#71267e"));
					button.setTypeface(null, Typeface.BOLD);
				} else if (even.getAction() == MotionEvent.ACTION_CANCEL) {
					// The same idle colour and normal typeface are restored on CANCEL and on UP,
					// so a change to one should be made to both.
					button.setBackgroundColor(Color.parseColor("#0080c7"));
					button.setTypeface(null, Typeface.NORMAL);
				} else if (even.getAction() == MotionEvent.ACTION_UP) {
					touch = true;
					// getApplicationContext() is enough to start the screen here because the
					// intent names its class directly.
					Intent intent = new Intent(getApplicationContext(), screen);
					startActivity(intent);
					button.setBackgroundColor(Color.parseColor("#0080c7"));
					button.setTypeface(null, Typeface.NORMAL);
				}
				return touch;
			}
		});
	}
}
