/*
 * Builds the advanced filter screen for the congress programme and keeps it in step with the
 * filter values that AppPreferences stores. onCreate first reads every stored selection
 * (presentation type, congress days, times, session categories, session number, room, emat) and
 * shows it, then wires the listeners. The four day toggles and the emat toggle write their new
 * state back to preferences at once. Each other row opens its own picker activity, and Search
 * opens the result list. Every active filter makes the Reset button visible, and Reset clears the
 * stored filter data along with the on-screen selections.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Its static fields outlive a single instance, so a later onCreate sees the values the previous
 * one left until it overwrites them.
 */
public class ActivityFilter extends Activity  {

	private LinearLayout btnRight, btnLeft;
	private RelativeLayout lytHeader;
	TextView txtPType;
	AppPreferences _appPrefs;
	private TextView txtHeaderTitle;
	TextView txtDay1, txtDay2, txtDay3, txtDay4, txtSelectedTime,txtSesCat1, txtSelectedSessionNo, txtSelectedRoom;
	LinearLayout lytPresentationType, Day1, Day2, Day3, Day4, lytTime, lytSessionNo, lytRoom, categoryList;
	RelativeLayout lytSessionCat;
	static boolean showReset;
	Button btnReset, btnSearch;
	ToggleButton tglDay1, tglDay2, tglDay3, tglDay4, emat_available;
	static Date theDay1, theDay2, theDay3, theDay4;
	static String dayCount;
	static ArrayList<String> days;

	/**
	 * A filter list as it is stored: without the ", " that follows each selected item.
	 */
	static String withoutTrailingSeparator(String filterList) {
		// Cuts the last two characters only when the string is longer than two; "lecture, poster,
		// " becomes "lecture, poster", while a string of length two or less comes back unchanged.
		return filterList.length() > 2 ? filterList.substring(0, filterList.length() - 2) : filterList;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
		// This instance serves the instance-only getters used below (isPTLecture,
		// getFilterRoomNames, getFilterSpeakerNames); the other filter values come from static
		// AppPreferences calls.
		_appPrefs = new AppPreferences(getApplicationContext());
		
		// Cleared on every creation; the Reset handler clears it again after wiping the filter.
		showReset = false;

			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
			// Passing true attaches the header to lytHeader, so the findViewById calls for
			// btnLeft, btnRight and txtHeaderTitle just below can find its views; they must run
			// after this inflate.
			inflater.inflate(R.layout.header, lytHeader, true);
			
	        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
	        btnRight = (LinearLayout) findViewById(R.id.btnRight);
	        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
	        txtHeaderTitle.setText("Advanced filter");

	        // Returning true on ACTION_DOWN takes the gesture, so the matching ACTION_UP reaches
	        // this listener. DOWN shows the pressed back image, and UP opens the congress
	        // programme and restores the normal image; other actions return false.
	        btnLeft.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  Intent intent =  new Intent(getApplicationContext(), ActivityCongressProgramme.class);
					   	   startActivity(intent);
					       btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				      } else {
				          return false;
				      }
				      return true;
				}
			});
	        
	        // Same touch pattern as the back button, but UP opens the home screen.
	        btnRight.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  Intent intent =  new Intent(getApplicationContext(), ActivityHome.class);
					   	   startActivity(intent);
					       btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				      } else {
				          return false;
				      }
				      return true;
				}
			});
	        
	        lytPresentationType = (LinearLayout) findViewById(R.id.lytPresentationType);
	        Day1 = (LinearLayout) findViewById(R.id.Day1);
	        Day2 = (LinearLayout) findViewById(R.id.Day2);
	        Day3 = (LinearLayout) findViewById(R.id.Day3);
	        Day4 = (LinearLayout) findViewById(R.id.Day4);
	        lytTime = (LinearLayout) findViewById(R.id.lytTime);
	        lytSessionCat = (RelativeLayout) findViewById(R.id.lytSessionCat);
	        lytSessionNo = (LinearLayout) findViewById(R.id.lytSessionNo);
	        lytRoom = (LinearLayout) findViewById(R.id.lytRoom);
	        btnSearch = (Button) findViewById(R.id.btnSearch);
	        btnReset = (Button) findViewById(R.id.btnReset);
	        txtPType = (TextView) findViewById(R.id.txtPType);
	        tglDay1 = (ToggleButton) findViewById(R.id.tglDay1);
	        tglDay2 = (ToggleButton) findViewById(R.id.tglDay2);
	        tglDay3 = (ToggleButton) findViewById(R.id.tglDay3);
	        tglDay4 = (ToggleButton) findViewById(R.id.tglDay4);
	        txtDay1 = (TextView) findViewById(R.id.txtDay1);
	        txtDay2 = (TextView) findViewById(R.id.txtDay2);
	        txtDay3 = (TextView) findViewById(R.id.txtDay3);
	        txtDay4 = (TextView) findViewById(R.id.txtDay4);
	        txtSelectedTime = (TextView) findViewById(R.id.txtSelectedTime);
	        categoryList = (LinearLayout) findViewById(R.id.categoryList);
	        txtSesCat1 = (TextView) findViewById(R.id.txtSesCat1);
	        txtSelectedSessionNo = (TextView) findViewById(R.id.txtSelectedSessionNo);
	        txtSelectedRoom = (TextView) findViewById(R.id.txtSelectedRoom);
	        emat_available = (ToggleButton) findViewById(R.id.tglEmatAvailable);

			
			//Display the current selections
	        if(AppPreferences.getFilterPresentationType().equals(""))
	        {
	        	txtPType.setVisibility(View.GONE);
	        }
	        else {
	        	// A stored presentation type is shown as-is and counts as an active filter, so
	        	// Reset is shown.
	        	txtPType.setVisibility(View.VISIBLE);
				txtPType.setText(AppPreferences.getFilterPresentationType());
				btnReset.setVisibility(Button.VISIBLE);
			}
			// Collects the lowercase names of the presentation types whose flags are set in
			// preferences.
			ArrayList<String> ptTypes = new ArrayList<String>();
	        
			if(_appPrefs.isPTLecture())
	        {
				ptTypes.add("lecture");
	        }

	        if(_appPrefs.isPTSymposium())
	        {	
				ptTypes.add("symposium");
	        }
	        if(_appPrefs.isPTPoster())
	        {
				ptTypes.add("poster");
	        }
	        
	        //GET THE DAYS
			//GET THE NUMBER OF DAYS OF THE CONFERENCE (disable the relevant days)
			Day1.setVisibility(View.VISIBLE);
			// Only the first day row is visible by default; rows two to four start hidden and
			// are shown below for each congress day that parses.
			Day2.setVisibility(View.GONE);
			Day3.setVisibility(View.GONE);
			Day4.setVisibility(View.GONE);
			// The congress days are kept as one string of dd.MM.yyyy tokens split on single
			// spaces. Two tokens give two list entries, so Day1 and Day2 get labels and Day2 is
			// made visible.
			dayCount = AppPreferences.getDays();
			days = new ArrayList<String>(
					Arrays.asList(dayCount.split(" ")));
			// Only indexes 0 to 3 are handled in the loop, so tokens past the fourth are ignored.
			int daysNo = days.size();
			SimpleDateFormat currentlyDay = new SimpleDateFormat("dd.MM.yyyy");
			// Formats each parsed day as an abbreviated month name and a two-digit day in the
			// default locale for the row label.
			SimpleDateFormat dayDisplay = new SimpleDateFormat("MMM dd");
			String currentDay;
			// Each index parses one token into its static Date field, sets that row's label and,
			// from the second row on, makes the row visible.
			for (int i=0; i<daysNo; i++) {
				try {
					if (i==0) {
						theDay1 = currentlyDay.parse(days.get(0));
						currentDay = dayDisplay.format(theDay1);
						txtDay1.setText(currentDay);
					}
					if (i==1) {
						theDay2 = currentlyDay.parse(days.get(1));
						currentDay = dayDisplay.format(theDay2);
						txtDay2.setText(currentDay);
						Day2.setVisibility(View.VISIBLE);
					}
					if (i==2) {
						theDay3 = currentlyDay.parse(days.get(2));
						currentDay = dayDisplay.format(theDay3);
						txtDay3.setText(currentDay);
						Day3.setVisibility(View.VISIBLE);
					}
					if (i==3) {
						theDay4 = currentlyDay.parse(days.get(3));
						currentDay = dayDisplay.format(theDay4);
						txtDay4.setText(currentDay);
						Day4.setVisibility(View.VISIBLE);
					}

				} catch (ParseException e) {
					// After a failed parse, the static Date for that index keeps whatever an
					// earlier creation stored.
					e.printStackTrace();
					// Stop at the first day that cannot be parsed
					break;
				}
			}
	        
	        // Restoring the toggles before their listeners are attached keeps these setChecked
	        // calls from storing values, clearing the filter or hiding selections.
	        tglDay1.setChecked(AppPreferences.isFilterDay1());
	        tglDay2.setChecked(AppPreferences.isFilterDay2());
	        tglDay3.setChecked(AppPreferences.isFilterDay3());
	        tglDay4.setChecked(AppPreferences.isFilterDay4());
	        
	        //SET THE DAYS ONCLICK
	        
	        tglDay1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				// The reset rule looks only at the other three day toggles. Unchecking day one
				// while another day is checked shows Reset, and unchecking it with none checked
				// hides Reset, even when other filters are set. Checking always shows it, through
				// the test just below.
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					//FIrst deal with the reset button visibility
					if (!isChecked == true && (tglDay2.isChecked() == true || tglDay3.isChecked() == true || tglDay4.isChecked() == true))
							{btnReset.setVisibility(Button.VISIBLE);}
					else {btnReset.setVisibility(Button.GONE);}
					
					
					if (isChecked == true)
						{btnReset.setVisibility(Button.VISIBLE);}
					
					//Then save the selected day
					AppPreferences.setFilterDay1(isChecked);
					
					//Then clear the filter if the days changed
					AppPreferences.clearFilterIfDaysChanged();

					// Hides the shown time, category list, session number and room and unchecks
					// emat. If emat was checked, its own listener then runs: it stores false and
					// decides Reset's visibility again, and that decision overrides the one made
					// above.
					txtSelectedTime.setVisibility(TextView.GONE);
			        categoryList.setVisibility(View.GONE);
			        txtSelectedSessionNo.setVisibility(TextView.GONE);
			        txtSelectedRoom.setVisibility(TextView.GONE);
			        emat_available.setChecked(false);
				}
			});
	        
	        
	        // Same steps as the day one listener, using day two's stored flag and the other three
	        // toggles for the Reset test.
	        tglDay2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					//FIrst deal with the reset button visibility
					if (!isChecked == true && (tglDay1.isChecked() == true || tglDay3.isChecked() == true || tglDay4.isChecked() == true))
						{btnReset.setVisibility(Button.VISIBLE);}
					else {btnReset.setVisibility(Button.GONE);}
					
					
					if (isChecked == true)
						{btnReset.setVisibility(Button.VISIBLE);}
					
					//Then save the selected day
					AppPreferences.setFilterDay2(isChecked);
					
					//Then clear the filter if the days changed
					AppPreferences.clearFilterIfDaysChanged();
					
					txtSelectedTime.setVisibility(TextView.GONE);
			        categoryList.setVisibility(View.GONE);
			        txtSelectedSessionNo.setVisibility(TextView.GONE);
			        txtSelectedRoom.setVisibility(TextView.GONE);
			        emat_available.setChecked(false);
				}
			});
	        
	        // Same steps as the day one listener, using day three's stored flag and the other
	        // three toggles.
	        tglDay3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					//FIrst deal with the reset button visibility
					if (!isChecked == true && (tglDay1.isChecked() == true || tglDay2.isChecked() == true || tglDay4.isChecked() == true))
							{btnReset.setVisibility(Button.VISIBLE);}
					else {btnReset.setVisibility(Button.GONE);}
					
					
					if (isChecked == true)
						{btnReset.setVisibility(Button.VISIBLE);}
					
					//Then save the selected day
					AppPreferences.setFilterDay3(isChecked);
					
					//Then clear the filter if the days changed
					AppPreferences.clearFilterIfDaysChanged();
					
					txtSelectedTime.setVisibility(TextView.GONE);
			        categoryList.setVisibility(View.GONE);
			        txtSelectedSessionNo.setVisibility(TextView.GONE);
			        txtSelectedRoom.setVisibility(TextView.GONE);
			        emat_available.setChecked(false);
				}
			});
	        
	        // Same steps as the day one listener, using day four's stored flag and the other three
	        // toggles.
	        tglDay4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					//FIrst deal with the reset button visibility
					if (!isChecked == true && (tglDay1.isChecked() == true || tglDay2.isChecked() == true || tglDay3.isChecked() == true))
							{btnReset.setVisibility(Button.VISIBLE);}
					else {btnReset.setVisibility(Button.GONE);}
					
					
					if (isChecked == true)
						{btnReset.setVisibility(Button.VISIBLE);}
					
					//Then save the selected day
					AppPreferences.setFilterDay4(isChecked);
					
					//Then clear the filter if the days changed
					AppPreferences.clearFilterIfDaysChanged();
					
					txtSelectedTime.setVisibility(TextView.GONE);
			        categoryList.setVisibility(View.GONE);
			        txtSelectedSessionNo.setVisibility(TextView.GONE);
			        txtSelectedRoom.setVisibility(TextView.GONE);
			        emat_available.setChecked(false);
				}
			});
			
			if(AppPreferences.getFilterTimes().equals(""))
	        {
				txtSelectedTime.setVisibility(View.GONE);
	        }
	        else {
	        	// A stored time filter is shown and counts as active.
	        	txtSelectedTime.setText(AppPreferences.getFilterTimes());
	        	txtSelectedTime.setVisibility(View.VISIBLE);
				btnReset.setVisibility(Button.VISIBLE);
				// The session-number and room blocks below set these labels again, so they stay
				// hidden only when those filters are empty.
				txtSelectedSessionNo.setVisibility(TextView.GONE);
				txtSelectedRoom.setVisibility(TextView.GONE);
				// No listener fires yet, and emat is set again from preferences before its
				// listener is attached, so this line never decides the final state.
				emat_available.setChecked(false);
			}
			
	        //Session category
	        if (AppPreferences.getFilterCategory().equals(""))
	        {
	        	txtSesCat1.setVisibility(TextView.GONE);
	        }
	        else {
				// The category filter holds whitespace-separated integer ids. Each token must
				// parse and match a row, or parseInt or get(0) throws. For "3 7" there are two
				// lookups, and the label ends as the first name, a blank line, the second name,
				// and a blank line.
				String cat = "";
				for (String item : Arrays.asList(AppPreferences.getFilterCategory().split("\\s")))
				{
					Log.d("EDTA", item);
					// A new DatabaseHelper is created for every id in the loop.
					DatabaseHelper db = new DatabaseHelper(this);
					ArrayList<Categories> category = db.getThatCategory(Integer.parseInt(item));
					cat = cat + category.get(0).getName() + "\n\n";
					txtSesCat1.setVisibility(TextView.VISIBLE);
					// The label is rewritten on each pass, so after the loop it shows the names of
					// every id.
					txtSesCat1.setText(cat);
					btnReset.setVisibility(Button.VISIBLE);
				}
			}
	        
	        //Session numebr
			if(AppPreferences.getFilterSessionNo().equals(""))
	        {
				txtSelectedSessionNo.setVisibility(View.GONE);
	        }
	        else {
				txtSelectedSessionNo.setVisibility(View.VISIBLE);
	        	// The stored session number is shown as-is and counts as an active filter.
	        	txtSelectedSessionNo.setText(AppPreferences.getFilterSessionNo());
				btnReset.setVisibility(Button.VISIBLE);
			}
			
			//Room
			if(AppPreferences.getFilterRoom().equals(""))
	        {
				txtSelectedRoom.setVisibility(View.GONE);
	        }
	        else {
	        	txtSelectedRoom.setVisibility(View.VISIBLE);
				// Visibility depends on the stored room value, but the label shows the names from
				// getFilterRoomNames.
				txtSelectedRoom.setText(_appPrefs.getFilterRoomNames());
				btnReset.setVisibility(Button.VISIBLE);
			}
	        
	        //Emat available
	        emat_available.setChecked(AppPreferences.isFilterEmatAvailable());
	        emat_available.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Storing comes first, then the Reset decision. Unchecking keeps Reset visible
					// if any other filter is present, including speaker names, which this screen
					// does not display. Checking always shows it.
					AppPreferences.setFilterEmatAvailable(isChecked);
				if (!isChecked == true && (!AppPreferences.getFilterPresentationType().equals("") || tglDay1.isChecked() == true || tglDay2.isChecked() == true || tglDay3.isChecked() == true || tglDay4.isChecked() == true || !AppPreferences.getFilterTimes().equals("") || !AppPreferences.getFilterCategory().equals("") || !AppPreferences.getFilterSessionNo().equals("") || !AppPreferences.getFilterRoom().equals("") || !_appPrefs.getFilterSpeakerNames().equals("")))
					{btnReset.setVisibility(Button.VISIBLE);}
				else {btnReset.setVisibility(Button.GONE);}
				
				
				if (isChecked == true)
					{btnReset.setVisibility(Button.VISIBLE);}
				
				}
			});
	        
	        // Highlight-and-open pattern shared by the picker rows. DOWN highlights the row label
	        // and background, CANCEL restores them and returns false, and UP restores them and
	        // opens the presentation type picker.
	        lytPresentationType.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 TextView txt  = (TextView) findViewById(R.id.txtPresentationType);
								txt.setTextColor(Color.WHITE);
							txt.setTypeface(null, Typeface.BOLD);
					
							lytPresentationType.setBackgroundColor(Color.parseColor("#71267e"));
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  TextView txt  = (TextView) findViewById(R.id.txtPresentationType);
					      txt.setTextColor(Color.parseColor("#0074c9"));
					      txt.setTypeface(null, Typeface.NORMAL);
					      lytPresentationType.setBackgroundColor(Color.WHITE);
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  
				    	    TextView txt  = (TextView) findViewById(R.id.txtPresentationType);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
							lytPresentationType.setBackgroundColor(Color.WHITE);
						
							Intent present = new Intent(getApplicationContext(), ActivityFilterPresentationType.class);
						   	startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // Same pattern as the presentation type row; UP opens the time picker.
	        lytTime.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 TextView txt  = (TextView) findViewById(R.id.txtTime);
								txt.setTextColor(Color.WHITE);
							txt.setTypeface(null, Typeface.BOLD);
					
							lytTime.setBackgroundColor(Color.parseColor("#71267e"));
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  TextView txt  = (TextView) findViewById(R.id.txtTime);
					      txt.setTextColor(Color.parseColor("#0074c9"));
					      txt.setTypeface(null, Typeface.NORMAL);
					      lytTime.setBackgroundColor(Color.WHITE);
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  
				    	  TextView txt  = (TextView) findViewById(R.id.txtTime);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
							lytTime.setBackgroundColor(Color.WHITE);
						
								Intent present = new Intent(getApplicationContext(), ActivityFilterTime.class);
		   	   	   				startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // Same pattern, except that CANCEL and UP restore the background to #f1f1f1 instead of
	        // white; UP opens the session category picker.
	        lytSessionCat.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 TextView txt  = (TextView) findViewById(R.id.txtSessionCat);
								txt.setTextColor(Color.WHITE);
							txt.setTypeface(null, Typeface.BOLD);
					
							lytSessionCat.setBackgroundColor(Color.parseColor("#71267e"));
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  TextView txt  = (TextView) findViewById(R.id.txtSessionCat);
					      txt.setTextColor(Color.parseColor("#0074c9"));
					      txt.setTypeface(null, Typeface.NORMAL);
					      lytSessionCat.setBackgroundColor(Color.parseColor("#f1f1f1"));
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  
				    	    TextView txt  = (TextView) findViewById(R.id.txtSessionCat);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
							lytSessionCat.setBackgroundColor(Color.parseColor("#f1f1f1"));
						
					   	   Intent present = new Intent(getApplicationContext(), ActivityFilterSessionCategory.class);
	   	   				startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // Same pattern with a white restored background; UP opens the session number picker.
	        lytSessionNo.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 
						 TextView txt  = (TextView) findViewById(R.id.txtSessionNo);
								txt.setTextColor(Color.WHITE);
							txt.setTypeface(null, Typeface.BOLD);
					
							lytSessionNo.setBackgroundColor(Color.parseColor("#71267e"));
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  TextView txt  = (TextView) findViewById(R.id.txtSessionNo);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
						lytSessionNo.setBackgroundColor(Color.WHITE);
				    	  
				    	  
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  
				    	    TextView txt  = (TextView) findViewById(R.id.txtSessionNo);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
							lytSessionNo.setBackgroundColor(Color.WHITE);
						
								Intent present = new Intent(getApplicationContext(), ActivityFilterSessionNo.class);
		   	   				startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // Same pattern with #f1f1f1 as the restored background; UP opens the room picker.
	        lytRoom.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 TextView txt  = (TextView) findViewById(R.id.txtRoom);
								txt.setTextColor(Color.WHITE);
							txt.setTypeface(null, Typeface.BOLD);
					
							lytRoom.setBackgroundColor(Color.parseColor("#71267e"));
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  TextView txt  = (TextView) findViewById(R.id.txtRoom);
					      txt.setTextColor(Color.parseColor("#0074c9"));
					      txt.setTypeface(null, Typeface.NORMAL);
					      lytRoom.setBackgroundColor(Color.parseColor("#f1f1f1"));
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	    TextView txt  = (TextView) findViewById(R.id.txtRoom);
							txt.setTextColor(Color.parseColor("#0074c9"));
							txt.setTypeface(null, Typeface.NORMAL);
							lytRoom.setBackgroundColor(Color.parseColor("#f1f1f1"));

							Intent present = new Intent(getApplicationContext(), ActivityFilterRoom.class);
		   	   				startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // DOWN shows the search button in its pressed style, CANCEL and UP restore its normal
	        // style, and UP opens the filtered session list.
	        btnSearch.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 btnSearch.setTextColor(Color.BLACK);
							btnSearch.setTypeface(null, Typeface.NORMAL);
							btnSearch.setBackgroundColor(Color.WHITE);
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  btnSearch.setTextColor(Color.WHITE);
							btnSearch.setTypeface(null, Typeface.BOLD);
							btnSearch.setBackgroundColor(Color.parseColor("#0074c9"));
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	  btnSearch.setTextColor(Color.WHITE);
				    	  btnSearch.setTypeface(null, Typeface.BOLD);
				    	  btnSearch.setBackgroundColor(Color.parseColor("#0074c9"));
				    	  
							Intent present = new Intent(getApplicationContext(), ActivityFilterViewSessions.class);
		   	   				startActivity(present);
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        // Each branch of this handler restyles btnSearch, not btnReset.
	        btnReset.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 btnSearch.setTextColor(Color.BLACK);
							btnSearch.setTypeface(null, Typeface.NORMAL);
							btnSearch.setBackgroundColor(Color.GRAY);
				      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				    	  btnSearch.setTextColor(Color.WHITE);
							btnSearch.setTypeface(null, Typeface.BOLD);
							btnSearch.setBackgroundColor(Color.parseColor("#e87526"));
					      return false;
				      } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    	 
				    	  btnSearch.setTextColor(Color.WHITE);
				    	  btnSearch.setTypeface(null, Typeface.BOLD);
				    	  btnSearch.setBackgroundColor(Color.parseColor("#e87526"));
				    	  	// Shows all four day rows, whatever number of days parsed in onCreate.
				    	  	txtPType.setVisibility(TextView.GONE);
				    	  	Day1.setVisibility(View.VISIBLE);
				    	  	Day2.setVisibility(View.VISIBLE);
				    	  	Day3.setVisibility(View.VISIBLE);
				    	  	Day4.setVisibility(View.VISIBLE);
				    	  	// Each toggle that was checked fires its listener when unchecked: it
				    	  	// stores false, calls clearFilterIfDaysChanged, hides the selection
				    	  	// labels and may make Reset visible again.
				    	  	tglDay1.setChecked(false);
				    	  	tglDay2.setChecked(false);
				    	  	tglDay3.setChecked(false);
				    	  	tglDay4.setChecked(false);
				    	  	txtSelectedTime.setVisibility(TextView.GONE);
				    	  	txtSesCat1.setVisibility(TextView.GONE);
				    	  	txtSelectedSessionNo.setVisibility(TextView.GONE);
				    	  	txtSelectedRoom.setVisibility(TextView.GONE);
				    	  	// If emat was checked, unchecking it runs its listener, which stores
				    	  	// false before resetFilterData runs.
				    	  	emat_available.setChecked(false);
				    	  	AppPreferences.resetFilterData();
				    	  	ActivityFilter.showReset = false;
				    	  	// Hiding Reset comes after every setChecked call, so listeners that
				    	  	// showed it during this reset cannot leave it visible.
				    	  	btnReset.setVisibility(Button.GONE);
				    	  	
				    	  	// Returns btnSearch to the normal style that its own UP branch uses.
				    	  	btnSearch.setTextColor(Color.WHITE);
							btnSearch.setTypeface(null, Typeface.BOLD);
							btnSearch.setBackgroundColor(Color.parseColor("#0074c9"));
				      } else {
				          return false;
				      }
					return true;
				}
			});
	        
	        
	        
    }

}
