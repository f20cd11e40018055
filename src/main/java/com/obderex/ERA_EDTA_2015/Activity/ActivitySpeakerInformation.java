/*
 * Shows one speaker's name and a grid of that speaker's talks, chosen by the "speaker_id" extra
 * that ActivitySpeakers supplies. onCreate reads the id, fills in the name and a shared header
 * bar, and then calls HandleTalkItems, which needs speaker_id to be set first. Tapping a talk
 * builds an intent for ActivityPresentation from the talk and its session. A timeline control adds
 * the talk to the user's timeline or removes it. Both click handlers find their Talks object
 * through a view tag, on the clicked view itself or on its parent.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.SpeakerInformationAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivitySpeakerInformation extends Activity {
    /**
     * Set once in onCreate from the launching intent, then reused by HandleTalkItems to query the
     * talks.
     */
    private int speaker_id;
    private String from;
    private String speakerFullName;

    private LinearLayout btnLeft, btnRight;
    private TextView speakerName;
    private RelativeLayout lytHeader;
    private TextView txtHeaderTitle;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_information);

        Intent intent = getIntent();

        // getExtras() must be non-null here; a missing "speaker_id" reads as 0 rather than
        // failing, and a missing "from" reads as null.
        speaker_id = intent.getExtras().getInt("speaker_id");
        from = intent.getExtras().getString("from");

        speakerName = (TextView) findViewById(R.id.speakerName);

        DatabaseHelper DBHelper = new DatabaseHelper(this);
        ArrayList<Speakers> Speaker = DBHelper.getThatSpeaker(speaker_id);

        // Only the first row is used, so an empty result throws here and onCreate does not finish.
        // The name is shown surname first: last name "Smith" and name "Anna" give "Smith Anna".
        speakerFullName = Speaker.get(0).getLast_name() + " " + Speaker.get(0).getName();

        speakerName.setText(speakerFullName);

        /* start init header*/
        LayoutInflater inflater = (LayoutInflater)getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header, lytHeader, true);

        // These views live in the header layout inflated into lytHeader just above, so these
        // lookups return null if moved before that inflate.
        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);

        txtHeaderTitle.setText("Speaker information");

        /**
         * Listen to the button touches
         * */
        btnLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true on ACTION_DOWN claims the gesture, which is what lets this
                // listener receive the matching ACTION_UP; the pressed drawable stays until that
                // UP arrives.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Intent back to the speakers list
                    Intent intent = new Intent(getApplicationContext(), ActivitySpeakers.class);
                    // Starts ActivitySpeakers with a plain intent; this activity is not finished
                    // here.
                    startActivity(intent);

                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }

                // Other actions, such as moves, fall through unhandled.
                return false;

            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Intent to home screen
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);

                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }

                return false;

            }
        });
        /* end init header*/
        HandleTalkItems();
    }

    /**
     * Reloads the talk grid for speaker_id. Any failure in the query or the adapter is printed and
     * swallowed, and the grid keeps whatever adapter it had before.
     */
    public void HandleTalkItems() {
        try{
            DatabaseHelper Database = new DatabaseHelper(this);
            ArrayList<Talks> talks = new ArrayList<Talks>(Database.getTalksBySpeaker(speaker_id));

            GridView grid = (GridView)findViewById(R.id.grdTalks);
            SpeakerInformationAdapter adapter = new SpeakerInformationAdapter(this, R.layout.list_item_speaker_talk, talks);

            grid.setAdapter(adapter);
            grid.invalidate();

            Database.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects the clicked view's tag to hold a Talks object. This handler has no try, so a missing
     * tag, or a session lookup that returns no rows, throws out of the click.
     */
    public void Talk_OnClick(View v){
        Talks talk = (Talks)v.getTag();
        Log.d("EDTA", "Talk clicked");

        DatabaseHelper GetDBTalk = new DatabaseHelper(this);
        DatabaseHelper GetDBSession = new DatabaseHelper(this);

        // Only the first session row is read, for the name, link, category, type and venue extras.
        ArrayList<Session> session = GetDBSession.getThatSession(talk.getSession_id());

        boolean available_as_emat = false;
        boolean available_as_ndt = false;
        boolean shire_interest = false;

        // The database flags are ints, and only exactly 1 becomes true; 0 or any other value is
        // passed on as false.
        if(talk.getAvailable_as_emat() == 1)
        {
            available_as_emat = true;
        }

        if(talk.getAvailable_ndt() == 1)
        {
            available_as_ndt = true;
        }

        if(talk.getShire_interest() == 1)
        {
            shire_interest = true;
        }

        // This local shadows the field of the same name, so the value passed on is always this
        // literal.
        String from = "speaker_information";

        Intent talkIntent = new Intent(getApplicationContext(), ActivityPresentation.class);

        talkIntent.putExtra("talk_id", talk.getTalk_id());
        talkIntent.putExtra("session_id", talk.getSession_id());
        talkIntent.putExtra("session_name", session.get(0).getName());
        talkIntent.putExtra("session_link", session.get(0).getLink());
        talkIntent.putExtra("title", talk.getTitle());
        talkIntent.putExtra("speaker_id", talk.getSpeaker_id());

        talkIntent.putExtra("start_time", talk.getStart_time());
        talkIntent.putExtra("end_time", talk.getEnd_time());

        talkIntent.putExtra("available_as_emat", available_as_emat);
        talkIntent.putExtra("available_as_ndt", available_as_ndt);
        talkIntent.putExtra("shire_interest", shire_interest);
        talkIntent.putExtra("order_no", talk.getOrder_no());
        // The extra keyed "sponsor_banner_url" carries the talk's material URL.
        talkIntent.putExtra("sponsor_banner_url", talk.getMaterial_url());

        talkIntent.putExtra("category_id", session.get(0).getCategory_id());
        talkIntent.putExtra("from", from);
        talkIntent.putExtra("talk_from", "speaker_information");
        talkIntent.putExtra("type", session.get(0).getType());
        // Unlike the three flags above, the Q&A value is passed on as read from the talk, without
        // the 1-to-true conversion.
        talkIntent.putExtra("available_q_a", talk.getAllow_q_a());

        talkIntent.putExtra("room_id", session.get(0).getVenue_id());


        GetDBTalk.close();
        GetDBSession.close();

        startActivity(talkIntent);

    }

    /**
     * The control sits inside the talk's item layout, so the Talks object is read from the
     * parent's tag rather than from v.
     */
    public void TalkToTimeline_onClick(View v) {
        try {
            View lytTheTalkItem = (View) v.getParent();

            Talks talk = (Talks) lytTheTalkItem.getTag();

            int this_talk_id = talk.getTalk_id();
            String this_talk_start_time = talk.getStart_time();

            DatabaseHelper DBHelper2 = new DatabaseHelper(this);
            // The current state is read first, and then exactly one of add or delete runs, so a
            // second tap reverses the first; adding also stores the talk's start time.
            boolean onMyTimeline = DBHelper2.isItOnTimeline(this_talk_id);
            DatabaseHelper Database = new DatabaseHelper(this);

            if (!onMyTimeline) {
                Log.d("EDTA", "Added Talk to My Timeline");
                Database.addToTimeline(this_talk_id, this_talk_start_time);
            }
            else {
                Log.d("EDTA", "Removed Talk from My Timeline");
                Database.deleteFromMyTimeline(this_talk_id);
            }

            DBHelper2.close();
            Database.close();

        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
