/*
 * Fills each timeline row with a talk's title, start and end times, its session's link and room,
 * and a colour strip for the session's category. getView chains the lookups: the item's talk id
 * gives the talk, the talk's session id gives the session, and the session's venue and category
 * ids give the room and the colour. Each lookup goes through a fresh DatabaseHelper that is closed
 * after its query. Intermediate values land in instance fields that every getView call overwrites,
 * so they only ever hold the row bound last.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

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
import com.obderex.ERA_EDTA_2015.Model.MyTimeline;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyTimelineAdapter extends ArrayAdapter<MyTimeline> {


    final ArrayList<MyTimeline> list;


    public MyTimelineAdapter(Context context, int textViewResourceId, ArrayList<MyTimeline> objects) {
        super(context, textViewResourceId, objects);
        list = objects;

    }

    /**
     * Overwritten on each getView call; they carry no state from one row to the next.
     */
    String theRoomName = "";
    String talk_name = "";
    String ses_no;
    String ses_category;
    int room_id;
    int category_id;
    int talk_id;
    int ses_id;




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_my_timeline, parent, false);

        }

        MyTimeline timeline_item = list.get(position);

        row.setTag(timeline_item);

        TextView txtTalkName = (TextView) row.findViewById(R.id.txtTalkName);

        TextView txtTimeFrom = (TextView) row.findViewById(R.id.txtTimeFrom);
        TextView txtTimeTo = (TextView) row.findViewById(R.id.txtTimeTo);
        TextView txtSessionNo = (TextView) row.findViewById(R.id.txtSessionNo);
        TextView txtRoomName = (TextView) row.findViewById(R.id.txtRoomName);

        DatabaseHelper DBHelper = new DatabaseHelper(getContext());
        // Same item as timeline_item; its talk id starts the lookup chain.
        talk_id = list.get(position).getTalk_id();

        final ArrayList<Talks> Talk;
        Talk = DBHelper.getThatTalk(talk_id);
        DBHelper.close();


        // Assumes the talk exists; an empty result throws IndexOutOfBoundsException, and the same
        // holds for the session and (a category id other than 0) category lookups below.
        ses_id = Talk.get(0).getSession_id();


        DatabaseHelper GetDBSession = new DatabaseHelper(getContext());
        ArrayList<Session> Session1;
        Session1 = GetDBSession.getThatSession(ses_id);
        GetDBSession.close();

        // The session's link fills the session number field of the row.
        ses_no = Session1.get(0).getLink();
        talk_name = Talk.get(0).getTitle();

        txtTalkName.setText(talk_name);
        txtSessionNo.setText(ses_no);


        room_id = Session1.get(0).getVenue_id();

        DatabaseHelper DBHelp2getaRoom = new DatabaseHelper(getContext());
        ArrayList<Venues> Venue;
        Venue = DBHelp2getaRoom.getARoom(room_id);
        DBHelp2getaRoom.close();

        // An unknown venue, shown by an empty lookup result, gives no room name instead of
        // throwing.
        theRoomName = Venue.isEmpty() ? "" : Venue.get(0).getName();

        txtRoomName.setText(theRoomName);


        // The category lookup runs even for id 0, but its result is only read when the id is
        // non-zero.
        category_id = Session1.get(0).getCategory_id();
        DatabaseHelper GetCategory = new DatabaseHelper(getContext());
        ArrayList<Categories> Category;
        Category = GetCategory.getThatCategory(category_id);
        GetCategory.close();
        Button catColor = (Button) row.findViewById(R.id.imgCatColor);
        // A category id of 0 means no category and shows light gray. Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot read, e.g. anything other than
        // "#RRGGBB" or "#AARRGGBB" forms or a known name.
        if (category_id != 0) {
            String categoryColor = Category.get(0).getColor();
            catColor.setBackgroundColor(Color.parseColor(categoryColor));
        } else {
            catColor.setBackgroundColor(Color.LTGRAY);
        }


        try {
            String start = Talk.get(0).getStart_time();
            String end = Talk.get(0).getEnd_time();


            // Times are stored as "yyyy-MM-dd HH:mm:ss" and shown as hours and minutes, so a
            // stored value at half past nine shows as "09:30".
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time_start = toFullDate.parse(start);
            Date time_end = toFullDate.parse(end);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            String short_time_start = sdf.format(time_start);
            String short_time_end = sdf.format(time_end);

            txtTimeFrom.setText(short_time_start);
            txtTimeTo.setText(short_time_end);


        } catch (ParseException e) {
            // On a parse failure the time views are not set, so they keep whatever text the row
            // view held before.
            e.printStackTrace();
        }
        return row;
    }

}
