/*
 * Builds each row of a list of Sessions, showing a category color swatch, the room name, a session
 * number, the session name, the start and end times and the date. getView reuses the recycled row
 * when one is given, otherwise inflates list_item_session, and tags the row with its Sessions
 * object. It then opens short-lived DatabaseHelper instances to look up the category and the venue
 * by their ids. The time strings are parsed and reformatted in one try block, so the three time
 * and date views are set only when both strings parse.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("SimpleDateFormat")
public class ScientificSessionsAdapter extends ArrayAdapter<Sessions> {

    /**
     * The same list handed to the superclass; getView reads it directly by position.
     */
    final ArrayList<Sessions> list;

    public ScientificSessionsAdapter(Context context, int textViewResourceId,
                                     ArrayList<Sessions> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_session, parent, false);
        }

        Sessions session = list.get(position);
        row.setTag(session);
        // setting a color to color panel, according to a category name
        // set background category color
        Button catColor = (Button)row.findViewById(R.id.imgCatColor);

        DatabaseHelper GetCategory = new DatabaseHelper(getContext());
        // Category id 0 means no category and gets light gray. For any other id the first returned
        // category supplies the color, so that category is expected to exist and its color string
        // to be in a form Color.parseColor accepts, such as #RRGGBB.
        if(session.getCategory_id() != 0){
            // get a color string from database, from a related category
            ArrayList<Categories> Category = GetCategory.getThatCategory(session.getCategory_id());

            String categoryColor = Category.get(0).getColor();

            catColor.setBackgroundColor(Color.parseColor(categoryColor));
        }
        else{
            // by default, set to light gray
            catColor.setBackgroundColor(Color.LTGRAY);
        }
        GetCategory.close();

        TextView txtSessionName = (TextView)row.findViewById(R.id.txtSessionName);
        TextView txtSessionRoom = (TextView)row.findViewById(R.id.txtRoomName);

        TextView txtSessionDate = (TextView)row.findViewById(R.id.txtDate);
        TextView txtSessionNo = (TextView)row.findViewById(R.id.txtSessionNo);

        // Venue id 0 means no room; otherwise the first returned venue is shown, or no room when
        // the venue is unknown.
        if(session.getVenue_id() != 0) {
            DatabaseHelper dbGetARoom = new DatabaseHelper(getContext());
            ArrayList<Venues> room = dbGetARoom.getARoom(session.getVenue_id());
            dbGetARoom.close();
            txtSessionRoom.setText(room.isEmpty() ? "" : room.get(0).getName());
        }
        else{
            txtSessionRoom.setText("");
        }

        // set session number from link string in Sessions table
        if(!session.getLink().equals("null"))
            txtSessionNo.setText(session.getLink());
        else
            txtSessionNo.setText("");

        // setting name
        txtSessionName.setText(session.getName());

        TextView txtTimeFrom = (TextView)row.findViewById(R.id.txtTimeFrom);
        TextView txtTimeTo = (TextView)row.findViewById(R.id.txtTimeTo);

        // setting time (From, To)
        try {

            String startTime = session.getStart_time();
            String endTime = session.getEnd_time();

            // Both stored times must match this full pattern; for example a start ending in
            // 09:05:00 shows 09:05 in the From view, and the day is written as dd.MM.yyyy. with a
            // trailing dot.
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date timeStart = toFullDate.parse(startTime);
            Date timeEnd = toFullDate.parse(endTime);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String shortTimeStart = sdf.format(timeStart);
            String shortTimeEnd = sdf.format(timeEnd);

            txtTimeFrom.setText(shortTimeStart);

            txtTimeTo.setText(shortTimeEnd);

            SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.yyyy.");
            String shortDateSession = sdd.format(timeStart);

            txtSessionDate.setText(shortDateSession);

        } catch (ParseException e) {
            // Both strings are parsed before any view is set, so if either fails the From, To and
            // date views keep the text they already had and only the stack trace is printed.
            e.printStackTrace();
        }

        return row;
    }
}
