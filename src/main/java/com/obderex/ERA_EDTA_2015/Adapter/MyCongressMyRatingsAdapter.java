/*
 * Binds each Sessions item to a rated-session row showing a checkbox image for whether the session
 * is fully rated, plus its name, room and link. For each row, getView reuses or inflates the
 * layout. It then opens a DatabaseHelper for the rating check and, only when the venue id is
 * non-zero, another one for the room lookup. Each helper is closed right after its query.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class MyCongressMyRatingsAdapter extends ArrayAdapter<Sessions> {

    /**
     * The same list passed to the superclass; getView reads items from this reference by position.
     */
    final ArrayList<Sessions> list;

    public MyCongressMyRatingsAdapter(Context context, int textViewResourceId, ArrayList<Sessions> objects) {
        super(context, textViewResourceId, objects);
        list = objects;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A recycled row is reused as is; the checkbox image and every text view are set again
        // below for the new position.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_rated_session, parent, false);

        }


        Sessions session = list.get(position);

        // The tag lets code holding the row view get back its Sessions item.
        row.setTag(session);

        Button imgCatColor = (Button) row.findViewById(R.id.imgCatColor);

        ImageButton btnFavourite = (ImageButton) row.findViewById(R.id.btnChecked);
        DatabaseHelper dbFull = new DatabaseHelper(getContext());
        int id = session.getSession_id();
        boolean itFullyRated = dbFull.isItFullyRated(id);
        dbFull.close();
        // A fully rated session shows the filled checkbox; anything else shows the empty one.
        btnFavourite.setImageResource(itFullyRated ? R.drawable.checkbox_full : R.drawable.checkbox_empty);



        TextView txtSessionName = (TextView) row.findViewById(R.id.txtSessionName);
        TextView txtRoomName = (TextView) row.findViewById(R.id.txtRoomName);
        TextView txtSessionNo = (TextView) row.findViewById(R.id.txtSessionNo);


        String theRoomName = "";

        // Venue id 0 means no room, so the lookup is skipped. The room text is cleared in every
        // branch without a name because a recycled row may still show another session's room.
        if(session.getVenue_id()!=0) {
            DatabaseHelper dbGetARoom = new DatabaseHelper(getContext());

            ArrayList<Venues> room;
            room = dbGetARoom.getARoom(session.getVenue_id());
            dbGetARoom.close();


            if (room.size() > 0) {
                theRoomName = room.get(0).getName();
                txtRoomName.setText(theRoomName);
            } else {
                txtRoomName.setText("");
            }
        }
        else{
            txtRoomName.setText("");
        }

        // A link stored as the literal text "null" shows as empty; getLink() must not return null
        // here, since equals is called on it.
        txtSessionNo.setText(session.getLink().equals("null")?"": session.getLink());

        txtSessionName.setText(session.getName());





        return row;
    }
}
