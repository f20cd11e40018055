/*
 * Shows the exhibition hall floor plan from a bundled MBTiles file, under a header with back and
 * home buttons. onCreate copies six exhibitor extras from the launching intent into fields, sets
 * up the map view, inflates the header, and then wires the two buttons. The back button reads
 * those fields. When exhibitor_name is "homePage" it opens ActivityHome; otherwise it reopens
 * ActivityExhibitor with the same six extras, so that screen shows the exhibitor the user came
 * from. The home button opens ActivityHome.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTheMap extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.the_map);
		
		Intent intent = getIntent();
		// Every extra is read through getExtras(), so the launching intent must carry a bundle.
		// exhibitor_name must also be present, because the back button calls equals on it.
		exhibitor_id = intent.getExtras().getInt("exhibitor_id");
		exhibitor_name = intent.getExtras().getString("exhibitor_name");
		exhibitor_logo = intent.getExtras().getString("exhibitor_logo");
		exhibitor_desc = intent.getExtras().getString("exhibitor_desc");
		exhibitor_booth = intent.getExtras().getString("exhibitor_booth");
		exhibitor_website = intent.getExtras().getString("exhibitor_website");
		
		mapExhibitionHall = (MapView)findViewById(R.id.mapview);
		// The map opens at zoom 2, and the user can zoom out to level 1 but no further.
		mapExhibitionHall.setMinZoomLevel(1);
		mapExhibitionHall.setZoom(2);
		mapExhibitionHall.setTileSource(new MBTilesLayer(this, "exhibition_hall.mbtiles"));
		mapExhibitionHall.setSoundEffectsEnabled(true);
		// The north-east corner is (85, 175) and the south-west corner is (-85, -175), so panning
		// stops just short of the poles and of longitude 180.
		mapExhibitionHall.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
		
		LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// attachToRoot is true, so the header becomes a child of lytHeader. The button and title
		// lookups below come after this step so that views from the inflated header can be found.
		mInflater.inflate(R.layout.header, lytHeader, true);	
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Exhibition hall map");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				// Returning true on ACTION_DOWN keeps the gesture routed to this listener, so
				// ACTION_UP arrives; every other action returns false. The pressed image is shown
				// on down and the normal one is restored on up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					
					// The text "homePage" in exhibitor_name selects the home screen. Any other
					// name sends the stored exhibitor data back to ActivityExhibitor unchanged.
					if(exhibitor_name.equals("homePage"))
					{
						Intent intent = new Intent(getApplicationContext(),ActivityHome.class);
						startActivity(intent);	
					}
					else
					{
						Intent myIntent = new Intent(getApplicationContext(), ActivityExhibitor.class);
						myIntent.putExtra("exhibitor_id",exhibitor_id);
						myIntent.putExtra("exhibitor_name",exhibitor_name);
						myIntent.putExtra("exhibitor_logo",exhibitor_logo);
						myIntent.putExtra("exhibitor_desc",exhibitor_desc);
						myIntent.putExtra("exhibitor_booth",exhibitor_booth);		
						myIntent.putExtra("exhibitor_website",exhibitor_website);
					    startActivity(myIntent);
					}
					// This activity is not finished after startActivity, so the map stays on the
					// back stack beneath the new screen.
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
				}
				return data;
			}
		});
		
		btnRight.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					// This opens a new ActivityHome the same way as the back button's home case;
					// this screen is not finished.
					Intent intent = new Intent(getApplicationContext(),ActivityHome.class);
					startActivity(intent);
					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
				}
				return data;
			}
		});
	}

	private LinearLayout btnLeft, btnRight;
	private RelativeLayout lytHeader;
	private TextView txtHeaderTitle;
	private MapView mapExhibitionHall;
	/**
	 * These fields belong to each instance, so every screen keeps the values it was started with.
	 */
	private int exhibitor_id;
	private String exhibitor_name,exhibitor_logo,exhibitor_desc,exhibitor_booth,exhibitor_website;
}
