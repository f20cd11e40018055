/*
 * Builds one row for each attended session, showing its category colour, room name, session link,
 * name and start and end times. The category and room come from the local database by id. An id of
 * 0, an empty lookup or a "null" link shows a neutral value instead. Each row and its order button
 * are tagged with the session so handlers can read it.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCongressAttendedSessionsAdapter extends ArrayAdapter<Sessions> {

	/**
	 * The same list given to the super constructor; rows are read from it by position.
	 */
	final ArrayList<Sessions> list;

	public MyCongressAttendedSessionsAdapter(Context context,
			int textViewResourceId, ArrayList<Sessions> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_attended_session, parent, false);
		} 

		Sessions session = list.get(position);
		// Both the row and the order button carry the session, so a click handler gets it without
		// using the position.
		row.setTag(session);

		Button catColor = (Button) row.findViewById(R.id.imgCatColor);
		Button btnOrder = (Button) row.findViewById(R.id.btnOrder);
		btnOrder.setTag(session);

		// Opened before the branch and closed after it, so the helper is released whether or not a
		// category lookup happened.
		DatabaseHelper GetCategory = new DatabaseHelper(getContext());

		// Category id 0 means no category and gives light grey. Otherwise the first matching
		// category's colour string is passed to Color.parseColor.
		if (session.getCategory_id() != 0) {
			ArrayList<Categories> Category = GetCategory.getThatCategory(session.getCategory_id());
			String categoryColor = Category.get(0).getColor();
			catColor.setBackgroundColor(Color.parseColor(categoryColor));
		} else {
			catColor.setBackgroundColor(Color.LTGRAY);
		}
		GetCategory.close();
		
		TextView txtSessionName = (TextView) row.findViewById(R.id.txtSessionName);
		TextView txtRoomName = (TextView) row.findViewById(R.id.txtRoomName);
		TextView txtSessionNo = (TextView) row.findViewById(R.id.txtSessionNo);
		
		// A venue id of 0 or a venue with no row both leave the room name blank, which also clears
		// text left from a recycled row.
		if (session.getVenue_id() != 0) {
			
			DatabaseHelper dbGetARoom = new DatabaseHelper(getContext());
			ArrayList<Venues> room = dbGetARoom.getARoom(session.getVenue_id());
			dbGetARoom.close();
			
			if (room.size() > 0) {
				txtRoomName.setText(room.get(0).getName());
			} else
				txtRoomName.setText("");
			
		} else
			txtRoomName.setText("");
		
		// The text "null" stands for a missing link and is shown as blank.
		txtSessionNo.setText(session.getLink().equals("null") ? "" : session.getLink());
		txtSessionName.setText(session.getName());

		TextView txtTimeFrom = (TextView) row.findViewById(R.id.txtTimeFrom);
		TextView txtTimeTo = (TextView) row.findViewById(R.id.txtTimeTo);
		
		try {
			
			String startTime = session.getStart_time();
			String endTime = session.getEnd_time();

			// Times are stored in this full pattern, and only hours and minutes are shown;
			// 09:30:00 displays as 09:30.
			SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date timeStart = toFullDate.parse(startTime);
			Date timeEnd = toFullDate.parse(endTime);
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String shortTimeStart = sdf.format(timeStart), shortTimeEnd = sdf.format(timeEnd);
			
			txtTimeFrom.setText(shortTimeStart);
			txtTimeTo.setText(shortTimeEnd);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return row;
	}
}
