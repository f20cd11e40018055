/*
 * Shows each exhibitor's logo and name in a list row. The logo is a bundled drawable when
 * Utilities.getResId finds one for the lowercased exhibitor name. Otherwise it is loaded from the
 * exhibitor's logo URL through UrlImageViewHelper, with a placeholder drawable shown in the
 * meantime. The row is tagged with its exhibitor for later lookup.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ExhibitorsAdapter extends ArrayAdapter<Exhibitors> {
    final ArrayList<Exhibitors> list;
    
    public ExhibitorsAdapter(Context context, int textViewResourceId,
    		ArrayList<Exhibitors> objects) {
        super(context, textViewResourceId, objects);
        
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_exhibitor, parent, false);
        }
        
        final Exhibitors exhibitor = list.get(position);
        row.setTag(exhibitor);
        
        int imageResId;
        
        // The name is lowercased and looked up among the R.drawable fields. A result of -1 is
        // taken to mean no bundled image exists, which sends the row down the URL path below.
        imageResId = Utilities.getResId(exhibitor.getName().toLowerCase(), R.drawable.class);
        
        final ImageButton exhibitorLogo = (ImageButton)row.findViewById(R.id.imgExhibitorsLogo);
        
        //if image is not static, load it from the URL with a placeholder
        if (imageResId == -1)
        {
        	String imageUrl = exhibitor.getLogo();
            // The placeholder drawable is shown until the image at the logo URL is loaded into the
            // button.
            UrlImageViewHelper.setUrlDrawable(exhibitorLogo, imageUrl, R.drawable.exhibitors_placeholder);
            
        } else {
        
        	// A bundled drawable needs no network load.
        	exhibitorLogo.setImageResource(imageResId);
        	
        }
        
        
        final TextView textView = (TextView)row.findViewById(R.id.txtExhibitorName);
        // Reads the same item bound above, so the name matches the logo.
        textView.setText(list.get(position).getName());
        
        
        
        return row;
    }
}
