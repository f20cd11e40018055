/*
 * Binds talks to rows with a title and an order toggle, and decides whether the toggle or one of
 * two text labels appears. For each row it queries the database twice: once for whether the talk
 * is already in orders, and once for whether it is in the current orders. These results set the
 * toggle's checked state and whether it can be tapped. The talk's availability flags then override
 * visibility, showing the NDT label or the not-available label instead of the toggle.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class EmatCurrentTalkAdapter extends ArrayAdapter<Talks> {
    final ArrayList<Talks> list;
    String speakerFullName = "";
    int talk_id;
    /**
     * Overwritten on every getView call, so these hold values for the latest bound row only.
     */
    boolean inOrders = false, inMyCurrentOrders = false;
    
    public EmatCurrentTalkAdapter(Context context, int textViewResourceId,
    		ArrayList<Talks> objects) {
        super(context, textViewResourceId, objects);
        
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_emat_current_talk, parent, false);
        }
        
        Talks talk = list.get(position);
        row.setTag(talk);
        
        TextView txtSessionDetailsTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        ToggleButton chkToOrder = (ToggleButton)row.findViewById(R.id.chkOrder);
        
        TextView txtNotA = (TextView)row.findViewById(R.id.txtNotA);
        TextView txtNDT = (TextView)row.findViewById(R.id.txtNDT);
        
        txtSessionDetailsTalkName.setText(talk.getTitle());
        
        // Resets all three views to the default before the checks below. A recycled row would
        // otherwise keep the visibility chosen for its previous talk.
        chkToOrder.setVisibility(View.VISIBLE);
        txtNDT.setVisibility(View.GONE);
        txtNotA.setVisibility(View.GONE);
        
        talk_id = talk.getTalk_id();
        
        // Two helpers, each closed right after its single query.
        DatabaseHelper DBHelper2 = new DatabaseHelper(getContext());

		inOrders = DBHelper2.isItInOrders(talk_id);

		DBHelper2.close();

		DatabaseHelper DBHelper3 = new DatabaseHelper(getContext());

		inMyCurrentOrders = DBHelper3.isItInCurrentOrders(talk_id);

		DBHelper3.close();
        
        // A talk already in orders is shown checked and cannot be tapped. Otherwise the toggle
        // mirrors whether the talk is in the current orders, and it stays tappable.
        if (inOrders) {
			// Clickable is set back to true for talks not in orders, since a recycled row may
			// have been locked before.
			chkToOrder.setClickable(false);
			chkToOrder.setChecked(inOrders);
		} else {
			chkToOrder.setClickable(true);
			chkToOrder.setChecked(inMyCurrentOrders);
		}
        
        // Both flags are ints, and only the value 1 counts as set.
        boolean ndt = talk.getAvailable_ndt() == 1;
		boolean ematAvailable = talk.getAvailable_as_emat() == 1;
        
        // NDT takes precedence. With ndt 1 the NDT label shows whatever the EMAT flag is. With ndt
        // 0 and emat 0 the not-available label shows. With ndt 0 and emat 1 the toggle from the
        // reset stays visible.
        if (ndt) {
        	
        	txtNDT.setVisibility(View.VISIBLE);
        	chkToOrder.setVisibility(View.GONE);
        	txtNotA.setVisibility(View.GONE);
        	
        }
        
        
        if (!ndt) {
        	
        	if (!ematAvailable) {
        		
        		txtNDT.setVisibility(View.GONE);
            	chkToOrder.setVisibility(View.GONE);
            	txtNotA.setVisibility(View.VISIBLE);
        		
        	}
        }
        
        return row;
    }
}
