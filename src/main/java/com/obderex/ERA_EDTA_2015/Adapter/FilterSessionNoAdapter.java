/*
 * Binds session-number filter items to rows that show the filter text as is, next to a toggle.
 * Tapping the toggle writes the applied flag back into the FilterItem. No database lookup is made.
 * A ViewHolder with one listener is created per inflated row, and the toggle's tag is re-pointed
 * at the current item on each bind.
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

import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class FilterSessionNoAdapter extends ArrayAdapter<FilterItem> {

	final ArrayList<FilterItem> list;

	public FilterSessionNoAdapter(Context context, int textViewResourceId,
			ArrayList<FilterItem> objects) {
		super(context, textViewResourceId, objects);

		this.list = objects;
	}

	/**
	 * Holds the text and toggle views of an inflated row, so recycled rows avoid findViewById.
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

			// Resolves the item from the toggle's tag at event time, so the one listener on a
			// reused row updates the item that row currently shows.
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

			// Moves the toggle's tag to this item before setChecked runs. A listener fired by
			// setChecked then updates this item with its own flag, not the item shown before.
			row = convertView;
			((ViewHolder) row.getTag()).tglFilter.setTag(list.get(position));
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		// The filter text is shown unchanged, for example "12" appears as "12".
		holder.txtFilter.setText(list.get(position).getFilterText());
		holder.tglFilter.setChecked(list.get(position).isFilterIsApplied());

		return row;

	}

}
