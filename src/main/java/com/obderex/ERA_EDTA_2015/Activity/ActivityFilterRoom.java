/*
 * Shows the rooms from DatabaseHelper.getFilterRooms in a grid as filter items, marking those
 * already in the saved room filter. HandleRoomsItems builds the list and sets each item's applied
 * flag from the stored comma-separated room IDs. The right header button walks the same list and
 * rebuilds the ID string plus a matching string of venue names. It stores both only when the IDs
 * differ from the saved ones, then clears the later filter levels. The rooms field holds the state
 * shared by loading and saving, and the adapter is handed that same list object.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.FilterRoomsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityFilterRoom extends ActivityFilter
{
	private LinearLayout btnLeft, btnRight;
	private TextView txtHeaderTitle;
	private RelativeLayout lytHeader;
	GridView grdFilterRoom;

	/**
	 * rooms is null until HandleRoomsItems assigns it, and it stays null if the database call
	 * throws first.
	 */
	ArrayList<FilterItem> rooms;

	String filterSearch = "";
	String filterRoomNames = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_room);

		grdFilterRoom = (GridView)findViewById(R.id.grdFilterRoom);

		LayoutInflater minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		minflater.inflate(R.layout.header_filter, lytHeader, true);
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("Room");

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
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// A room's filter text must be a numeric ID, or parseInt throws. A room with no
					// venue row gets an empty name.
					filterSearch = "";
					filterRoomNames = "";
					// A null or empty list leaves both strings empty, so the saved filter is
					// compared with an empty value.
					if (rooms != null && rooms.size() > 0)
					{
						for (FilterItem room : rooms)
						{
							if (room.isFilterIsApplied())
							{
								DatabaseHelper db = new DatabaseHelper(getApplicationContext());
								String roomID = room.getFilterText();
								int roomNo = Integer.parseInt(roomID);
								ArrayList<Venues> venues = db.getARoom(roomNo);
								String roomName = venues.isEmpty() ? "" : venues.get(0).getName();
								// Worked example: applied rooms with IDs "12" and "15" build
								// filterSearch "12, 15, ", which is saved below as "12, 15" once
								// the last two characters are cut. The names string is built the
								// same way.
								filterRoomNames = filterRoomNames + roomName +", ";

								filterSearch = filterSearch + roomID +", ";
							}
						}
					}
					// An unchanged ID list skips every write, so the later filter levels keep
					// their values.
					if (AppPreferences.getFilterRoom().equals(withoutTrailingSeparator(filterSearch)))
					{
						Log.d("EDTA", "Filter not applied - same as before.");
					}
					else
					{
						Log.d("EDTA","Filter Accepted.");

						// The names string, not the ID string, decides between storing trimmed
						// values and storing empty ones; the else branch writes empty values for
						// both.
						if (filterRoomNames.length() > 2)
						{
							AppPreferences.setFilterRoomNames(filterRoomNames.substring(0, filterRoomNames.length() - 2));
							AppPreferences.setFilterRoom(filterSearch.substring(0, filterSearch.length() - 2));
						}
						else
						{
							AppPreferences.setFilterRoom("");
							AppPreferences.setFilterRoomNames("");
						}
						// This runs for any accepted change, including clearing the room filter to
						// empty.
						AppPreferences.clearFilterIfRoomChanged();
					}

					btnRight.setBackgroundColor(android.graphics.Color.WHITE);
					final Intent intent = new Intent(getApplicationContext(), ActivityFilter.class);
					startActivity(intent);
					return true;
				}

				return false;
			}
		});

		HandleRoomsItems();
	}

	public void HandleRoomsItems()
	{
		try
		{
			DatabaseHelper Database = new DatabaseHelper(this);

			rooms = new ArrayList<FilterItem>(Database.getFilterRooms());

			// With no saved room filter, every room keeps the applied state it had when loaded.
			if (!AppPreferences.getFilterRoom().equals(""))
			{
				// Splitting on commas with any surrounding whitespace turns the stored "12, 15"
				// back into "12" and "15". A part must equal getFilterText exactly to mark a room,
				// and saved IDs that match no room are ignored.
				ArrayList<String> filteredTimes = new ArrayList<String>(Arrays.asList(AppPreferences.getFilterRoom().split("\\s*,\\s*")));

				for (String room : filteredTimes)
				{
					for(FilterItem currentRoom : rooms)
					{
						if (currentRoom.getFilterText().equals(room))
						{
							currentRoom.setFilterIsApplied(true);
						}
					}
				}
			}

			GridView grid = (GridView)findViewById(R.id.grdFilterRoom);
			FilterRoomsAdapter adapter = new FilterRoomsAdapter(this, R.layout.list_item_filter_session_no, rooms);
			grid.setAdapter(adapter);
			grid.invalidate();
			Database.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
