/*
 * Builds each row of a session's list of talks in the list_item_talk layout, showing the title,
 * the speaker, the start and end times, a timeline toggle and three availability icons. getView
 * reuses or inflates the row and tags it with its Talks object. It then asks DatabaseHelper for
 * the speaker by speaker id and whether the talk id is on the timeline. The eMat, NDT and Q&A
 * flags come from the talk itself, and the times are cut from full timestamps down to hours and
 * minutes.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SessionAdapter extends ArrayAdapter<Talks> {

    final ArrayList<Talks> list;

    /**
     * Rewritten on each getView call, so these fields reflect only the row bound last.
     */
    int talk_id;
    String speakerFullName = "";
    boolean onMyTimeline = false;

    public SessionAdapter(Context context, int textViewResourceId,
                          ArrayList<Talks> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_talk, parent, false);
        }

        Talks talk = list.get(position);
        row.setTag(talk);

        TextView txtSessionDetailsTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSessionDetailsTalkSpeaker = (TextView)row.findViewById(R.id.txtSessionDetailsTalkSpeaker);
        TextView txtSessionDetailsTalkFrom = (TextView)row.findViewById(R.id.txtSessionDetailsTalkFrom);
        TextView txtSessionDetailsTalkTo = (TextView)row.findViewById(R.id.txtSessionDetailsTalkTo);

        // new marks
        ToggleButton chkToTimeline = (ToggleButton)row.findViewById(R.id.chkToTimeline);
        ImageButton imgIndicatorEmat = (ImageButton)row.findViewById(R.id.imgIndicatorEmat);
        ImageButton imgIndicatorNDT = (ImageButton)row.findViewById(R.id.imgIndicatorNDT);
        ImageButton imgIndicatorQandA = (ImageButton)row.findViewById(R.id.imgIndicatorQandA);

        txtSessionDetailsTalkName.setText(talk.getTitle());

        DatabaseHelper DBHelper = new DatabaseHelper(getContext());
        ArrayList<Speakers> Speaker = DBHelper.getThatSpeaker(talk.getSpeaker_id());

        // check if that speaker exists
        speakerFullName = "";
        // An empty speaker lookup leaves the speaker text empty; otherwise the first result is
        // shown as last name, a space, then first name.
        if(!Speaker.isEmpty())
            speakerFullName = Speaker.get(0).getLast_name()+" "+Speaker.get(0).getName();

        txtSessionDetailsTalkSpeaker.setText(speakerFullName);
        DatabaseHelper DBHelper2 = new DatabaseHelper(getContext());

        talk_id = talk.getTalk_id();
        // The toggle shows the stored timeline state only; this adapter attaches no listener to
        // it.
        onMyTimeline = DBHelper2.isItOnTimeline(talk_id);

        DBHelper2.close();

        // additional info
        boolean emat = talk.getAvailable_as_emat() == 1;
        // Each icon is shown only when its flag is exactly 1; any other value hides it.
        boolean ndt = talk.getAvailable_ndt() == 1;
        boolean qa = talk.getAllow_q_a() == 1;

        // stamping existing data
        if(onMyTimeline)
            chkToTimeline.setChecked(true);
        else
            chkToTimeline.setChecked(false);

        // INVISIBLE keeps the hidden icon's space, so the remaining icons do not shift between
        // rows.
        if(emat)
            imgIndicatorEmat.setVisibility(View.VISIBLE);
        else
            imgIndicatorEmat.setVisibility(View.INVISIBLE);

        if(ndt)
            imgIndicatorNDT.setVisibility(View.VISIBLE);
        else
            imgIndicatorNDT.setVisibility(View.INVISIBLE);

        if(qa)
            imgIndicatorQandA.setVisibility(View.VISIBLE);
        else
            imgIndicatorQandA.setVisibility(View.INVISIBLE);

        try {

            // Start and end must follow yyyy-MM-dd HH:mm:ss; a value ending in 14:30:00 is shown
            // as 14:30.
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            String startTime = talk.getStart_time();
            String endTime = talk.getEnd_time();
            // Both parses run before either view is set, so a bad end time leaves the From view
            // unchanged as well; the exception is only printed.
            Date timeStart = toFullDate.parse(startTime);
            Date timeEnd = toFullDate.parse(endTime);

            String shortTimeStart = sdf.format(timeStart);
            String shortTimeEnd = sdf.format(timeEnd);

            txtSessionDetailsTalkFrom.setText(shortTimeStart);
            txtSessionDetailsTalkTo.setText(shortTimeEnd);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return row;
    }
}
