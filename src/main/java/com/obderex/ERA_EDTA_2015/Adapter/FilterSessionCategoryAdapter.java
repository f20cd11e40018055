/*
 * Binds category filter items to rows showing the category name, its colour swatch and a toggle
 * whose changes are written back into the FilterItem. The filter text is parsed as a category id,
 * and a fresh database helper looks up that category on every bind. The ViewHolder and its one
 * listener are created when a row is inflated. The toggle's tag is switched to the current item on
 * each bind, which ties the listener to the item now displayed.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class FilterSessionCategoryAdapter extends ArrayAdapter<FilterItem> {

	final ArrayList<FilterItem> list;

	public FilterSessionCategoryAdapter(Context context,
			int textViewResourceId, ArrayList<FilterItem> objects) {
		super(context, textViewResourceId, objects);

		this.list = objects;
	}

	/**
	 * Caches the name view, toggle and colour swatch of an inflated row, so rebinding skips
	 * findViewById.
	 */
	static class ViewHolder {
		protected TextView txtFilter;
		protected ToggleButton tglFilter;
		protected LinearLayout catColor;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater
					.inflate(R.layout.list_item_filter_category, parent, false);

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.catColor = (LinearLayout) row
					.findViewById(R.id.catColor);

			viewHolder.txtFilter = (TextView) row
					.findViewById(R.id.txtCategoryName);

			viewHolder.tglFilter = (ToggleButton) row
					.findViewById(R.id.tglCategory);

			// Looks up the item through the toggle's tag when the event fires, so one listener
			// serves whichever item the recycled row shows.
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

			// The tag is moved to this item before setChecked below. A listener fired by
			// setChecked then writes this item's own state back into it instead of altering the
			// previous item.
			row = convertView;
			((ViewHolder) row.getTag()).tglFilter.setTag(list.get(position));
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		FilterItem item = list.get(position);

		DatabaseHelper db = new DatabaseHelper(getContext());

		// The filter text must parse as an integer id. The first matching category is read without
		// a check, so the id has to exist.
		ArrayList<Categories> category = db.getThatCategory(Integer
				.parseInt(item.getFilterText()));

		String catColor = category.get(0).getColor();

		String catName = category.get(0).getName();

		// Closed only after both the colour and the name have been read.
		db.close();

		holder.txtFilter.setText(catName);

		holder.tglFilter.setChecked(item.isFilterIsApplied());

		// The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB". Other
		// strings make it throw IllegalArgumentException.
		holder.catColor.setBackgroundColor(Color.parseColor(catColor));

		return row;

	}

}
