/*
 * Builds each row of a search-result list of talks in the list_item_talk layout, showing the
 * title, the speaker, a timeline toggle and three availability icons. getView reuses or inflates
 * the row, tags it with its Talks object, and looks up the speaker and the timeline state through
 * DatabaseHelper. The eMat, NDT and Q&A flags are read straight from the talk. The block of times
 * in that layout is hidden, so these rows show no times.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class SearchResultsTalkAdapter extends ArrayAdapter<Talks> {

    final ArrayList<Talks> list;

    /**
     * These three fields are rewritten on every getView call, so they hold only the values of the
     * row bound most recently, not of any particular position.
     */
    int talk_id;
    String speakerFullName = "";
    boolean onMyTimeline = false;

    public SearchResultsTalkAdapter(Context context, int textViewResourceId,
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

        // new marks
        ToggleButton chkToTimeline = (ToggleButton)row.findViewById(R.id.chkToTimeline);
        ImageButton imgIndicatorEmat = (ImageButton)row.findViewById(R.id.imgIndicatorEmat);
        ImageButton imgIndicatorNDT = (ImageButton)row.findViewById(R.id.imgIndicatorNDT);
        ImageButton imgIndicatorQandA = (ImageButton)row.findViewById(R.id.imgIndicatorQandA);

        LinearLayout theTimes = (LinearLayout)row.findViewById(R.id.theTimes);
        // GONE, unlike INVISIBLE, removes the times block from the layout, so it takes no space in
        // the row.
        theTimes.setVisibility(View.GONE);

        txtSessionDetailsTalkName.setText(list.get(position).getTitle());

        DatabaseHelper DBHelper = new DatabaseHelper(getContext());
        ArrayList<Speakers> Speaker = DBHelper.getThatSpeaker(list.get(position).getSpeaker_id());

        // check if that speaker exists
        speakerFullName = "";
        // With no speaker found the speaker text is empty; otherwise the first match is shown as
        // last name, a space, then first name.
        if(!Speaker.isEmpty())
            speakerFullName = Speaker.get(0).getLast_name()+" "+Speaker.get(0).getName();

        txtSessionDetailsTalkSpeaker.setText(speakerFullName);

        DatabaseHelper DBHelper2 = new DatabaseHelper(getContext());

        talk_id = list.get(position).getTalk_id();
        // The toggle only mirrors the stored timeline state; no change listener is attached in
        // this adapter, so tapping it stores nothing here.
        onMyTimeline = DBHelper2.isItOnTimeline(talk_id);

        DBHelper2.close();

        // additional info
        boolean emat = talk.getAvailable_as_emat() == 1;
        // A flag counts as set only when it equals exactly 1; any other value hides its icon.
        boolean ndt = talk.getAvailable_ndt() == 1;
        boolean qa = talk.getAllow_q_a() == 1;

        // stamping existing data
        if(onMyTimeline)
            chkToTimeline.setChecked(true);
        else
            chkToTimeline.setChecked(false);

        // Missing indicators are made INVISIBLE rather than GONE, so each icon keeps its slot and
        // the other icons stay in the same place across rows.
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
