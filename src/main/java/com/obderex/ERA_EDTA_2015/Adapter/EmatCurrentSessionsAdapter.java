/*
 * Lists sessions as rows with a category colour strip, a link text and a name, and lets each row
 * expand to show its talks in a grid. getView colours the strip from the session's category looked
 * up in the database and starts every bound row collapsed. It then installs a touch listener that,
 * on release, either loads the session's talks into an EmatCurrentTalkAdapter and shows the grid,
 * or clears and hides it. Each database helper is opened for one lookup and closed right after.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.ExpandableHeightGridView;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class EmatCurrentSessionsAdapter extends ArrayAdapter<Sessions> {
    final ArrayList<Sessions> list;
    int session_id;
    
    public EmatCurrentSessionsAdapter(Context context, int textViewResourceId,
    		ArrayList<Sessions> objects) {
        super(context, textViewResourceId, objects);
        
        this.list = objects;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	
    	
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_emat_current_session, parent, false);
        }
        
        final Sessions session = list.get(position);
        row.setTag(session);
        
        Button catColor = (Button)row.findViewById(R.id.imgCatColor);
        final LinearLayout lytCurrentSession = (LinearLayout)row.findViewById(R.id.lytCurrentSession);
        
        TextView txtSessionName = (TextView)row.findViewById(R.id.txtSessionName);
        TextView txtSessionNo = (TextView)row.findViewById(R.id.txtSessionNo);
        
        final ExpandableHeightGridView grid = (ExpandableHeightGridView)row.findViewById(R.id.grdTalks);
        
        DatabaseHelper GetCategory = new DatabaseHelper(getContext());
        String categoryColor;
        
        // Category id 0 means no category, so the strip is light grey. Any other id takes the
        // colour string of the first matching category and passes it to Color.parseColor, which
        // accepts forms such as "#RRGGBB".
        if (session.getCategory_id() != 0)
        {
        	ArrayList<Categories> category = GetCategory.getThatCategory(session.getCategory_id());
        	categoryColor = category.get(0).getColor();
        	
        	catColor.setBackgroundColor(Color.parseColor(categoryColor));
        } else {
        	catColor.setBackgroundColor(Color.LTGRAY);
        }
        
        // Closed on both paths, after any lookup has finished.
        GetCategory.close();
        
        // The link can hold the literal text "null". That value is shown as blank, and any other
        // value is shown as is.
        txtSessionNo.setText(session.getLink().equals("null")? "" : session.getLink());
        txtSessionName.setText(session.getName());
        
        session_id = session.getSession_id();
        
        // Every bind starts collapsed, so a recycled row that was expanded for another session
        // does not show that session's talks.
        grid.setVisibility(View.GONE);
        
        // A new listener replaces the old one on each bind, so it captures this position's session
        // and grid, not those of the row's earlier item.
        lytCurrentSession.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean evtReturn = false;
				// Claiming ACTION_DOWN is what lets ACTION_UP arrive. Any other action returns
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					evtReturn = true;
				else if (event.getAction() == MotionEvent.ACTION_UP) {

					// The grid's visibility is the toggle state. A hidden grid is filled with this
					// session's talks and shown; a visible one is emptied and hidden.
					if (grid.getVisibility() != View.VISIBLE) {

						DatabaseHelper Database = new DatabaseHelper(
								getContext());

						// The helper is closed straight after the query. The talks are held in a
						// fresh list that the new adapter keeps.
						ArrayList<Talks> talks = new ArrayList<Talks>(
								Database.getTalksByCurrentSession(session.getSession_id()));

						Database.close();

						EmatCurrentTalkAdapter adapter = new EmatCurrentTalkAdapter(
								getContext(), R.layout.list_item_emat_current_talk,
								talks);

						// Detaches any earlier adapter before attaching the new one. The grid is
						// then redrawn and marked expanded and visible.
						grid.setAdapter(null);
						grid.setAdapter(adapter);
						grid.invalidate();
						grid.setExpanded(true);
						grid.setVisibility(View.VISIBLE);
					} else {

						// Collapsing drops the talk adapter, so the next expand queries the talks
						// again.
						grid.setAdapter(null);
						grid.setExpanded(false);
						grid.setVisibility(View.GONE);

					}

					evtReturn = true;
				}

				return evtReturn;
			}//touchlistener
		});
        
        
        return row;
    }
}
