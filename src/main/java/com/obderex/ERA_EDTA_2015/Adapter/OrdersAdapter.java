/*
 * Binds order rows to talk details. For each Order it looks up the talk by id, then the speaker by
 * the talk's speaker id. The row shows the title, the speaker as last name then first name, the
 * date, start and end times and a Q&A indicator. Values pass through static fields that are reset
 * to empty before each row, so a missing talk or speaker gives blank text. Time views are cleared
 * before parsing, so a failed parse leaves them empty.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrdersAdapter extends ArrayAdapter<Order> {


    /**
     * The same list passed to the superclass; items are read from it by position.
     */
    final ArrayList<Order> list;
    /**
     * These are static, so they are shared by every instance; they are reset for each row.
     */
    static String talkTitle = "";
    static String startTime = "";
    static String endTime = "";
    static String speakerName = "";
    static int speakerId;
    static boolean QA;

    public OrdersAdapter(Context context, int textViewResourceId, ArrayList<Order> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_ematerial_order, parent, false);

        }
        final Order order = list.get(position);
        int talk_id = order.getTalk_id();

        DatabaseHelper db = new DatabaseHelper(getContext());
        ArrayList<Talks> talk = db.getThatTalk(talk_id);
        // A result size of 0 and a talk id of 0 each skip the detail lookup below.
        int sizeOfTalk = talk.size();

        // Reset before every row; without this, values of the previously bound row would show for
        // a talk that is not found.
        talkTitle = "";
        startTime = "";
        endTime = "";
        speakerName = "";
        speakerId = 0;
        QA = false;

        // Talk id 0 or an empty lookup skips the update, so the row shows empty values.
        if (sizeOfTalk != 0 && talk_id != 0) {

            talkTitle = talk.get(0).getTitle();
            startTime = talk.get(0).getStart_time();
            endTime = talk.get(0).getEnd_time();
            // An allow_q_a value of 1 turns the indicator on; any other value leaves it hidden.
            QA = talk.get(0).getAllow_q_a()==1;
            speakerId = talk.get(0).getSpeaker_id();

            db.close();

            // Speaker id 0 means no speaker; the speaker name then stays empty.
            if(speakerId != 0){

                DatabaseHelper db2 = new DatabaseHelper(getContext());

                ArrayList<Speakers> speaker = db2.getThatSpeaker(speakerId);

                db2.close();

                // An empty speaker result leaves the name empty.
                if (!speaker.isEmpty()) {
                    String speakerLN = speaker.get(0).getLast_name();
                    String speakerFN = speaker.get(0).getName();

                    // Last name first, separated by a single space.
                    speakerName = speakerLN + " " + speakerFN;
                }


            }
        }

        RelativeLayout lytTheTalkItem = (RelativeLayout) row.findViewById(R.id.lytTheTalkItem);
        // The order is tagged on the inner layout rather than the row, so handlers read it from
        // lytTheTalkItem.
        lytTheTalkItem.setTag(order);

        TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
        TextView txtTimeFrom = (TextView) row.findViewById(R.id.txtTimeFrom);
        TextView txtTimeTo = (TextView) row.findViewById(R.id.txtTimeTo);
        TextView title = (TextView) row.findViewById(R.id.txtTalkName);
        TextView txtSpeaker = (TextView) row.findViewById(R.id.txtSpeakerName);

        ImageButton imgIndicatorQA = (ImageButton) row.findViewById(R.id.imgIndicatorQA);
        imgIndicatorQA.setVisibility(QA ? View.VISIBLE : View.GONE);

        title.setText(talkTitle);
        txtSpeaker.setText(speakerName);
        // Cleared first, so a parse failure leaves blank fields rather than an earlier row's
        // times; this includes the empty times of a talk that is not found, since parsing ""
        // throws ParseException.
        txtTimeFrom.setText("");
        txtTimeTo.setText("");
        txtDate.setText("");

        try {


            // Stored as "yyyy-MM-dd HH:mm:ss". Both times are shown as "HH:mm" and the start day
            // as "dd.MM.yyyy." with a trailing dot.
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time_start = toFullDate.parse(startTime);
            Date time_end = toFullDate.parse(endTime);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            String short_time_start = sdf.format(time_start);
            String short_time_end = sdf.format(time_end);

            txtTimeFrom.setText(short_time_start);
            txtTimeTo.setText(short_time_end);

            SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.yyyy.");
            String short_date_session = sdd.format(time_start);
            txtDate.setText(short_date_session);


        } catch (ParseException e) {
            // The stack trace is printed only when Utilities.debug is set; the log line is written
            // on every failure.
            if (Utilities.debug) {
                e.printStackTrace();
            }
            Log.d("EDTA", "times don't work...");
        }


        return row;
    }
}
