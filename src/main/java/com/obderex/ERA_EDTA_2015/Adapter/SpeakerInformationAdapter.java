/*
 * Builds each row of a speaker's list of talks in list_item_speaker_talk, showing the talk title,
 * the name of the session it belongs to, a timeline toggle and three availability icons. getView
 * reuses or inflates the row and tags it with its Talks object. It then uses DatabaseHelper to
 * look up the session by the talk's session id and the timeline state by the talk id. The eMat,
 * NDT and Q&A flags come straight from the talk.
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
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class SpeakerInformationAdapter extends ArrayAdapter<Talks> {

    final ArrayList<Talks> list;

    String speakerFullName;

    /**
     * Rewritten by every getView call, so these fields hold only the last bound row's values.
     */
    int talk_id;
    boolean onMyTimeline = false;

    public SpeakerInformationAdapter(Context context, int textViewResourceId,
                                     ArrayList<Talks> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_speaker_talk, parent, false);
        }

        Talks talk = list.get(position);
        row.setTag(talk);

        TextView txtTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSessionName = (TextView)row.findViewById(R.id.txtSessionName);

        // new marks
        ToggleButton chkToTimeline = (ToggleButton)row.findViewById(R.id.chkToTimeline);
        ImageButton imgIndicatorEmat = (ImageButton)row.findViewById(R.id.imgIndicatorEmat);
        ImageButton imgIndicatorNDT = (ImageButton)row.findViewById(R.id.imgIndicatorNDT);
        ImageButton imgIndicatorQandA = (ImageButton)row.findViewById(R.id.imgIndicatorQandA);

        txtTalkName.setText(talk.getTitle());

        DatabaseHelper GetDBSession = new DatabaseHelper(getContext());
        // The first session returned for the talk's session id supplies the name, so each talk is
        // expected to have a matching session row.
        ArrayList<Session> Session1 = GetDBSession.getThatSession(talk.getSession_id());
        // find a session name
        txtSessionName.setText(Session1.get(0).getName());

        // additional info
        boolean emat = talk.getAvailable_as_emat() == 1;
        // Icons appear only for flags equal to exactly 1. Any other value makes them INVISIBLE,
        // which keeps their space so the icons line up across rows.
        boolean ndt = talk.getAvailable_ndt() == 1;
        boolean qa = talk.getAllow_q_a() == 1;

        // is it on the timeline?
        DatabaseHelper DBHelper2 = new DatabaseHelper(getContext());
        talk_id = talk.getTalk_id();
        // The toggle only shows whether the talk is on the timeline; this adapter attaches no
        // listener to it.
        this.onMyTimeline = DBHelper2.isItOnTimeline(talk_id);
        DBHelper2.close();

        // stamping existing data
        if(onMyTimeline)
            chkToTimeline.setChecked(true);
        else
            chkToTimeline.setChecked(false);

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

        return row;
    }
}
