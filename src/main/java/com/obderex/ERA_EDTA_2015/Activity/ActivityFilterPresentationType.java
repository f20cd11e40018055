/*
 * Loads the three presentation-type flags from _appPrefs in onCreate and shows a check icon for
 * each set flag. onTouch flips a flag and its icon each time a finger is released over a row. The
 * right header button writes the flags and a comma-separated type list to AppPreferences, then
 * returns to ActivityFilter. The flags and FPType are static, so all instances share them.
 */
package com.obderex.ERA_EDTA_2015.Activity;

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

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

/**
 * Lets the user toggle the lecture, poster and symposium presentation types. The check icon's
 * visibility mirrors each flag; the right header button saves the choice.
 */
public class ActivityFilterPresentationType extends ActivityFilter implements View.OnTouchListener
{
	private LinearLayout btnLeft, btnRight;

	private ImageButton chkLecture, chkPoster, chkSymposium;
	private RelativeLayout Lecture, Poster, Symposium;

	private TextView txtHeaderTitle;
	private RelativeLayout lytHeader;

	private static boolean PTLecture, PTPoster, PTSymposium;
	private static String FPType;

	AppPreferences _appPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_presentation_type);

		_appPrefs = new AppPreferences(getApplicationContext());

		LayoutInflater minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		minflater.inflate(R.layout.header_filter, lytHeader, true);
		
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Presentation type");

		btnLeft.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					btnLeft.setBackgroundColor(android.graphics.Color.WHITE);
					final Intent intent = new Intent(getApplicationContext(), ActivityFilter.class);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
			
		btnRight.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// A cancelled gesture only resets the background and returns false; nothing is
					// saved and no screen is started.
					btnRight.setBackgroundColor(android.graphics.Color.WHITE);
					return false;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The choice is saved as the flags and as the names the filter queries split
					// on commas; a changed choice clears the later filter levels.
					AppPreferences.setPTLecture(PTLecture);
					AppPreferences.setPTPoster(PTPoster);
					AppPreferences.setPTSymposium(PTSymposium);
					// Worked example: with Lecture and Poster set this gives "Lecture, Poster, ".
					// The order is always Lecture, Industry symposium, Poster, whatever order the
					// rows were toggled in.
					FPType = (PTLecture ? "Lecture, " : "") + (PTSymposium ? "Industry symposium, " : "") + (PTPoster ? "Poster, " : "");
					// Cutting the last two characters turns "Lecture, Poster, " into "Lecture,
					// Poster". With no flag set the string is empty, and the length test yields ""
					// instead of a substring with a negative end.
					FPType = FPType.length() > 2 ? FPType.substring(0, FPType.length() - 2) : "";
					// Comparing before writing means that saving an unchanged choice keeps the
					// later filter levels.
					if (!AppPreferences.getFilterPresentationType().equals(FPType))
					{
						_appPrefs.setFilterPresentationType(FPType);
						AppPreferences.clearFilterIfPTChanged();
					}
					btnRight.setBackgroundColor(android.graphics.Color.WHITE);
					final Intent intent = new Intent(getApplicationContext(), ActivityFilter.class);
					startActivity(intent);
					return true;
				}
				
				return false;
			}
		});

		chkLecture = (ImageButton) findViewById(R.id.chkLecture);
		chkPoster = (ImageButton) findViewById(R.id.chkPoster);
		chkSymposium = (ImageButton) findViewById(R.id.chkSymposium);

		Lecture = (RelativeLayout) findViewById(R.id.Lecture);
		Poster = (RelativeLayout) findViewById(R.id.Poster);
		Symposium = (RelativeLayout) findViewById(R.id.Symposium);

		Lecture.setOnTouchListener(this);
		Poster.setOnTouchListener(this);
		Symposium.setOnTouchListener(this);
		
		// Reloading the static flags here discards toggles from an earlier visit that left through
		// the left button without saving.
		PTLecture = _appPrefs.isPTLecture();
		PTPoster = _appPrefs.isPTPoster();
		PTSymposium = _appPrefs.isPTSymposium();


		chkLecture.setVisibility(PTLecture? View.VISIBLE : View.GONE);
		chkPoster.setVisibility(PTPoster? View.VISIBLE : View.GONE);
		chkSymposium.setVisibility(PTSymposium? View.VISIBLE : View.GONE);
		
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		// Rows are matched by identity against the three row layouts; any other view gets false,
		// and its events are not consumed.
		if (v == Lecture)
		{
			// Only ACTION_UP toggles, but the row still returns true for the other events so that
			// the up event arrives, and one tap flips the flag once. The icon is set from the old
			// value before the flag is negated, so both end in step: a set flag hides its check
			// and becomes false.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				chkLecture.setVisibility(!PTLecture?  View.VISIBLE : View.GONE);
				PTLecture = !PTLecture? true : false;
			}
		}
		else if (v == Poster)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				chkPoster.setVisibility(!PTPoster?  View.VISIBLE : View.GONE);
				PTPoster = !PTPoster? true : false;
			}
		}
		else if (v == Symposium)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				chkSymposium.setVisibility(!PTSymposium?  View.VISIBLE : View.GONE);
				PTSymposium = !PTSymposium? true : false;
			}
		}
		else {
			return false;
		}
		return true;
	}
}
