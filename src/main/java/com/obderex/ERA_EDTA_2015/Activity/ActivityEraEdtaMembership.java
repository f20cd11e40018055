/*
 * Shows a membership screen under the shared header, whose back button opens the home screen and
 * whose home button is hidden. Touching the link text opens ActivityDotComEraEdta when the finger
 * is lifted.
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

public class ActivityEraEdtaMembership extends Activity {
	
	private TextView txtLinkToEra;
	private LinearLayout btnLeft;
	private ImageButton imgLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.era_edta_membership);

		txtLinkToEra = (TextView) findViewById(R.id.txtLinkToEra);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout lytHeader = (RelativeLayout) findViewById (R.id.lytHeader);
		// The header must be inflated into lytHeader before its buttons and title can be found
		// below.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		imgLeft = (ImageButton) findViewById(R.id.imgLeft);
		LinearLayout btnRight = (LinearLayout) findViewById(R.id.btnRight);
        TextView txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        // Only the back button is offered; the home button is removed from the layout with GONE.
        btnRight.setVisibility(View.GONE);
        txtHeaderTitle.setText("ERA-EDTA membership");
        
        // Returning true on ACTION_DOWN keeps the gesture coming so ACTION_UP can start the home
        // screen; back opens a new home screen instead of finishing this one.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {				
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			boolean result = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {    				
    				// The pressed look is set on the image inside the back container, not on the
    				// container itself.
    				imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
    			}
    			else if (event.getAction() == MotionEvent.ACTION_UP) {
    				Intent home = new Intent(getApplicationContext(),
                            ActivityHome.class);
    				startActivity(home);
    				imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
    			}
    			else		
    				result = false;
    			return result;
    		}
    	});
		
		txtLinkToEra.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			boolean result = true;
    			
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				// press is consumed, the link opens on release
    			}
    			else if (event.getAction() == MotionEvent.ACTION_UP) {
    				Intent home = new Intent(getApplicationContext(),
                            ActivityDotComEraEdta.class);
        			startActivity(home);
    			}
    			else{
    				// Any action other than down and up returns false, so moves and cancels open
    				// nothing.
    				result = false;
    			}
    			return result;
    		}
        });
	}
}
