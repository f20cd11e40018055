/*
 * Shows the digital service area screen, whose only control is a back button leading to
 * ActivitySponsoredServices. The button shows a pressed gradient on ACTION_DOWN. On ACTION_UP it
 * logs, clears its background to transparent and starts that activity.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityDigitalServiceArea extends Activity {
	private LinearLayout btnLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digital_service_area);
		
		btnLeft = (LinearLayout)findViewById(R.id.lytBack);	
		
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// True on ACTION_DOWN keeps the following ACTION_UP coming here; other actions
				// return false.
				boolean bResult = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnLeft.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
					bResult = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					Log.d("ExampleSociety", "Going back to SponsoredServices Activity.");
					btnLeft.setBackgroundColor(Color.TRANSPARENT);
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivitySponsoredServices.class);
					startActivity(intent);
				}
				return bResult;
			}
		});
	}
	
}
