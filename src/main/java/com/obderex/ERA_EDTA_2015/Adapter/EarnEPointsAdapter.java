/*
 * Binds each EarnEPoints item to a list row showing its title, its points value and a check-box
 * image. getView reuses the recycled row when one is given and tags it with its item. It then maps
 * two string markers: points "-1" shows "unlimited" and hides the points label, and done "1" shows
 * the ticked box.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Model.EarnEPoints;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class EarnEPointsAdapter extends ArrayAdapter<EarnEPoints> {
    /**
     * The same list handed to the superclass. getView reads items from it by position.
     */
    final ArrayList<EarnEPoints> list;
    
    public EarnEPointsAdapter(Context context, int textViewResourceId,
    		ArrayList<EarnEPoints> objects) {
        super(context, textViewResourceId, objects);
        
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_epoints, parent, false);
        }
        
        EarnEPoints EPoints = list.get(position);
        // Stores the item on the row so code holding only the view can get back to its data.
        row.setTag(EPoints);
        
        TextView txtText = (TextView)row.findViewById(R.id.txtText);
        TextView txtValue = (TextView)row.findViewById(R.id.txtValue);
        TextView txtEPoints = (TextView)row.findViewById(R.id.txtEPoints);
        
        ImageButton imgBox = (ImageButton)row.findViewById(R.id.imgBox);
        
        txtText.setText(EPoints.getTitle());
        
        boolean boxChecked = false;
        
        // Only the exact string "1" counts as done. "0", an empty string or any other value shows
        // the empty box.
        boxChecked = EPoints.getDone().equals("1") ? true : false;
        
        
        // A points value of "-1" marks an item with no limit. For example, "5" is shown as "5",
        // while "-1" is shown as "unlimited" with the points label hidden.
        if (EPoints.getPoints().equals("-1")) {
        	
        	txtValue.setText("unlimited");
        	
        	txtEPoints.setVisibility(View.GONE);
        	
        } else 
        	txtValue.setText(EPoints.getPoints());
        
        // Both branches set an image, so a recycled row never keeps the previous item's box state.
        if (boxChecked)
        	imgBox.setImageResource(R.drawable.check_box_true);
        else
        	imgBox.setImageResource(R.drawable.check_box_false);
        
        return row;
    }
}
