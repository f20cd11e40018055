/*
 * Binds room filter items to rows showing a room name and a toggle. Tapping the toggle writes the
 * applied flag back into the FilterItem. Each item's filter text holds a numeric room id, which
 * getView parses and resolves to a room name through the database. A ViewHolder is built once per
 * inflated row, and the toggle's tag is re-pointed at the current item on every bind, so the row's
 * single listener always updates the item now shown.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class FilterRoomsAdapter extends ArrayAdapter<FilterItem> {

	final ArrayList<FilterItem> list;

	public FilterRoomsAdapter(Context context, int textViewResourceId,
			ArrayList<FilterItem> objects) {
		super(context, textViewResourceId, objects);

		this.list = objects;
	}

	/**
	 * Keeps the two child views of an inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		protected TextView txtFilter;
		protected ToggleButton tglFilter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.list_item_filter_session_no,
					parent, false);

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.txtFilter = (TextView) row
					.findViewById(R.id.txtFilterSesNo);

			viewHolder.tglFilter = (ToggleButton) row
					.findViewById(R.id.tglFilterSesNo);

			// Attached once per inflated row. It reads the item from the toggle's tag when the
			// event fires instead of capturing a position, so it stays correct after the row is
			// recycled.
			viewHolder.tglFilter
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							FilterItem element = (FilterItem) viewHolder.tglFilter
									.getTag();
							element.setFilterIsApplied(buttonView.isChecked());
						}
					});

			row.setTag(viewHolder);

			viewHolder.tglFilter.setTag(list.get(position));

		} else {

			// Re-tagging here, before setChecked below, matters. setChecked can fire the listener,
			// and with the tag already on this item the listener only re-stores this item's own
			// flag, not the previous item's.
			row = convertView;
			((ViewHolder) row.getTag()).tglFilter.setTag(list.get(position));
		}

		DatabaseHelper db = new DatabaseHelper(getContext());

		String roomID = list.get(position).getFilterText();

		// The filter text must be a plain integer such as "12". Integer.parseInt throws
		// NumberFormatException for anything else.
		int roomNo = Integer.parseInt(roomID);

		ArrayList<Venues> Venue = db.getARoom(roomNo);

		// No room matches id 0 or an unknown id; the name is then blank.
		String roomName = Venue.isEmpty() ? "" : Venue.get(0).getName();

		ViewHolder holder = (ViewHolder) row.getTag();

		holder.txtFilter.setText(roomName);
		// Restores the toggle from the model, so the item's applied flag, not the recycled row,
		// decides what is shown.
		holder.tglFilter.setChecked(list.get(position).isFilterIsApplied());

		return row;

	}

}
