/*
 * Shows one congress day's scientific sessions as a grid, with one row per room and one column per
 * half hour, and keeps the time header, the room column and the content scrolling together.
 * onCreate reads the space-separated day list from preferences and picks the day to show: the day
 * chosen in the menu, else today if it is in the list, else the first day. It then runs getTimes,
 * whose background step reads that day's sessions and widens startTime and endTime to cover them
 * all. onPostExecute turns that range into half-hour labels with TimesArray, sizes the grid from
 * those labels and the room count, and calls roomsLayouts; after the last room label, that method
 * calls sessionsLayouts to place one box per session. Picking a day in the dialog from
 * showContextMenu saves it to preferences and starts a fresh instance of this activity, which
 * reads it back in onCreate.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.ScrollViewListener;
import com.obderex.ERA_EDTA_2015.Helper.TwoDScrollView;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every session box, the touch listener for the day buttons in
 * the dialog, and the scroll listener for all three TwoDScrollViews.
 */
public class ActivityProgramAtaGlance extends Activity implements View.OnClickListener, View.OnTouchListener, ScrollViewListener {

    /**
     * Class Attributes
     */
    Context context;

    /**
     * Created once in onCreate and reused by showContextMenu as the day picker; onTouch and the
     * cancel button dismiss it.
     */
    Dialog dialog;

    /**
     * These views are held in static fields, so each new instance of this activity, started on
     * every day switch, overwrites them in its own onCreate.
     */
    private static LinearLayout lytHeaderCeiling;
    private static LinearLayout lytHeaderWall;

    RelativeLayout lytTimes;
    RelativeLayout lytHeaderRows;
    RelativeLayout lytProgram;

    LinearLayout theCeiling;
    LinearLayout theWall;

    LinearLayout lytLeftLine;
    LinearLayout lytRightLine;
    LinearLayout lytBottomLine;
    LinearLayout lytTopLine;

    /**
     * Filled by roomsLayouts with one entry per room for the day; sessionsLayouts walks it in the
     * same order, so row i of sessions lines up with room label i.
     */
    ArrayList<Sessions> roomIds;

    private TwoDScrollView scrllHeaderRow;
    private TwoDScrollView scrllContent;
    private TwoDScrollView scrllHeaderColumn;

    /**
     * Cleared while onScrollChanged forwards a scroll to the other two views, so their own scroll
     * callbacks are ignored rather than bounced back.
     */
    public boolean interceptScroll = true;

    private static RelativeLayout lytHeader;
    private static LinearLayout btnLeft;
    private static LinearLayout btnRight;
    private static ImageButton imgLeft;
    private static ImageButton imgRight;
    private static TextView txtHeaderTitle;

    /**
     * Today's date as dd.MM.yyyy, compared with each entry of the preference day list to see
     * whether today is a congress day.
     */
    String theDay = "";

    /**
     * The half-hour column labels built by TimesArray; their count sets the grid width and the
     * number of columns in timesLayouts and sessionsLayouts, and their text is matched against
     * session start hours.
     */
    ArrayList<String> arrayOfTimes = new ArrayList<String>();
    /**
     * viewWidth and viewHeight are in dp; pxWidth and pxHeight are their pixel values from
     * onPostExecute, and timesLayouts reuses pxHeight as the height of the column dividers.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    int pxWidth;
    int pxHeight;
    /**
     * Per-session horizontal position, set in sessionsLayouts: sessionLeft in dp, pxSessionLeft in
     * pixels.
     */
    int pxSessionLeft;
    int pxSessionTop;
    int sessionLeft;
    int sessionTop;
    /**
     * Earliest start and padded latest end of the day's sessions as "yyyy-MM-dd HH:mm:ss" strings,
     * written by doInBackground and read by onPostExecute.
     */
    String startTime;
    String endTime;

    /**
     * Grid sizes in dp: the time header is 40 tall, the room column 100 wide, each room row 100
     * tall and each half-hour column 300 wide.
     */
    int headerHeight = 40;
    int headerColumnWidth = 100;
    int rowHeight = 100;
    int rowWidth = 300;

    /**
     * Day state set in onCreate; dayCurrent is the date passed to every database query this screen
     * makes.
     */
    static String dayCurrent;
    static String dayCount;
    static int daysNo;
    static int dayLast;

    static ArrayList<String> days;

    /**
     * Preferences holding the space-separated day list and the day last chosen in the menu.
     */
    static AppPreferences _appPrefs;

    /**
     * Activity's main method
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_at_a_glance);

        // Application context, used to build views, open database helpers and start activities.
        context = getApplicationContext();

        _appPrefs = new AppPreferences(context);

        scrllHeaderRow = (TwoDScrollView) findViewById(R.id.scrllHeaderRow);
        scrllContent = (TwoDScrollView) findViewById(R.id.scrllContent);
        scrllHeaderColumn = (TwoDScrollView) findViewById(R.id.scrllHeaderColumn);
        dialog = new Dialog(ActivityProgramAtaGlance.this, R.style.dialog_style);

        lytTimes = (RelativeLayout) findViewById(R.id.lytTimes);
        lytHeaderRows = (RelativeLayout) findViewById(R.id.lytHeaderRows);
        lytProgram = (RelativeLayout) findViewById(R.id.lytProgram);
        theCeiling = (LinearLayout) findViewById(R.id.theCeiling);
        theWall = (LinearLayout) findViewById(R.id.theWall);

        lytLeftLine = (LinearLayout) findViewById(R.id.lytLeftLine);
        lytRightLine = (LinearLayout) findViewById(R.id.lytRightLine);
        lytBottomLine = (LinearLayout) findViewById(R.id.lytBottomLine);
        lytTopLine = (LinearLayout) findViewById(R.id.lytTopLine);
        lytHeaderCeiling = (LinearLayout) findViewById(R.id.lytHeaderCeiling);
        lytHeaderWall = (LinearLayout) findViewById(R.id.lytHeaderWall);

        // All three scroll views report to this activity, so scrolling any one of them reaches
        // onScrollChanged.
        scrllHeaderRow.setScrollViewListener(this);
        scrllHeaderColumn.setScrollViewListener(this);
        scrllContent.setScrollViewListener(this);

        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // attachToRoot is true, so the header's buttons become children of lytHeader and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.header_p_at_a_g, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        imgLeft = (ImageButton) findViewById(R.id.imgLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        imgRight = (ImageButton) findViewById(R.id.imgRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);

        // The back button shows its pressed image on touch down and leaves for
        // ActivityCongressProgramme on release.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Returning true on ACTION_DOWN is what lets this listener go on to receive the
                // ACTION_UP that follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(context, ActivityCongressProgramme.class);
                    startActivity(intent);

                    imgLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    // Clearing the chosen day means the next time this screen opens, onCreate
                    // falls back to today or to the first day.
                    _appPrefs.setpAtGDate("");

                    handled = true;
                }

                return handled;
            }

        });

        // The right header button opens the day picker dialog when the touch is released.
        btnRight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    showContextMenu();
                    result = true;
                }
                return result;
            }
        });

        // getDays is one string of dates separated by single spaces; for example, "d1 d2 d3"
        // splits into three entries, so daysNo is 3 and dayLast is 2.
        dayCount = _appPrefs.getDays();

        days = new ArrayList<String>(Arrays.asList(dayCount.split(" ")));
        daysNo = days.size();
        dayCurrent = "";
        dayLast = daysNo - 1;

        // Today is formatted with the same dd.MM.yyyy pattern the loop below compares against,
        // since the day-list entries are matched by string equality.
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat currentDay = new SimpleDateFormat("dd.MM.yyyy");
        theDay = currentDay.format(today);

        // An empty saved day means nothing was picked in the menu; today is used only if it
        // appears in the day list.
        if (_appPrefs.getpAtGDate().equals("")) {
            for (int i = 0; i < daysNo; i++) {
                if (days.get(i).equals(theDay)) {
                    dayCurrent = theDay;
                }
            }
        } else {
            dayCurrent = _appPrefs.getpAtGDate();
        }

        // Neither a saved pick nor a match for today, for example when the app is opened outside
        // the congress days, so the first listed day is shown.
        if (dayCurrent.equals("")) {
            dayCurrent = days.get(0);
        }

        Log.d("EDTA", "Current day: " + dayCurrent);

        txtHeaderTitle.setText(dayCurrent);

        // doInBackground does not read the argument; it reads dayCurrent directly.
        new getTimes().execute("yay");

    }

    /**
     * Mirrors a scroll of any one of the three views onto the other two, passing the same x and y.
     */
    @Override
    public void onScrollChanged(TwoDScrollView scrollView, int x, int y, int oldx, int oldy) {

        // If one of the forwarded scrollTo calls triggers this callback again, the cleared flag
        // makes that nested call return at once, so the views do not keep scrolling one another.
        if (interceptScroll) {

            interceptScroll = false;

            if (scrollView == scrllHeaderRow) {
                scrllContent.scrollTo(x, y);
                scrllHeaderColumn.scrollTo(x, y);
            } else if (scrollView == scrllContent) {
                scrllHeaderRow.scrollTo(x, y);
                scrllHeaderColumn.scrollTo(x, y);
            } else if (scrollView == scrllHeaderColumn) {
                scrllContent.scrollTo(x, y);
                scrllHeaderRow.scrollTo(x, y);
            }

            interceptScroll = true;

        }

    }


    /**
     * The view is a session box whose tag was set to its Sessions in sessionsLayouts; its fields
     * go to ActivitySession as extras, and "from" marks this screen as the caller.
     */
    @Override
    public void onClick(View view) {
        Sessions session = (Sessions) view.getTag();
        Log.d("EDTA", "Session clicked");
        Intent icongress = new Intent(context, ActivitySession.class);
        icongress.putExtra("session_id", session.getSession_id());
        icongress.putExtra("room_id", session.getVenue_id());
        icongress.putExtra("name", session.getName());
        icongress.putExtra("category_id", session.getCategory_id());
        icongress.putExtra("start_time", session.getStart_time());
        icongress.putExtra("end_time", session.getEnd_time());
        icongress.putExtra("type", session.getType());
        icongress.putExtra("link", session.getLink());
        icongress.putExtra("chair", session.getChair());
        icongress.putExtra("from", "p_at_a_g");

        startActivity(icongress);
    }

    /**
     * Handles the day buttons built in showContextMenu. Each button's id is its index in the day
     * list, so days.get(id) gives the chosen date. The new instance's onCreate runs after this
     * handler returns, so the preference is already written when it reads it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int id = view.getId();
            Log.d("EDTA", "button date pressed" + String.valueOf(id));

            Intent pAtAGlance = new Intent(ActivityProgramAtaGlance.this, ActivityProgramAtaGlance.class);
            startActivity(pAtAGlance);

            _appPrefs.setpAtGDate(days.get(id));

            dialog.dismiss();
            handled = true;
        }
        return handled;
    }

    /**
     * Reads the day's sessions off the main thread and finds the time span they cover, then builds
     * the grid on the main thread.
     */
    class getTimes extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            // One helper is opened just for this query and closed right after it.
            DatabaseHelper getAllSessionsToday = new DatabaseHelper(context);
            String type = "0";
            String room = "";
            ArrayList<Sessions> sessions = getAllSessionsToday
                    .getScientificSessionsByDay(dayCurrent, type, room);
            getAllSessionsToday.close();

            String responseString = null;
            int counting = 0;

            // with no sessions there is no time range to compute
            while (counting == 0 && !sessions.isEmpty()) {
                try {
                    // "what?" marks a bound that is not yet set, so the first session seeds both
                    // startTime and endTime.
                    startTime = "what?";
                    endTime = "what?";
                    for (Sessions session : sessions) {
                        SimpleDateFormat toFullDate = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String currentStartTime = session.getStart_time();
                        String currentEndTime = session.getEnd_time();

                        if (startTime.equals("what?")) {
                            startTime = currentStartTime;
                        }
                        if (endTime.equals("what?")) {
                            endTime = currentEndTime;
                        }

                        Date currentTimeStart = toFullDate.parse(currentStartTime);
                        Date timeStart = toFullDate.parse(startTime);

                        Date currentTimeEnd = toFullDate.parse(currentEndTime);
                        Date timeEnd = toFullDate.parse(endTime);

                        long currentStartTimeInMs = currentTimeStart.getTime();
                        long startTimeInMs = timeStart.getTime();
                        long currentEndTimeInMs = currentTimeEnd.getTime();
                        // Each session's end is pushed 30 minutes later before it is compared, so
                        // endTime becomes the latest end plus half an hour; for example, a latest
                        // end of 17:00 gives 17:30. TimesArray stops before endTime, so it still
                        // emits a 17:00 label.
                        currentEndTimeInMs = currentEndTimeInMs + 30 * 60 * 1000;

                        long endTimeInMs = timeEnd.getTime();

                        if (currentStartTimeInMs < startTimeInMs) {
                            // startTime and endTime are kept as formatted strings, so each new
                            // bound is written back in the same pattern the next iteration parses.
                            startTime = toFullDate.format(currentStartTimeInMs);
                        }

                        if (currentEndTimeInMs > endTimeInMs) {
                            endTime = toFullDate.format(currentEndTimeInMs);
                        }
                        // Reaching the last session marks the scan as complete; "Yeah!" is the
                        // token onPostExecute checks, and counting = 1 ends the outer loop.
                        if (session.equals(sessions.get(sessions.size() - 1))) {
                            responseString = "Yeah!";
                            counting = 1;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Stays null when there are no sessions, because the loop body never runs.
            return responseString;
        }

        /**
         * Runs on the main thread and builds the grid only when the background step returned
         * "Yeah!"; a null result means no sessions and is only logged.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                if (response.equals("Yeah!")) {

                    try {
                        SimpleDateFormat toFullDate = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date timeStart = toFullDate.parse(startTime);
                        Date timeEnd = toFullDate.parse(endTime);

                        // Turns the padded span into half-hour labels; their count drives the grid
                        // width below.
                        arrayOfTimes = TimesArray(timeStart, timeEnd);

                        Log.d("EDTA", String.valueOf(arrayOfTimes));

                        int timeItemsNo = arrayOfTimes.size();
                        DatabaseHelper getThemRoomCountByDay = new DatabaseHelper(
                                context);
                        int roomCount = getThemRoomCountByDay
                                .getThemRoomCountByDay(dayCurrent);
                        getThemRoomCountByDay.close();
                        int pxFive = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                                        .getDisplayMetrics());

                        // The width is 300 dp per column plus 1 dp per column plus 10; for
                        // example, 5 columns give 1500 + 5 + 10 = 1515 dp. The height is 100 dp
                        // per room, so 4 rooms give 400 dp.
                        viewWidth = (rowWidth * (timeItemsNo)) + (timeItemsNo) + 10;
                        viewHeight = rowHeight * roomCount;

                        pxWidth = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, viewWidth, getResources()
                                        .getDisplayMetrics());
                        pxHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, viewHeight, getResources()
                                        .getDisplayMetrics());

                        // Each layout-params object is edited in place and then set back, so the
                        // view is laid out again at the new size.
                        lytProgram.getLayoutParams().width = pxWidth;
                        lytProgram.getLayoutParams().height = pxHeight;
                        lytProgram.setLayoutParams(lytProgram.getLayoutParams());

                        lytHeaderRows.getLayoutParams().height = pxHeight;
                        lytHeaderRows.setLayoutParams(lytHeaderRows
                                .getLayoutParams());

                        lytBottomLine.getLayoutParams().width = pxWidth;
                        // A top margin equal to the grid height places the bottom line on the
                        // grid's lower edge.
                        ViewGroup.MarginLayoutParams mpHeight = (ViewGroup.MarginLayoutParams) lytBottomLine
                                .getLayoutParams();
                        mpHeight.topMargin = pxHeight;
                        lytBottomLine.setLayoutParams(lytBottomLine
                                .getLayoutParams());

                        lytTopLine.getLayoutParams().width = pxWidth;
                        lytTopLine.setLayoutParams(lytTopLine.getLayoutParams());

                        theCeiling.getLayoutParams().width = pxWidth;
                        theCeiling.setLayoutParams(theCeiling.getLayoutParams());

                        lytLeftLine.getLayoutParams().height = pxHeight;
                        lytLeftLine.setLayoutParams(lytLeftLine.getLayoutParams());

                        lytRightLine.getLayoutParams().height = pxHeight;
                        lytRightLine.setLayoutParams(lytRightLine
                                .getLayoutParams());
                        // The right line's left margin is the grid width minus 5 dp, which places
                        // it near the right edge.
                        ViewGroup.MarginLayoutParams mpWidth = (ViewGroup.MarginLayoutParams) lytRightLine
                                .getLayoutParams();
                        mpWidth.leftMargin = pxWidth - pxFive;

                        theWall.getLayoutParams().height = pxHeight;
                        theWall.setLayoutParams(theWall.getLayoutParams());

                        // roomsLayouts ends by calling sessionsLayouts, which reads arrayOfTimes;
                        // that list is already set a few lines above.
                        roomsLayouts();
                        timesLayouts();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Log.d("EDTA", "Something went wrong dammit!");
            }
        }
    }

    /**
     * Returns one "kk:mm" label for every 30-minute step from startTime, rounded down to the half
     * hour, up to, but not including,
     * endTime. For example, 08:00 to 10:30 gives 08:00, 08:30, 09:00, 09:30 and 10:00.
     */
    public ArrayList<String> TimesArray(Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        Calendar calendar = Calendar.getInstance();
        ArrayList<String> times = new ArrayList<String>();
        calendar.setTime(startTime);
        // Rounds the start down to the half hour, so 08:45 becomes 08:30 and 08:10 becomes 08:00.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) < 30 ? 0 : 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Log.d("EDTA", "START-TIME=" + startTime + " and the END-TIME="
                + endTime);
        // endTime is exclusive, because before() is false once the calendar reaches it.
        while (calendar.getTime().before(endTime)) {
            String thatTime = sdf.format(calendar.getTime());
            // The "kk" pattern prints hours 1 to 24, so midnight comes out as 24:00; it and 24:30
            // are rewritten as 00:00 and 00:30 for a span that crosses midnight.
            if (thatTime.equals("24:00")) {
                thatTime = "00:00";
            }
            if (thatTime.equals("24:30")) {
                thatTime = "00:30";
            }
            times.add(thatTime);
            calendar.add(Calendar.MINUTE, 30);
        }
        return times;
    }

    /**
     * Adds one time label per column to lytTimes, chained left to right, and between columns draws
     * a 1-pixel divider in both the content and the header.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void timesLayouts() {
        int timeItemsNo = arrayOfTimes.size();
        for (int i = 0; i < timeItemsNo; i++) {
            int pxFive = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
            int pxTxtWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, rowWidth, getResources()
                            .getDisplayMetrics());
            int pxTxtHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, headerHeight, getResources()
                            .getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    pxTxtWidth, pxTxtHeight);

            // Only the first label is anchored to lytHeaderWall; each later label is anchored to
            // the one before it.
            if (i == 0) {
                TextView txtTime = new TextView(context);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.lytHeaderWall);
                txtTime.setPadding(pxFive, 0, 0, 0);
                txtTime.setLayoutParams(params);
                txtTime.setLeft(R.id.theWall);
                txtTime.setWidth(pxTxtWidth);
                txtTime.setGravity(Gravity.CENTER_VERTICAL);
                txtTime.setMinimumWidth(pxTxtWidth);
                txtTime.setHeight(pxTxtHeight);
                txtTime.setMinimumHeight(pxTxtHeight);

                txtTime.setText(arrayOfTimes.get(i));
                txtTime.setTextColor(Color.BLACK);
                txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Label ids start at 1 (i + 1), so the next label's RIGHT_OF i points back at this
                // one. For example, the label at i = 1 sits right of id 1, the first label.
                txtTime.setId(i + 1);
                lytTimes.addView(txtTime, params);
            } else {
                TextView txtTime = new TextView(context);
                params.addRule(RelativeLayout.RIGHT_OF, i);
                txtTime.setPadding(pxFive, 0, 0, 0);
                txtTime.setLayoutParams(params);
                txtTime.setGravity(Gravity.CENTER_VERTICAL);
                txtTime.setText(arrayOfTimes.get(i));
                txtTime.setTextColor(Color.BLACK);
                txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                txtTime.setId(i + 1);
                lytTimes.addView(txtTime, params);
            }

            // No divider is drawn after the last column.
            if (i != timeItemsNo - 1) {
                RelativeLayout.LayoutParams params4theLine = new RelativeLayout.LayoutParams(
                        1, pxHeight);
                params4theLine.addRule(RelativeLayout.RIGHT_OF, i + 1);
                // The divider's left margin is rowWidth * i + 1 dp; for example, i = 2 gives 601
                // dp.
                int pxDivide = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, (rowWidth * i) + 1, context
                                .getResources().getDisplayMetrics());
                params4theLine.setMargins(pxDivide, 0, 0, 0);
                LinearLayout theLine4Content = new LinearLayout(context);
                theLine4Content.setBackgroundColor(Color.parseColor("#cccccc"));
                lytProgram.addView(theLine4Content, params4theLine);

                // 40 dp matches headerHeight, so the header dividers are as tall as the time
                // labels.
                int pxForty = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources()
                                .getDisplayMetrics());

                RelativeLayout.LayoutParams params4wall = new RelativeLayout.LayoutParams(
                        1, pxForty);
                params4wall.addRule(RelativeLayout.RIGHT_OF, i + 1);
                params4wall.setMargins(pxDivide, 0, 0, 0);
                LinearLayout theLine = new LinearLayout(context);
                theLine.setBackgroundColor(Color.parseColor("#cccccc"));
                lytTimes.addView(theLine, params4wall);
            }
        }
    }

    /**
     * Loads the day's rooms into roomIds and stacks one purple name label per room in
     * lytHeaderRows, each below the previous one; after the last label it hands off to
     * sessionsLayouts.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void roomsLayouts() {
        DatabaseHelper getRoomIds = new DatabaseHelper(context);
        roomIds = getRoomIds.getSessionRoomsIdsByDay(dayCurrent);
        getRoomIds.close();

        int pxTxtWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, headerColumnWidth, getResources()
                        .getDisplayMetrics());
        // Labels are rowHeight - 10 = 90 dp tall; with 5 dp margins above and below, each takes
        // 100 dp, the same as a session row.
        int pxTxtHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, rowHeight - 10, getResources()
                        .getDisplayMetrics());
        int pxFive = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());

        int roomCount = roomIds.size();

        for (int i = 0; i < roomCount; i++) {
            int roomId = roomIds.get(i).getVenue_id();
            // Each room name comes from its own helper, opened and closed on every pass of the
            // loop.
            DatabaseHelper roomName = new DatabaseHelper(context);
            String theName = roomName.getThatRoomName(roomId);
            roomName.close();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    pxTxtWidth, pxTxtHeight);

            // The first room is anchored below lytHeaderCeiling; later rooms are anchored below
            // the previous room's label.
            if (roomId == roomIds.get(0).getVenue_id()) {

                TextView txtRoom = new TextView(context);

                txtRoom.setText(theName);
                txtRoom.setTextColor(Color.WHITE);
                txtRoom.setBackgroundColor(Color.parseColor("#71267e"));
                params.addRule(RelativeLayout.BELOW, R.id.lytHeaderCeiling);
                params.setMargins(0, pxFive, 0, pxFive);

                txtRoom.setLayoutParams(params);
                txtRoom.setGravity(Gravity.CENTER);
                txtRoom.setWidth(pxTxtWidth);
                txtRoom.setMinimumWidth(pxTxtWidth);
                txtRoom.setHeight(pxTxtHeight);
                txtRoom.setMinimumHeight(pxTxtHeight);
                txtRoom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The label's id is the room's venue id, which the next label's BELOW rule looks
                // up.
                txtRoom.setId(roomId);

                lytHeaderRows.addView(txtRoom, params);

            } else {

                TextView txtRoom = new TextView(context);

                params.addRule(RelativeLayout.BELOW,
                        roomIds.get(i - 1).getVenue_id());
                params.setMargins(0, pxFive, 0, pxFive);
                txtRoom.setText(theName);

                txtRoom.setBackgroundColor(Color.parseColor("#71267e"));
                txtRoom.setTextColor(Color.WHITE);
                txtRoom.setGravity(Gravity.CENTER);
                txtRoom.setLayoutParams(params);
                txtRoom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtRoom.setId(roomId);

                lytHeaderRows.addView(txtRoom, params);

            }
            // sessionsLayouts runs once, after the last room label; with zero rooms it is not
            // called at all.
            if (i == roomCount - 1) {
                sessionsLayouts();
            }
        }
    }

    /**
     * For each room row i, queries that room's sessions for the day and adds one bordered box per
     * session to lytProgram. The box's width comes from the session's duration and its left edge
     * from its start time's column in arrayOfTimes. It holds a colour strip, the name and the time
     * range.
     */
    public void sessionsLayouts() {
        int i = 0;
        for (Sessions roomId : roomIds) {
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
            SimpleDateFormat sdfmm = new SimpleDateFormat("mm");
            SimpleDateFormat sdfkk = new SimpleDateFormat("kk");
            DatabaseHelper getSessionsByRoom = new DatabaseHelper(context);
            ArrayList<Sessions> sessions = getSessionsByRoom.getSessionsByRoomOnDay(roomId.getVenue_id(), dayCurrent);
            getSessionsByRoom.close();
            for (Sessions session : sessions) {
                try {
                    int pxFive = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                                    .getDisplayMetrics());
                    String startTime = session.getStart_time();
                    String endTime = session.getEnd_time();
                    Date timeStart = toFullDate.parse(startTime);
                    Date timeEnd = toFullDate.parse(endTime);
                    // The duration in whole minutes; the division by 60000 is integer, so any
                    // leftover seconds are dropped.
                    int minutesLength = Math.round((timeEnd.getTime() - timeStart.getTime()) / (60 * 1000));

                    // Each half hour is rowWidth dp wide, with 5 dp taken off as a gap; for
                    // example, a 90-minute session is 3 * 300 - 5 = 895 dp.
                    int pxSessionLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Math.round(((float) minutesLength / 30) * rowWidth) - 5,
                            getResources().getDisplayMetrics());
                    int pxSessionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            rowHeight - 10, getResources().getDisplayMetrics());

                    String shortTimeStart = sdf.format(timeStart);
                    String shortTimeEnd = sdf.format(timeEnd);


                    int timesCount = arrayOfTimes.size();

                    // Hour and minutes are formatted separately so they can be compared with the
                    // "kk:mm" labels split at the colon.
                    String hourStartTime = sdfkk.format(timeStart);
                    String minutesStartTime = sdfmm.format(timeStart);

                    // Finds the column whose hour matches the start hour and whose half (":00" for
                    // minutes under 30, ":30" otherwise) matches. For example, a 09:15 start
                    // matched at k = 2 ("09:00") gives 600 + 2 + 150 = 752 dp.
                    for (int k = 0; k < timesCount; k++) {
                        List<String> hrMinAOT = Arrays.asList(arrayOfTimes.get(k)
                                .split("\\s*:\\s*"));
                        if (hourStartTime.equals(hrMinAOT.get(0))) {
                            if (hrMinAOT.get(1).equals("00") && Integer.valueOf(minutesStartTime) < 30) {
                                int addTimeStart = minutesPercentage(Integer.valueOf(minutesStartTime));
                                sessionLeft = rowWidth * k + 2 + addTimeStart;
                            } else if (hrMinAOT.get(1).equals("30") && Integer.valueOf(minutesStartTime) >= 30) {
                                int addTimeStart = minutesPercentage(Integer.valueOf(minutesStartTime));
                                sessionLeft = rowWidth * k + 2 + addTimeStart;
                            }
                        }
                        pxSessionLeft = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, sessionLeft, getResources()
                                        .getDisplayMetrics());
                    }

                    // The category colour paints the strip; white is used when no category row is
                    // found.
                    DatabaseHelper catColor = new DatabaseHelper(context);
                    ArrayList<Categories> category = catColor.getThatCategory(session.getCategory_id());
                    String theCatColor = "#ffffff";

                    if (category.size() > 0) {
                        theCatColor = category.get(0).getColor();
                    }

                    catColor.close();

                    String sessionTime = shortTimeStart + " - " + shortTimeEnd;
                    RelativeLayout sessionLayout = new RelativeLayout(this);
                    // Child ids are derived from the session id (×10 strip, ×100 name, ×1000
                    // times) so the relative rules inside one box can refer to each other; for
                    // example, session 7 gives 70, 700 and 7000.
                    sessionLayout.setId(session.getSession_id());
                    RelativeLayout.LayoutParams sessionLayoutParams = new RelativeLayout.LayoutParams(
                            pxSessionLength, pxSessionHeight);

                    Button imgCatColor = new Button(this);
                    int buttonWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                                    .getDisplayMetrics());
                    imgCatColor.setId(session.getSession_id() * 10);
                    RelativeLayout.LayoutParams catColorParam = new RelativeLayout.LayoutParams(
                            buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    catColorParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    catColorParam.setMargins(1, pxFive, pxFive, pxFive);

                    TextView sessionName = new TextView(this);
                    sessionName.setId(session.getSession_id() * 100);
                    RelativeLayout.LayoutParams sessionNameParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    sessionNameParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    // The name sits vertically centred, just right of the colour strip.
                    sessionNameParam.addRule(RelativeLayout.RIGHT_OF, imgCatColor.getId());
                    sessionName.setLayoutParams(sessionNameParam);

                    TextView sessionTimes = new TextView(this);
                    sessionTimes.setId(session.getSession_id() * 1000);
                    RelativeLayout.LayoutParams sessionTimesParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The time range is pinned to the box's top-right corner.
                    sessionTimesParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    sessionTimesParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    sessionTimesParam.addRule(RelativeLayout.ABOVE, sessionName.getId());
                    sessionTimesParam.setMargins(0, pxFive, pxFive, 0);
                    sessionTimes.setLayoutParams(sessionTimesParam);

                    LinearLayout topBorder = new LinearLayout(this);
                    LinearLayout bottomBorder = new LinearLayout(this);
                    LinearLayout leftBorder = new LinearLayout(this);
                    LinearLayout rightBorder = new LinearLayout(this);
                    // Four 1-pixel views form the border; the bottom and right ones are pushed to
                    // the far edges by margins of height - 1 and length - 1.
                    RelativeLayout.LayoutParams topBoundaryParam = new RelativeLayout.LayoutParams(pxSessionLength, 1);
                    RelativeLayout.LayoutParams bottomBoundaryParam = new RelativeLayout.LayoutParams(pxSessionLength, 1);
                    bottomBoundaryParam.setMargins(0, pxSessionHeight - 1, 0, 0);
                    RelativeLayout.LayoutParams leftBoundaryParam = new RelativeLayout.LayoutParams(1, pxSessionHeight);
                    RelativeLayout.LayoutParams rightBoundaryParam = new RelativeLayout.LayoutParams(1, pxSessionHeight);
                    rightBoundaryParam.setMargins(pxSessionLength - 1, 0, 0, 0);
                    topBorder.setBackgroundColor(Color.parseColor("#516565"));
                    bottomBorder.setBackgroundColor(Color.parseColor("#516565"));
                    leftBorder.setBackgroundColor(Color.parseColor("#516565"));
                    rightBorder.setBackgroundColor(Color.parseColor("#516565"));

                    sessionLayout.addView(topBorder, topBoundaryParam);
                    sessionLayout.addView(bottomBorder, bottomBoundaryParam);
                    sessionLayout.addView(leftBorder, leftBoundaryParam);
                    sessionLayout.addView(rightBorder, rightBoundaryParam);
                    sessionLayout.addView(sessionName, sessionNameParam);
                    sessionLayout.addView(sessionTimes, sessionTimesParam);
                    sessionLayout.addView(imgCatColor, catColorParam);

                    imgCatColor.setBackgroundColor(Color.parseColor(theCatColor));
                    sessionName.setText(session.getName());
                    sessionTimes.setTextColor(Color.parseColor("#71267e"));
                    sessionTimes.setText(sessionTime);
                    sessionLayoutParams.addRule(RelativeLayout.BELOW, R.id.theCeiling);
                    // The first room's boxes get a 5 dp top margin; later rows are offset by
                    // rowHeight * i + 5 dp, so row 2 starts 205 dp below theCeiling.
                    if (roomId == roomIds.get(0)) {
                        sessionLayoutParams.setMargins(pxSessionLeft + pxFive,
                                pxFive, 1, pxFive);
                    } else {
                        int pxSessionFromTop = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, (rowHeight) * i + 5,
                                getResources().getDisplayMetrics());
                        sessionLayoutParams
                                .addRule(RelativeLayout.ALIGN_TOP, pxSessionFromTop);
                        sessionLayoutParams.setMargins(pxSessionLeft + pxFive,
                                pxSessionFromTop, 1, pxFive);
                    }

                    sessionLayoutParams.width = pxSessionLength;
                    lytProgram.addView(sessionLayout, sessionLayoutParams);

                    // The tag carries the Sessions to onClick, which opens ActivitySession for it.
                    sessionLayout.setTag(session);
                    sessionLayout.setOnClickListener(this);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // i counts rows in roomIds order, the same order used for the room labels.
            i++;
        }
    }

    /**
     * Converts the minutes past the half hour into a dp offset inside a 300 dp column: 45 becomes
     * 15 and gives 150, and 10 gives 100.
     */
    public int minutesPercentage(int minutes) {
        float getPercentage = (minutes >= 30) ? minutes - 30 : minutes;
        getPercentage = ((float) getPercentage / 30) * rowWidth;
        int percentage = Math.round(getPercentage);
        return percentage;
    }

    /**
     * Builds the day picker in the dialog and shows it full width at the bottom left of the
     * screen. It rereads the day list into locals that shadow the static fields. Buttons are added
     * from the last day to the first, each above the cancel button with a bottom margin of 50 dp
     * per button already placed. The last day therefore sits right above cancel and the first day
     * at the top.
     */
    void showContextMenu() {

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.popup_context_p_at_a_g);

        RelativeLayout lytContext = (RelativeLayout) dialog
                .findViewById(R.id.lytContext);

        Button btnCancelTheCongress = (Button) dialog
                .findViewById(R.id.btnCancelTheCongress);

        String dayCount = _appPrefs.getDays();
        ArrayList<String> days = new ArrayList<String>(Arrays.asList(dayCount
                .split(" ")));
        int daysNo = days.size();
        int j = 0;

        int pxFive = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics());
        int pxFifty = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
                        .getDisplayMetrics());

        for (int i = daysNo - 1; i >= 0; i--) {

            Button btnDay = new Button(context);
            LinearLayout line = new LinearLayout(context);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, pxFifty);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lineParams.addRule(RelativeLayout.ABOVE, R.id.btnCancelTheCongress);
            lineParams.setMargins(0, 0, 0, pxFive - 1 + (pxFifty * j));

            // The button's id is its index in the day list, which onTouch uses to look the date
            // back up.
            btnDay.setId(i);
            btnDay.setPadding(0, 2, 0, 2);
            btnParams.addRule(RelativeLayout.ABOVE, R.id.btnCancelTheCongress);
            btnParams.setMargins(0, 0, 0, pxFifty * j);

            btnDay.setBackgroundColor(Color.WHITE);
            btnDay.setTextColor(Color.DKGRAY);
            btnDay.setTypeface(Typeface.DEFAULT_BOLD);
            btnDay.setText(days.get(i));
            j++;

            lytContext.addView(btnDay, btnParams);
            lytContext.addView(line, lineParams);
            // This activity's onTouch handles the choice: it saves the date, starts a new instance
            // and dismisses the dialog.
            btnDay.setOnTouchListener(this);
        }

        btnCancelTheCongress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                    handled = true;
                }

                return handled;
            }

        });

        // The dialog is anchored to the bottom-left corner and sized to the full screen width and
        // the screen height minus the status bar.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        int statusBarHeight = Utilities.getStatusBarHeight(context);

        dialog.getWindow().setLayout(width, height - statusBarHeight);

        dialog.show();
    }

}
