package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Model.MyQuestions;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists the presentations the user has asked questions about: title, speaker and time. The row
 * carries its MyQuestions as tag, which the layout's PresentationQandA_Click reads.
 */
public class MyQuestionsAdapter extends ArrayAdapter<MyQuestions> {
    final ArrayList<MyQuestions> list;

    public MyQuestionsAdapter(Context context, int textViewResourceId,
    		ArrayList<MyQuestions> objects) {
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

        MyQuestions question = list.get(position);
        row.setTag(question);

        TextView txtQandATitle = (TextView)row.findViewById(R.id.txtQandATitle);
        TextView txtQandASpeaker = (TextView)row.findViewById(R.id.txtQandASpeaker);
        TextView txtQandADetails = (TextView)row.findViewById(R.id.txtQandADetails);

        txtQandATitle.setText(question.getTitle());
        txtQandASpeaker.setText(question.getSpeaker_name());
        txtQandADetails.setText(timeRange(question.getStart_time(), question.getEnd_time()));

        return row;
    }

    /**
     * "yyyy-MM-dd HH:mm - HH:mm" from two "yyyy-MM-dd HH:mm:ss" times; the raw start time when
     * they don't parse.
     */
    static String timeRange(String start, String end) {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(full.parse(start)) + " - "
                    + new SimpleDateFormat("HH:mm").format(full.parse(end));
        } catch (ParseException | NullPointerException e) {
            return start == null ? "" : start;
        }
    }
}
