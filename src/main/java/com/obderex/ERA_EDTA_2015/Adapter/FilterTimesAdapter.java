/*
 * Shows each filter item as a row holding its text and an on/off toggle, and writes every toggle
 * change back into that item's applied flag. A row's listener is attached only once, when the row
 * is first inflated. The listener finds its item through the toggle's tag rather than through the
 * position, so re-tagging a recycled row points the same listener at the new item.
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

public class FilterTimesAdapter extends ArrayAdapter<FilterItem> {

	/**
	 * Holds the row's two child views so a recycled row skips the findViewById lookups; it is
	 * stored as the row's tag.
	 */
	static class ViewHolder {
		protected ToggleButton tglFilter;
		protected TextView txtFilter;
	}

	/**
	 * The same list given to the super constructor; rows read their item from it by position.
	 */
	final ArrayList<FilterItem> list;

	public FilterTimesAdapter(Context context, int textViewResourceId,
			ArrayList<FilterItem> objects) {
		super(context, textViewResourceId, objects);
		list = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_filter_time, parent,
					false);

			// The final copy lets the anonymous listener below reach this holder's toggle.
			final ViewHolder newHolder = new ViewHolder();
			viewHolder = newHolder;
			viewHolder.txtFilter = (TextView) row
					.findViewById(R.id.txtTimeFrom);
			viewHolder.tglFilter = (ToggleButton) row
					.findViewById(R.id.tglFilterTime);
			viewHolder.tglFilter
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The item comes from the tag at the moment of the change, not from
							// the position captured at inflation, so it follows row reuse.
							FilterItem element = (FilterItem) newHolder.tglFilter
									.getTag();
							element.setFilterIsApplied(buttonView.isChecked());
						}
					});
			row.setTag(viewHolder);
			viewHolder.tglFilter.setTag(list.get(position));

		} else {

			viewHolder = (ViewHolder) row.getTag();
			// The tag must be set before setChecked below, because setChecked can fire the
			// listener; the listener then writes the item's own state back to that same item
			// instead of to the row's previous item.
			viewHolder.tglFilter.setTag(list.get(position));
		}

		viewHolder.txtFilter.setText(list.get(position).getFilterText());
		viewHolder.tglFilter.setChecked(list.get(position).isFilterIsApplied());

		return row;

	}
}
