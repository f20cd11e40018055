/*
 * Shows a static information screen whose three text views are filled from HTML-formatted string
 * resources. Its back area opens the sponsored-services screen when a touch is lifted. The layout
 * must be set before the view lookups, because findViewById searches the content that
 * setContentView inflated.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityFreeEmatService extends Activity
	{
		private TextView txtUsingSmartCard4;
		private TextView txtUsingCongressApp4;
		private LinearLayout lytBack;
		private TextView txtServiceSponsoredByShire;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	          super.onCreate(savedInstanceState);
	          setContentView(R.layout.shire_e_materials_service);
	          
	          lytBack = (LinearLayout) findViewById(R.id.lytBack);
	          txtUsingCongressApp4=(TextView) findViewById(R.id.txtUsingCongressApp4);
	          txtUsingSmartCard4=(TextView) findViewById(R.id.txtUsingSmartCard4);
	          txtServiceSponsoredByShire=(TextView) findViewById(R.id.txtServiceSponsoredByShire);
	          
	          
	          
	          // Html.fromHtml turns the markup stored in each string resource into styled text, so
	          // formatting tags render instead of appearing as raw characters.
	          txtUsingCongressApp4.setText(Html.fromHtml(getString(R.string.using_congress_app_text)));
	          txtUsingSmartCard4.setText(Html.fromHtml(getString(R.string.using_smart_card_text)));
	          txtServiceSponsoredByShire.setText(Html.fromHtml(getString(R.string.this_service_is_sponsored_by_shire)));
	          
	          lytBack.setOnTouchListener(new View.OnTouchListener() 
	          {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		            	// Returning true on ACTION_DOWN is what lets this view receive the later
		            	// ACTION_UP of the same gesture; if the down were refused, the navigation
		            	// below would never run.
		            	boolean touched=false;
		            	if(event.getAction()==MotionEvent.ACTION_DOWN)
		            	{
		            		touched=true;
		            	}
		            	else if(event.getAction()==MotionEvent.ACTION_UP)
		            	{
		            		Log.d("EDTA","Going to SponsoredServices Activity.");
		            		touched=true;
		            		// No finish call follows, unlike the coverage screen's back handler,
		            		// so this screen is not closed when the next one starts.
		            		Intent in=new Intent(getApplicationContext(),ActivitySponsoredServices.class);
		            		startActivity(in);
		            	}
		                // Moves, cancels and other actions return false and are left unhandled.
		                return touched;
		            }
		          });
	    }
	}
