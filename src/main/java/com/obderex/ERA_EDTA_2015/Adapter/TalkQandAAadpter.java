package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityQandA;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

/**
 * Lists the talks open for questions (title and speaker). It shares the row layout of the
 * questions list, so a tap is sent to ActivityQandA.AskQuestion_Click in place of the layout's
 * own handler; the row carries its Talks as tag.
 */
public class TalkQandAAadpter extends ArrayAdapter<Talks> {
    final ArrayList<Talks> list;

    public TalkQandAAadpter(Context context, int textViewResourceId,
    		ArrayList<Talks> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_my_question, parent, false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityQandA) getContext()).AskQuestion_Click(v);
                }
            });
        }

        Talks talk = list.get(position);
        row.setTag(talk);

        TextView txtQandATitle = (TextView)row.findViewById(R.id.txtQandATitle);
        TextView txtQandASpeaker = (TextView)row.findViewById(R.id.txtQandASpeaker);
        TextView txtQandADetails = (TextView)row.findViewById(R.id.txtQandADetails);

        txtQandATitle.setText(talk.getTitle());
        txtQandASpeaker.setText(talk.getSpeakerName());
        txtQandADetails.setVisibility(View.GONE);

        return row;
    }
}
