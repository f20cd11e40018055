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
        // Rows are recycled, so every field and the tag are set again on each call; nothing from
        // the previous item may be left.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_my_question, parent, false);
        }

        MyQuestions question = list.get(position);
        // PresentationQandA_Click reads the item from this tag, so it must match the position just
        // bound.
        row.setTag(question);

        TextView txtTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSpeakerName = (TextView)row.findViewById(R.id.txtSpeakerName);
        TextView txtTimeFrom = (TextView)row.findViewById(R.id.txtTimeFrom);
        TextView txtTimeTo = (TextView)row.findViewById(R.id.txtTimeTo);

        txtTalkName.setText(question.getTitle());
        txtSpeakerName.setText(question.getSpeaker_name());
        txtTimeFrom.setText(shortTime(question.getStart_time()));
        txtTimeTo.setText(shortTime(question.getEnd_time()));

        return row;
    }

    /**
     * "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time (the form ActivityQuestion parses); the text as it
     * is when it doesn't parse.
     */
    static String shortTime(String time) {
        // Example: "2015-05-28 14:30:00" gives "14:30". Both formats use the default time zone, so
        // the hour is not shifted. Text after the seconds is ignored by parse, and a null time
        // comes back as null.
        try {
            return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }
}
