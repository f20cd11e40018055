package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Model.PresentationQandA;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

/**
 * Lists the questions asked on one presentation: subject, who asked it and its text. The row
 * carries its PresentationQandA as tag.
 */
public class PresentationQandAAdapter extends ArrayAdapter<PresentationQandA> {
    final ArrayList<PresentationQandA> list;

    public PresentationQandAAdapter(Context context, int textViewResourceId,
    		ArrayList<PresentationQandA> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_my_question, parent, false);
        }

        PresentationQandA question = list.get(position);
        row.setTag(question);

        TextView txtQandATitle = (TextView)row.findViewById(R.id.txtQandATitle);
        TextView txtQandASpeaker = (TextView)row.findViewById(R.id.txtQandASpeaker);
        TextView txtQandADetails = (TextView)row.findViewById(R.id.txtQandADetails);

        txtQandATitle.setText(question.getSubject());
        txtQandASpeaker.setText(question.getUser_first_name() + " " + question.getUser_last_name());
        txtQandADetails.setText(question.getContent());

        return row;
    }
}
