/*
 * Shows the congress centre floor plans, one MBTiles file per level, under a header whose left
 * button goes back and whose right button opens a level picker. onCreate reads the floor stored in
 * AppPreferences, loads the matching tiles and resets the stored floor to an empty string. Unless
 * something sets the floor again before the next visit, that visit opens level 0. The picker,
 * showContextMenu, is static and reaches the map only through the static theMap field, which each
 * onCreate sets to its own view. It therefore acts on the map of the most recently created
 * instance, swapping that map's tile source and closing the dialog.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

public class ActivityTheMaps extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.the_map);
		
		// _appPrefs is static, so each new instance replaces the shared reference. setCurrentFloor
		// below is called on the class itself, not through this object.
		_appPrefs = new AppPreferences(getApplicationContext());
		theFloor = _appPrefs.getCurrentFloor();
		
		theMap = (MapView)findViewById(R.id.mapview);
		theMap.setMinZoomLevel(1);
		theMap.setZoom(2);
		
		// Switching on a String throws NullPointerException if getCurrentFloor returns null. The
		// literal "null" case only matches the text "null". Floors 1 to 3 load their level, the rest level0, and
		// then clears the stored floor. An unknown value loads no tiles at all.
		switch (theFloor) 
		{
			case "1":
			{
				theMap.setTileSource(new MBTilesLayer(this, "level1.mbtiles"));
				AppPreferences.setCurrentFloor("");
			}
			break;
			case "2":
			{
				theMap.setTileSource(new MBTilesLayer(this, "level2.mbtiles"));
				AppPreferences.setCurrentFloor("");
			}
			break;
			case "3":
			{
				theMap.setTileSource(new MBTilesLayer(this, "level3.mbtiles"));
				AppPreferences.setCurrentFloor("");
			}
			break;
			case "0":
			case "null":
			case "":
			{
				theMap.setTileSource(new MBTilesLayer(this, "level0.mbtiles"));
				AppPreferences.setCurrentFloor("");
			}
			break;
			// An unrecognised floor also leaves the stored value as it was, so the same value is
			// read again on the next create.
			default:
			{
				
			}
			break;
		}
		
		theMap.setSoundEffectsEnabled(true);
		theMap.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
		
		LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// The header is attached to lytHeader before btnLeft, btnRight and the title are looked
		// up, so views from this layout can be found.
		mInflater.inflate(R.layout.header_p_at_a_g, lytHeader, true);	
		
		btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
		btnRight = (LinearLayout)findViewById(R.id.btnRight);
		txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		
		txtHeaderTitle.setText("Congress centre map");
		
		btnLeft.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					
					// The normal image is restored before the synthetic back press, because that
					// press can close this screen.
					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					dispachBackKey();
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
				// Unlike the left button, this one has no pressed image. Only the down/up pair is
				// consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					
					// ActivityTheMaps.this is passed because a Dialog needs an activity context to
					// get a window token; a bare this here would be the anonymous listener.
					showContextMenu(ActivityTheMaps.this);
				}
				return data;
			}
		});
	}
	
	/**
	 * Builds and shows the level picker. Because the method is static, the level buttons find the
	 * map only through theMap, so an onCreate must already have run before a level is tapped. The
	 * context that is passed in is also the one used to open each tiles file.
	 */
	public static void showContextMenu(final Context context)
	{
		final Dialog dialog = new Dialog(context,R.style.dialog_style);
        // A transparent window background removes the default dialog background, so only what the
        // popup layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
		dialog.setContentView(R.layout.popup_context_the_maps);
		final Button btnCancelTheCongress = (Button) dialog.findViewById(R.id.btnCancelTheCongress);
		final Button level0 = (Button) dialog.findViewById(R.id.level0);
		final Button level1 = (Button) dialog.findViewById(R.id.level1);
		final Button level2 = (Button) dialog.findViewById(R.id.level2);
		final Button level3 = (Button) dialog.findViewById(R.id.level3);
		
		btnCancelTheCongress.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				// Each button in the picker consumes ACTION_DOWN so that its ACTION_UP is
				// delivered, and it acts only on the up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					dialog.dismiss();
				}
				return data;
			}
		});
		
		level0.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					// After the swap, the sound setting and the scroll limit are applied again
					// with the same bounds used in onCreate, and only then is the dialog closed.
					theMap.setTileSource(new MBTilesLayer(context, "level0.mbtiles"));
					theMap.setSoundEffectsEnabled(true);
					theMap.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
					
					dialog.dismiss();
				}
				return data;
			}
		});
		
		
		level1.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					theMap.setTileSource(new MBTilesLayer(context, "level1.mbtiles"));
					theMap.setSoundEffectsEnabled(true);
					theMap.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
					
					dialog.dismiss();
				}
				return data;
			}
		});
		
		level2.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					theMap.setTileSource(new MBTilesLayer(context, "level2.mbtiles"));
					theMap.setSoundEffectsEnabled(true);
					theMap.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
					
					dialog.dismiss();
				}
				return data;
			}
		});
		
		
		level3.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean data = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					data = true;
				}
				else if (event.getAction() ==  MotionEvent.ACTION_UP) 
				{
					data = true;
					theMap.setTileSource(new MBTilesLayer(context, "level3.mbtiles"));
					theMap.setSoundEffectsEnabled(true);
					theMap.setScrollableAreaLimit( new BoundingBox ( new LatLng(85, 175), new LatLng(-85, -175)) );
					
					dialog.dismiss();
				}
				return data;
			}
		});
		
		
        // The window is anchored at the bottom-left; with the width set to the full screen, this
        // pins it to the bottom edge.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
        
        int widthScreen = context.getResources().getDisplayMetrics().widthPixels;
        int heightScreen = context.getResources().getDisplayMetrics().heightPixels;
         
        int statusHeight = Utilities.getStatusBarHeight(context);
         
        // The height leaves out the status bar, so the dialog fills the area below it. For
        // example, a 1080 by 1920 display with a 75-pixel status bar gives a 1080 by 1845 window.
        dialog.getWindow().setLayout(widthScreen, (heightScreen - statusHeight));
             
		dialog.show();
	}

	private LinearLayout btnLeft, btnRight;
	private RelativeLayout lytHeader;
	private TextView txtHeaderTitle;
	String theFloor = "";
	private static AppPreferences _appPrefs;
	public static MapView theMap;
	private static int exhibitor_id;
	private static String exhibitor_name,exhibitor_logo,exhibitor_desc,exhibitor_booth,exhibitor_website;

	/**
	 * Sends a back key down and up through this activity's own dispatch, as a hardware back press
	 * would. With no back handling overridden here, the default behaviour finishes the activity.
	 */
	public void dispachBackKey()
	{
	    this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	    this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}}
