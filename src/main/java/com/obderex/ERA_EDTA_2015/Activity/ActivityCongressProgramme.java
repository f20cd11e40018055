/*
 * Shows the congress programme menu: a shared header with back and home buttons, plus four tiles
 * that each open a different screen. onCreate inflates the header into lytHeader before looking up
 * the header's views, so those lookups depend on the inflate coming first. Each tile listener
 * highlights its icon, label and background on ACTION_DOWN. On ACTION_UP it starts its target
 * activity and then restores the normal look. Both header buttons lead to ActivityHome.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityCongressProgramme extends Activity {
	private RelativeLayout btnScientificLectures;
	private RelativeLayout lytBtnProgramAtAGlance;
	private RelativeLayout lytBtnPosterSessions;
	private RelativeLayout lytBtnAdvancedFilter;
	
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
	/**
	 * Static, so shared by every instance of this class and reassigned by each onCreate; the touch
	 * listeners read them when an event arrives.
	 */
	private static ImageButton imgLeft;
	private static ImageButton imgRight;
	private TextView txtHeaderTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congress_programme);
		
		btnScientificLectures = (RelativeLayout)findViewById(R.id.lytBtnScientificLectures);
		lytBtnProgramAtAGlance = (RelativeLayout)findViewById(R.id.lytBtnProgramAtAGlance);
		lytBtnPosterSessions = (RelativeLayout)findViewById(R.id.lytBtnPosterSessions);
		lytBtnAdvancedFilter = (RelativeLayout)findViewById(R.id.lytBtnAdvancedFilter);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
		// attachToRoot is true, so the header's views become children of lytHeader; the
		// findViewById calls below only find btnLeft, imgLeft and the rest after this inflate.
		inflater.inflate(R.layout.header, lytHeader, true);
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		imgLeft = (ImageButton)findViewById(R.id.imgLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		imgRight = (ImageButton)findViewById(R.id.imgRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		// Stores an empty string through AppPreferences.setpAtGDate each time this screen is
		// created, before any tile can open another screen.
		AppPreferences.setpAtGDate("");
		txtHeaderTitle.setText("Congress programme");
		
		// Returns true for every action, including ACTION_MOVE, so the header button consumes the
		// whole gesture; ACTION_CANCEL, sent when the gesture is taken away, restores the
		// unpressed icon without navigating.
		btnLeft.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// The icon is reset after startActivity, so the back button no longer shows
					// its pressed state when this screen is shown again.
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(home);
					imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return true;
			}
		});
		
		// Same pattern as the back button, but with the home icon; both buttons open ActivityHome.
		btnRight.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					imgRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					Intent home = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(home);
					
					imgRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				return true;
			}
		});
		
		btnScientificLectures.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Starts false, so actions other than DOWN and UP, such as ACTION_MOVE or
				// ACTION_CANCEL, are not consumed and reach the view's own touch handling;
				// returning true on ACTION_DOWN is what keeps the later ACTION_UP coming to this
				// listener.
				boolean bResult = false;
				// Icon and label are looked up from the activity's view tree on every touch event
				// rather than cached in fields.
				ImageButton btnImgScientificLectures = (ImageButton)findViewById(R.id.btnImgScientificLectures);
				TextView btnTxtScientificLectures = (TextView)findViewById(R.id.btnTxtScientificLectures);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					btnImgScientificLectures.setBackgroundResource(R.drawable.edta_scientific_programme_pressed);
					btnTxtScientificLectures.setTextColor(Color.WHITE);
					btnTxtScientificLectures.setTypeface(null, Typeface.BOLD);
					// Pressed look is a white bold label on the blue background set here;
					// ACTION_UP reverses all four changes.
					btnScientificLectures.setBackgroundColor(Color.parseColor("#0080c7"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityScientificSessionsMenu.class);
					// Restoring the black normal-weight label, plain icon and white background
					// after the start leaves the tile unpressed when this screen is shown again.
					startActivity(intent);
					
					btnImgScientificLectures.setBackgroundResource(R.drawable.edta_scientific_programme);
					btnTxtScientificLectures.setTextColor(Color.BLACK);
					btnTxtScientificLectures.setTypeface(null, Typeface.NORMAL);
					btnScientificLectures.setBackgroundColor(Color.WHITE);
				}
				return bResult;
			}
		});
		
		// Same highlight-then-navigate pattern as the scientific lectures tile, opening
		// ActivityProgramAtaGlance on release.
		lytBtnProgramAtAGlance.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean bResult = false;
				ImageButton btnImgProgramAtAGlance = (ImageButton)findViewById(R.id.btnImgProgramAtAGlance);
				TextView btnTxtProgramAtAGlance = (TextView)findViewById(R.id.btnTxtProgramAtAGlance);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					btnImgProgramAtAGlance.setBackgroundResource(R.drawable.edta_programme_glance_pressed);
					btnTxtProgramAtAGlance.setTextColor(Color.WHITE);
					btnTxtProgramAtAGlance.setTypeface(null, Typeface.BOLD);
					lytBtnProgramAtAGlance.setBackgroundColor(Color.parseColor("#0080c7"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityProgramAtaGlance.class);
					startActivity(intent);
					
					btnImgProgramAtAGlance.setBackgroundResource(R.drawable.edta_programme_glance);
					btnTxtProgramAtAGlance.setTextColor(Color.BLACK);
					btnTxtProgramAtAGlance.setTypeface(null, Typeface.NORMAL);
					lytBtnProgramAtAGlance.setBackgroundColor(Color.WHITE);
				}
				return bResult;
			}
		});
		
		// Same pattern, opening ActivityViewPosters on release.
		lytBtnPosterSessions.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean bResult = false;
				ImageButton btnImgPosterSessions = (ImageButton)findViewById(R.id.btnImgPosterSessions);
				TextView btnTxtPosterSessions = (TextView)findViewById(R.id.btnTxtPosterSessions);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					btnImgPosterSessions.setBackgroundResource(R.drawable.edta_poster_sessions_pressed);
					btnTxtPosterSessions.setTextColor(Color.WHITE);
					btnTxtPosterSessions.setTypeface(null, Typeface.BOLD);
					lytBtnPosterSessions.setBackgroundColor(Color.parseColor("#0080c7"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityViewPosters.class);
					startActivity(intent);
					
					btnImgPosterSessions.setBackgroundResource(R.drawable.edta_poster_sessions);
					btnTxtPosterSessions.setTextColor(Color.BLACK);
					btnTxtPosterSessions.setTypeface(null, Typeface.NORMAL);
					lytBtnPosterSessions.setBackgroundColor(Color.WHITE);
				}
				return bResult;
			}
		});
		
		// Same pattern, opening ActivityFilter on release.
		lytBtnAdvancedFilter.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean bResult = false;
				ImageButton btnImgAdvancedFilter = (ImageButton)findViewById(R.id.btnImgAdvancedFilter);
				TextView btnTxtAdvancedFilter = (TextView)findViewById(R.id.btnTxtAdvancedFilter);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bResult = true;
					btnImgAdvancedFilter.setBackgroundResource(R.drawable.edta_advanced_filter_pressed);
					btnTxtAdvancedFilter.setTextColor(Color.WHITE);
					btnTxtAdvancedFilter.setTypeface(null, Typeface.BOLD);
					lytBtnAdvancedFilter.setBackgroundColor(Color.parseColor("#0080c7"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bResult = true;
					Intent intent = new Intent(getApplicationContext(), ActivityFilter.class);
					startActivity(intent);
					
					btnImgAdvancedFilter.setBackgroundResource(R.drawable.edta_advanced_filter);
					btnTxtAdvancedFilter.setTextColor(Color.BLACK);
					btnTxtAdvancedFilter.setTypeface(null, Typeface.NORMAL);
					lytBtnAdvancedFilter.setBackgroundColor(Color.WHITE);
				}
				return bResult;
			}
		});
	}	
}
