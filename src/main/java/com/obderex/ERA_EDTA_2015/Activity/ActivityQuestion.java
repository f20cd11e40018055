/*
 * Shows the questions recorded for one presentation. onCreate reads the presentation id, speaker,
 * title and start and end timestamps from the launching intent's extras, fills the header and
 * detail views, and wires three touch-driven buttons. It then calls HandleCurrentPresentationQandA
 * to load the question list into the grid. The speaker, title and presentationId fields set in
 * onCreate are read again later, when the ask-question button forwards them to
 * ActivityEmaterialsLibraryAaQ.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.PresentationQandAAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.PresentationQandA;
import com.obderex.ERA_EDTA_2015.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityQuestion extends Activity
{
    /**
     * Holds -1 until onCreate reads it from the intent extras. It keys the question query and is
     * forwarded when another question is asked.
     */
    int                            presentationId = -1;
    private RelativeLayout  lytHeader;
    PresentationQandAAdapter       adapter;
    private TextView txtHeaderTitle;
    private LinearLayout    btnLeft;
    private LinearLayout    btnRight;
    private GridView        grdQuestions;

    private TextView  txtSpeaker;
    private TextView  txtTitle;
    private TextView  txtDate;
    private TextView  txtStartTime;
    private TextView  txtEndTime;
    private Button    btnAskAdditionalQuestion;
    /**
     * These are fields rather than locals because the ask-question touch handler reads speaker and
     * title after onCreate has returned.
     */
    private        String    speaker;
    private        String    title;
    private        String    startTime;
    private        String    endTime;
    private        String    from;
    static boolean thereWasInternet;
    SecurePreferences _appPrefsSecure;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question);

        // Header bar
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // The shared header must be inflated into lytHeader before the lookups below, because
        // btnLeft, btnRight and txtHeaderTitle live in that inflated header.
        inflater.inflate(R.layout.header, lytHeader, true);
        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);

        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("My questions");

        btnAskAdditionalQuestion = (Button) findViewById(R.id.btnAskAdditionalQuestion);
        txtSpeaker = (TextView) findViewById(R.id.txtQuestionSpeaker);
        txtDate = (TextView) findViewById(R.id.txtPresDetailsDateQandA);
        txtTitle = (TextView) findViewById(R.id.txtPQATitle);
        txtStartTime = (TextView) findViewById(R.id.txtPresDetailsTimeFromQandA);
        txtEndTime = (TextView) findViewById(R.id.txtSessionDetailsTimeToQandA);

        _appPrefsSecure = new SecurePreferences(getApplicationContext(), "user-login", "SECURE_PREFERENCES_KEY", true);

        // Initialize
        Intent intent = getIntent();

        // Get the extras
        presentationId = intent.getExtras().getInt("presentationId");
        // The launching intent must carry extras, since getExtras() is dereferenced for each key.
        // presentationId above falls back to Bundle.getInt's default of 0 if absent, and these
        // string extras are null if absent.
        speaker = intent.getExtras().getString("speaker");
        title = intent.getExtras().getString("title");
        startTime = intent.getExtras().getString("startTime");
        endTime = intent.getExtras().getString("endTime");

        // Set the text fields
        txtSpeaker.setText(speaker);
        txtTitle.setText(title);

        try
        {
            // Format the date
            SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf        = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateOnly   = new SimpleDateFormat("yyyy-MM-dd");
            // Both timestamps must match yyyy-MM-dd HH:mm:ss. For example, a start value ending in
            // 14:30:00 shows 14:30 in the start view. The date view takes its day from the start
            // time only.
            Date             timeStart  = toFullDate.parse(startTime);
            Date             timeEnd    = toFullDate.parse(endTime);
            String           shortTimeStart = sdf.format(timeStart);
            String           shortTimeEnd   = sdf.format(timeEnd);

            txtStartTime.setText(shortTimeStart);
            txtEndTime.setText(shortTimeEnd);
            txtDate.setText(dateOnly.format(timeStart));
        }
        catch (ParseException e1)
        {
            // Nothing is written to the three date and time views until both parses succeed, so a
            // parse failure leaves all three as the layout defines them.
            e1.printStackTrace();
        }

        // Initialize the view
        grdQuestions = (GridView) findViewById(R.id.grdQandA);
        grdQuestions.setVisibility(View.VISIBLE);

        btnLeft.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_DOWN shows the pressed drawable. ACTION_UP restores the normal drawable
                // and finishes this screen, returning to whatever launched it. Other actions, such
                // as moves, are reported as not consumed.
                boolean consumed = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);

                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    ActivityQuestion.this.finish();
                }
                else
                    consumed = false;

                return consumed;
            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean consumed = true;

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);

                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Opens the home screen without finishing this one, so this activity stays in
                    // the back stack beneath it.
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);

                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                }
                else
                    consumed = false;

                return consumed;
            }
        });

        btnAskAdditionalQuestion.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean consumed = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The pressed look is a different background colour plus bold text. ACTION_UP
                    // and ACTION_CANCEL both restore the normal colour and typeface.
                    btnAskAdditionalQuestion.setBackgroundColor(Color.parseColor("#71267e"));
                    btnAskAdditionalQuestion.setTypeface(null, Typeface.BOLD);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    // A cancelled gesture restores the normal look without navigating and reports
                    // the event as not consumed.
                    btnAskAdditionalQuestion.setBackgroundColor(Color.parseColor("#0080c7"));
                    btnAskAdditionalQuestion.setTypeface(null, Typeface.NORMAL);
                    consumed = false;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Forwards the values captured in onCreate, with "from" set to "question" to
                    // identify this screen as the caller.
                    Intent intent = new Intent(getApplicationContext(), ActivityEmaterialsLibraryAaQ.class);
                    intent.putExtra("speaker", speaker);
                    intent.putExtra("title", title);
                    intent.putExtra("from", "question");
                    intent.putExtra("presentationId", presentationId);
                    startActivity(intent);

                    btnAskAdditionalQuestion.setBackgroundColor(Color.parseColor("#0080c7"));
                    btnAskAdditionalQuestion.setTypeface(null, Typeface.NORMAL);

                    // Returning here gives the same result as falling through to the final return,
                    // since consumed is still true.
                    return consumed;
                }
                else
                    consumed = false;
                return consumed;
            }
        });

        // Runs last so that presentationId has already been read and grdQuestions has already been
        // found.
        HandleCurrentPresentationQandA();
    }

    /**
     * Queries the questions for presentationId on the calling thread and wraps the resulting list
     * in an adapter that uses the list-item layout. It then calls Utilities.dismissProgressDialog,
     * binds the adapter to the grid and requests a redraw with invalidate.
     */
    public void HandleCurrentPresentationQandA()
    {
        DatabaseHelper Database = new DatabaseHelper(this);
        ArrayList<PresentationQandA> presQandA = Database.getPresentationsQandA(presentationId);
        adapter = new PresentationQandAAdapter(this, R.layout.list_item_my_question, presQandA);
        Utilities.dismissProgressDialog();

        grdQuestions.setAdapter(adapter);

        grdQuestions.invalidate();
    }

    public void PresentationQandA_Click(View v)
    {
    }
}
