/*
 * Binds poster sessions to rows showing the session name, its link as the session number, the
 * fixed room label "Poster area" and the start day as day and month. No database is used; every
 * value comes from the Sessions item at the row's position.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PosterSessionsAdapter extends ArrayAdapter<Sessions> {

final ArrayList<Sessions> list;

public PosterSessionsAdapter(Context context, int textViewResourceId, ArrayList<Sessions> objects) {
        super(context, textViewResourceId, objects);
        list = objects;

        }


@Override
public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.list_item_poster, parent, false);

        }


        Sessions session = list.get(position);

        // The tag lets code holding the row view get back its Sessions item.
        row.setTag(session);

        TextView txtSessionName = (TextView) row.findViewById(R.id.txtSessionName);
        txtSessionName.setText(list.get(position).getName());

        TextView txtSessionRoom = (TextView) row.findViewById(R.id.txtRoomName);

        TextView txtSessionDate = (TextView) row.findViewById(R.id.txtDate);

        TextView txtSessionNo = (TextView) row.findViewById(R.id.txtSessionNo);

        // Every poster row shows this same room text, whatever venue the session has.
        txtSessionRoom.setText("Poster area");
        txtSessionNo.setText(list.get(position).getLink());

        txtSessionName.setText(list.get(position).getName());


        try {
            String startTime = list.get(position).getStart_time();

            // The start time is parsed from "yyyy-MM-dd HH:mm:ss" and shown as two-digit day and
            // month, each followed by a dot, with no year.
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time_start = toFullDate.parse(startTime);

            SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.");
            String short_date_session = sdd.format(time_start);
            txtSessionDate.setText(short_date_session);

        } catch (ParseException e) {
             // When the time cannot be parsed, the date view is not set and keeps its earlier
             // text.
             e.printStackTrace();
         }
        return row;
        }
        }
