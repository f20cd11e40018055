/*
 * Shows the user's timeline one day at a time. onCreate builds the day list from the
 * space-separated string returned by AppPreferences.getTimelineDays. It starts on today's date if
 * that date is in the list, otherwise on the first day, and GetTimelineByDay fills the grid with
 * that day's items. The back and next arrows, handled in onClick, move dayCurrent within
 * 0..dayLast and hide whichever arrow would leave that range. Tapping an item looks up its talk
 * and session through DatabaseHelper and opens ActivityPresentation with their details as extras.
 * Both header buttons open ActivityHome.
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

import com.obderex.ERA_EDTA_2015.Adapter.MyTimelineAdapter;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.MyTimeline;
import com.obderex.ERA_EDTA_2015.Model.Session;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ActivityMyTimeline extends Activity implements
        View.OnClickListener {

    /**
     * The views and day state are static, so every instance shares them and each run of onCreate
     * overwrites them.
     */
    private static TextView txtDayTitle, txtHeaderTitle;
    private static LinearLayout btnDayBack, btnLeft, btnRight;
    private static RelativeLayout btnDayNext, lytHeader;
    private static String the_id;
    /**
     * dayCurrent indexes days. dayLast is daysNo - 1, the last valid index.
     */
    static int dayCurrent, dayLast, daysNo;
    static ArrayList<String> days;
    static String dayCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_timeline);

        // Runs before the timeline days are read from AppPreferences below.
        Utilities.dates4Timeline(ActivityMyTimeline.this);

        txtDayTitle = (TextView) this.findViewById(R.id.txtDayTitle);
        btnDayBack = (LinearLayout) this.findViewById(R.id.btnDayBack);
        btnDayNext = (RelativeLayout) this.findViewById(R.id.btnDayNext);

        btnDayBack.setOnClickListener(this);
        btnDayNext.setOnClickListener(this);

        // Header
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        lytHeader = (RelativeLayout) this.findViewById(R.id.lytHeader);
        // attachToRoot is true, so the header's views become children of lytHeader, and the
        // findViewById calls that follow can find btnLeft, btnRight and txtHeaderTitle.
        inflater.inflate(R.layout.header, lytHeader, true);
        btnLeft = (LinearLayout) this.findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) this.findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);

        txtHeaderTitle.setText("My timeline");

        btnLeft.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consuming ACTION_DOWN with true lets this listener receive the matching
                // ACTION_UP. The pressed drawable stays until then.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The back button opens ActivityHome, just as the home button does. It does
                    // not finish this activity.
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                } else {
                    return false;
                }
            }

        });

        btnRight.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                } else {
                    return false;
                }
            }

        });

        dayCount = AppPreferences.getTimelineDays();

        // When the stored value equals this text, both arrows are hidden, the text is shown as the
        // title, and no items are loaded.
        if (dayCount.equals("No items in the timeline.")) {

            btnDayBack.setVisibility(View.GONE);
            btnDayNext.setVisibility(View.GONE);
            txtDayTitle.setText(dayCount);

        } else {

            // Each space-separated token is one day. Tokens are compared below with today
            // formatted as dd.MM.yyyy, so only tokens in that format can match. Example: three
            // tokens give daysNo 3 and dayLast 2.
            days = new ArrayList<String>(Arrays.asList(dayCount.split(" ")));
            daysNo = days.size();
            dayCurrent = 0;
            dayLast = daysNo - 1;

            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat currentDay = new SimpleDateFormat("dd.MM.yyyy");
            String theDay = currentDay.format(today);

            // If today appears more than once, the last match wins. If it does not appear,
            // dayCurrent stays 0, the first day.
            for (int i = 0; i < daysNo; i++) {

                if (days.get(i).equals(theDay)) {
                    dayCurrent = i;
                }
            }

            // Arrow visibility: with one day, both are hidden; at index 0, only next shows; at
            // dayLast, only back shows; in between, both show. Example: with three days, starting
            // on index 1 shows both arrows.
            if (daysNo == 1) {

                btnDayBack.setVisibility(View.GONE);
                btnDayNext.setVisibility(View.GONE);

            } else {

                if (dayCurrent == 0) {

                    btnDayBack.setVisibility(View.GONE);
                    btnDayNext.setVisibility(View.VISIBLE);

                } else {

                    if (dayCurrent == dayLast) {

                        btnDayBack.setVisibility(View.VISIBLE);
                        btnDayNext.setVisibility(View.GONE);

                    } else {

                        btnDayBack.setVisibility(View.VISIBLE);
                        btnDayNext.setVisibility(View.VISIBLE);

                    }
                }
            }

            txtDayTitle.setText(days.get(dayCurrent));

            GetTimelineByDay(days.get(dayCurrent));

        }
    }

    public void TimelineItem_OnClick(View view) {

        // The clicked view must carry its MyTimeline item as its tag. The item's talk id drives
        // both lookups below.
        MyTimeline my_timeline = (MyTimeline) view.getTag();

        int talk_id = my_timeline.getTalk_id();

        Log.d("EDTA", "Talk clicked");

        DatabaseHelper GetDBTalk = new DatabaseHelper(this);
        ArrayList<Talks> talk = GetDBTalk.getThatTalk(talk_id);

        DatabaseHelper GetDBSession = new DatabaseHelper(this);
        // Only the first element of each lookup is used, so the talk id, and then the talk's
        // session id, must each match at least one row, or get(0) throws.
        ArrayList<Session> session = GetDBSession.getThatSession(talk.get(0).getSession_id());

        boolean available_as_emat;
        boolean available_as_ndt;
        boolean shire_interest;

        // The talk stores these flags as ints. Only 1 maps to true; any other value, including 0,
        // gives false.
        if (talk.get(0).getAvailable_as_emat() == 1) {

            available_as_emat = true;

        } else {

            available_as_emat = false;
        }

        if (talk.get(0).getAvailable_ndt() == 1) {

            available_as_ndt = true;

        } else {

            available_as_ndt = false;
        }

        if (talk.get(0).getShire_interest() == 1) {

            shire_interest = true;

        } else {

            shire_interest = false;
        }

        int session_id = talk.get(0).getSession_id();
        String session_name = session.get(0).getName();
        String session_link = session.get(0).getLink();
        String talk_title = talk.get(0).getTitle();
        String start_time = talk.get(0).getStart_time();
        String end_time = talk.get(0).getEnd_time();
        int speaker_id = talk.get(0).getSpeaker_id();
        String sponsor_banner_url = talk.get(0).getMaterial_url();
        int category_id = session.get(0).getCategory_id();
        String type = session.get(0).getType();
        int room_id = session.get(0).getVenue_id();

        // Category, type, room and link come from the session. Title, times, speaker, material URL
        // and the Q&A flag come from the talk. Both "from" and "talk_from" are set to
        // "my_timeline".
        Intent presentationTalkMain = new Intent(getApplicationContext(),
                ActivityPresentation.class);

        presentationTalkMain.putExtra("talk_id", talk_id);
        presentationTalkMain.putExtra("session_id", session_id);
        presentationTalkMain.putExtra("session_name", session_name);
        presentationTalkMain.putExtra("session_link", session_link);
        presentationTalkMain.putExtra("title", talk_title);
        presentationTalkMain.putExtra("speaker_id", speaker_id);
        presentationTalkMain.putExtra("start_time", start_time);
        presentationTalkMain.putExtra("end_time", end_time);
        presentationTalkMain.putExtra("available_as_emat", available_as_emat);
        presentationTalkMain.putExtra("available_as_ndt", available_as_ndt);
        presentationTalkMain.putExtra("shire_interest", shire_interest);
        presentationTalkMain.putExtra("sponsor_banner_url", sponsor_banner_url);
        presentationTalkMain.putExtra("category_id", category_id);
        presentationTalkMain.putExtra("from", "my_timeline");
        presentationTalkMain.putExtra("talk_from", "my_timeline");
        presentationTalkMain.putExtra("type", type);
        presentationTalkMain.putExtra("room_id", room_id);
        presentationTalkMain.putExtra("available_q_a", talk.get(0).getAllow_q_a());

        startActivity(presentationTalkMain);

    }

    @Override
    public void onClick(View v) {
        if (v == btnDayBack) {
            Log.d("EDTA", "day back pressed");
            // Example with three days, starting at index 2: one press makes dayCurrent 1 and keeps
            // both arrows shown; a second press reaches 0 here and hides back. The back arrow is
            // hidden at 0, so this handler is not reached from index 0.
            if (dayCurrent - 1 == 0) {
                dayCurrent = 0;
                btnDayBack.setVisibility(View.GONE);
                btnDayNext.setVisibility(View.VISIBLE);
            } else {
                dayCurrent--;
                btnDayBack.setVisibility(View.VISIBLE);
                btnDayNext.setVisibility(View.VISIBLE);
            }
            // The title and grid are refreshed after every move so they both show the same
            // dayCurrent.
            txtDayTitle.setText(days.get(dayCurrent));
            GetTimelineByDay(days.get(dayCurrent));
        }

        if (v == btnDayNext) {
            Log.d("EDTA", "day forward pressed");
            // Mirrors the back case. From index 0 of three days, next goes to 1 with both arrows
            // shown, then to dayLast 2, where next is hidden.
            if (dayCurrent + 1 == dayLast) {
                dayCurrent = dayLast;
                btnDayBack.setVisibility(View.VISIBLE);
                btnDayNext.setVisibility(View.GONE);
            } else {
                dayCurrent++;
                btnDayBack.setVisibility(View.VISIBLE);
                btnDayNext.setVisibility(View.VISIBLE);
            }
            txtDayTitle.setText(days.get(dayCurrent));
            GetTimelineByDay(days.get(dayCurrent));
        }
    }

    public void GetTimelineByDay(String theDay) {

        try {

            DatabaseHelper Database = new DatabaseHelper(this);

            // Items come from getMyTimelineItemsByDay for the exact day string and are copied into
            // a new list for the new adapter. That adapter replaces whatever the grid showed
            // before.
            ArrayList<MyTimeline> my_timeline = new ArrayList<MyTimeline>(
                    Database.getMyTimelineItemsByDay(theDay));

            GridView grid = (GridView) findViewById(R.id.grdMyTimelineItems);

            MyTimelineAdapter adapter = new MyTimelineAdapter(this,
                    R.layout.list_item_my_timeline, my_timeline);

            grid.setAdapter(adapter);
            grid.invalidate();
            // Closed after the adapter has been built from the copied list.
            Database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
