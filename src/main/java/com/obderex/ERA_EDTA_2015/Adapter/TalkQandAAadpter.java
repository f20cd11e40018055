package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityQandA;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

/**
 * Lists the talks open for questions (title and speaker) with their "Ask a question" button. It
 * shares the row layout of the questions list, so a tap on the row goes to
 * ActivityQandA.AskQuestion_Click, as the button's does, in place of the layout's own handler;
 * row and button carry the Talks as tag.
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
            // Set only when the row is inflated. The handler reads the row's tag at tap time, so
            // it stays right for whatever talk is bound later.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityQandA) getContext()).AskQuestion_Click(v);
                }
            });
        }

        Talks talk = list.get(position);
        row.setTag(talk);

        TextView txtTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSpeakerName = (TextView)row.findViewById(R.id.txtSpeakerName);
        Button btnAskQuestion = (Button)row.findViewById(R.id.btnAskQuestion);

        txtTalkName.setText(talk.getTitle());
        txtSpeakerName.setText(talk.getSpeakerName());
        // The talks are read without their times.
        row.findViewById(R.id.lytQuestionTimes).setVisibility(View.GONE);
        // Tag and visibility are set on every bind, so a recycled row never keeps the previous
        // talk or the layout's own state.
        btnAskQuestion.setTag(talk);
        btnAskQuestion.setVisibility(View.VISIBLE);

        return row;
    }
}
