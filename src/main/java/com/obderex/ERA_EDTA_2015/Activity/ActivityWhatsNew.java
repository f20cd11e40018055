/*
 * Shows a fixed list of this year's new features, each a purple title followed by plain text,
 * rendered through Html.fromHtml. The list sits under the shared header, whose back and home
 * buttons are hidden. The only way forward is btnContinue: it turns purple while pressed, returns
 * to blue on release or cancel, and on release opens ActivitySponsoredServices. The static strings
 * first and next are reused for every entry and overwritten before each setText.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

/**
 * This activity handles the showing preview information to the attendee.
 * @category Activity
 */

public class ActivityWhatsNew extends Activity {

	
	private static LinearLayout btnLeft, btnRight;
	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle, txtAttendedSessions, txtMyCongressModule, txtNotEnoughEPoints, txtOrderParallelSessions, txtQA, txtInAppOrdering;
	private static Button btnContinue;
	
	/**
	 * first holds the title markup and next the plain text that follows it. Both are reassigned
	 * for every entry, so after onCreate they hold the last entry's text.
	 */
	static String first, next;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_this_year);

      //Header drawing
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header, lytHeader, true);
        
        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("What's new this year");

		
		btnContinue = (Button) findViewById(R.id.btnContinue);
		txtQA = (TextView) findViewById(R.id.txtQA);
		txtInAppOrdering = (TextView) findViewById(R.id.txtInAppOrdering);
		txtOrderParallelSessions = (TextView) findViewById(R.id.txtOrderParallelSessions);
		txtAttendedSessions = (TextView) findViewById(R.id.txtAttendedSessions);
		txtNotEnoughEPoints = (TextView) findViewById(R.id.txtNotEnoughEPoints);
		txtMyCongressModule = (TextView) findViewById(R.id.txtMyCongressModule);
		
		// Q and A module
		first = "<font color='#71267e'>Q&A module</font>";
		// The title is wrapped in a font tag with color #71267e, which Html.fromHtml turns into
		// coloured text. The explanation is appended after it without markup.
		next = " - This new feature lets you ask speakers a question concerning a presentation of theirs that you attended or ordered.";
		txtQA.setText(Html.fromHtml(first + next));
		
		//In-app ordering
		first = "<font color='#71267e'>In-app ordering</font>";
		next = " - Now if presentations are available as E-materials, you can order them directly from the programme.";
		txtInAppOrdering.setText(Html.fromHtml(first + next));
		
		//Order parallel sessions
		first = "<font color='#71267e'>Order parallel sessions</font>";
		next = " - Did you have to choose between two interesting sessions that were happening at the same time? Now you can easily order parallel sessions using the congress app.";
		txtAttendedSessions.setText(Html.fromHtml(first + next));
		
		//Attended sessions
		first = "<font color='#71267e'>Attended sessions</font>";
		next = " - All materials from attended sessions are free and do not require e-points.";
		txtNotEnoughEPoints.setText(Html.fromHtml(first + next));
		
		//Not enough e-points?
		first = "<font color='#71267e'>Not enough e-points?</font>";
		next = " Become an ERA-EDTA member and have unlimited access to materials without e-points during the congress.";
		txtOrderParallelSessions.setText(Html.fromHtml(first + next));
		
		//My congress module
		first = "<font color='#71267e'>My congress module</font>";
		next = " - A new feature that displays all of your congress activities on a dashboard.";
		txtMyCongressModule.setText(Html.fromHtml(first + next));
		
		//Hide the go back and home buttons
		btnLeft.setVisibility(View.GONE);
		// With both header buttons hidden, btnContinue is the only way forward from this screen.
		// The buttons still had to be found, because they come from the inflated header.
		btnRight.setVisibility(View.GONE);
		
		//Add handlers
		btnContinue.setOnTouchListener(new View.OnTouchListener()
		{
			// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener.
			// ACTION_CANCEL restores the blue #0080c7 and returns false. ACTION_UP restores the
			// blue and then opens ActivitySponsoredServices. Other actions, such as moves, return
			// false and keep the current colour.
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean handled = false;

				if(event.getAction()== MotionEvent.ACTION_DOWN)
				{
					btnContinue.setBackgroundColor(Color.parseColor("#71267e"));
					handled = true;				
				}
				else if(event.getAction()== MotionEvent.ACTION_CANCEL)
				{
					btnContinue.setBackgroundColor(Color.parseColor("#0080c7"));
					handled = false;				
				}
				else if(event.getAction()== MotionEvent.ACTION_UP)
				{
					btnContinue.setBackgroundColor(Color.parseColor("#0080c7"));
					// The local Intent named next hides the static String field next within this
					// handler, and the field itself is not changed.
					Intent next = new Intent(getApplicationContext(), ActivitySponsoredServices.class);
					startActivity(next);
					handled = true;				
				}
				return handled;
			}
		});

	}
}
