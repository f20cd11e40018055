package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.CurrentRating;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the talk rating list; every rating, comment or attendance change is written to the
 * database at once and also mirrored into CurrentRatings.
 */
public class RatingsAdapter extends ArrayAdapter<Talks> {

    final ArrayList<Talks> list;

    /**
     * The four values of one talk's rating; each listener writes its own talk's other three
     * alongside its own change.
     */
    private static class TalkValues {
        String RatingSpeaker = "";
        String RatingContent = "";
        String Comment = "";
        boolean DidntAttend = false;
        // Set once this adapter has inserted the talk's rated-presentation row.
        boolean addedHere = false;
    }
    private final HashMap<Integer, TalkValues> Values = new HashMap<>();
    private int talkId;

    private int talk_id;

    private String speakerFullName = "";

    // array list for storing current ratings
    public ArrayList<CurrentRating> CurrentRatings = new ArrayList<>();

    public RatingsAdapter(Context context, int textViewResourceId,
                          ArrayList<Talks> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }

    /**
     * Returns the first rating whose talk id matches, or null when none does or the list is empty.
     */
    private CurrentRating findCurrentRating(int TalkId, ArrayList<CurrentRating> ratingsArray){
        CurrentRating RatingObject = null;

        for (CurrentRating rating : ratingsArray){
            if (rating.getTalkId() == TalkId){

                RatingObject = rating;
                break;
            }
        }
        return RatingObject;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        if(row == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_rate_presentation, parent, false);
        }

        final Talks talk = list.get(position);
        row.setTag(talk);

        // Overwritten on every getView call, so after scrolling it holds the id of the last row
        // bound, not of any particular row.
        talk_id = talk.getTalk_id();
        if(!Values.containsKey(talk_id)){
            Values.put(talk_id, new TalkValues());
        }
        final TalkValues v = Values.get(talk_id);

        TextView txtTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSpeakerName = (TextView)row.findViewById(R.id.txtSpeakerName);

        RatingBar rateSpeaker = (RatingBar)row.findViewById(R.id.rateSpeaker);
        RatingBar rateContent = (RatingBar)row.findViewById(R.id.rateContent);

        final EditText editOtraComment = (EditText)row.findViewById(R.id.editOtraComments);

        ToggleButton DidNotAttend = (ToggleButton)row.findViewById(R.id.tglDidNotAttend);

        // Clear the listeners of the talk this row showed before, then show this talk's values.
        rateSpeaker.setOnRatingBarChangeListener(null);
        rateContent.setOnRatingBarChangeListener(null);
        DidNotAttend.setOnCheckedChangeListener(null);
        if(editOtraComment.getTag() instanceof TextWatcher){
            editOtraComment.removeTextChangedListener((TextWatcher)editOtraComment.getTag());
        }
        rateSpeaker.setRating(v.RatingSpeaker.isEmpty() ? 0f : Float.parseFloat(v.RatingSpeaker));
        rateContent.setRating(v.RatingContent.isEmpty() ? 0f : Float.parseFloat(v.RatingContent));
        editOtraComment.setText(v.Comment);
        DidNotAttend.setChecked(v.DidntAttend);
        row.setBackgroundColor(v.DidntAttend ? Color.GRAY : Color.WHITE);

        // set talk name
        txtTalkName.setText(talk.getTitle());

        DatabaseHelper DBHelper = new DatabaseHelper(getContext());
        ArrayList<Speakers> Speaker = DBHelper.getThatSpeaker(talk.getSpeaker_id());
        DBHelper.close();

        // With no speaker found the row shows none.
        speakerFullName = "";
        if(!Speaker.isEmpty()){
            speakerFullName = Speaker.get(0).getLast_name() + " " + Speaker.get(0).getName();
        }

        // set speaker name
        txtSpeakerName.setText(speakerFullName);

        // first, we need to check if this talk exists in freshly added table (means we have commented on it or not)
        DatabaseHelper DBHelper1 = new DatabaseHelper(getContext());
        // Checked before the insert below; a row inserted by this adapter does not count, so
        // exists is true only for a talk whose row was stored before this adapter; listeners
        // capture this value.
        final boolean inTable = DBHelper1.isItInRatedSession(talk_id);
        final boolean exists = inTable && !v.addedHere;
        DBHelper1.close();
        if(!inTable){
            // we are adding this presentation to a database of freshly rated presentations
            // ONLY if it doesn't exist in there
            DatabaseHelper DBHelper2 = new DatabaseHelper(getContext());
            // Inserts an empty rated-presentation row, so that the update calls in the listeners
            // have a row to change.
            DBHelper2.addToRatedPresentation(talk_id);
            DBHelper2.close();
            v.addedHere = true;
        }

        // ratings and comments listeners, every change is saved immediately
        rateSpeaker.setOnRatingBarChangeListener (new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The star value is cut to a whole number, e.g. 3.5 stars is stored as "3".
                v.RatingSpeaker = String.valueOf( (int) rating);
                Log.d("EDTA ratings",v.RatingSpeaker);
                // update database
                DatabaseHelper db = new DatabaseHelper(getContext());
                String DNA = v.DidntAttend ? "1" : "0";
                db.updateRatedPresentation(talk.getTalk_id(), v.RatingSpeaker, v.RatingContent, v.Comment, DNA);
                db.close();

                // add this into the array
                CurrentRating currentRating = findCurrentRating(talk.getTalk_id(), CurrentRatings);

                // A new CurrentRating is created only for talks that had no stored row before this
                // adapter added one; talks already rated earlier get an entry only if one was added
                // before.
                if(currentRating == null && !exists){
                    // this rating doesn't exist yet and needs to be created
                    currentRating = new CurrentRating();
                    currentRating.setTalkId(talk.getTalk_id());

                    CurrentRatings.add(currentRating);
                }
                if(currentRating != null){
                    currentRating.setRatingSpeaker(v.RatingSpeaker);
                }
            }
        });
        rateContent.setOnRatingBarChangeListener (new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Same truncation as the speaker rating: 4.5 becomes "4".
                v.RatingContent = String.valueOf( (int) rating);
                Log.d("EDTA ratings",v.RatingContent);
                // update database
                DatabaseHelper db = new DatabaseHelper(getContext());
                String DNA = v.DidntAttend ? "1" : "0";
                db.updateRatedPresentation(talk.getTalk_id(), v.RatingSpeaker, v.RatingContent, v.Comment, DNA);
                db.close();

                // add this into the array
                CurrentRating currentRating = findCurrentRating(talk.getTalk_id(), CurrentRatings);

                if(currentRating == null && !exists){
                    // this rating doesn't exist yet and needs to be created
                    currentRating = new CurrentRating();
                    currentRating.setTalkId(talk.getTalk_id());

                    CurrentRatings.add(currentRating);
                }
                if(currentRating != null){
                    currentRating.setRatingContent(v.RatingContent);
                }
            }
        });
        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke, so the database row is rewritten once per typed
                // character.
                v.Comment = editOtraComment.getText().toString();
                // update database
                DatabaseHelper db = new DatabaseHelper(getContext());
                String DNA = v.DidntAttend ? "1" : "0";
                db.updateRatedPresentation(talk.getTalk_id(), v.RatingSpeaker, v.RatingContent, v.Comment, DNA);
                db.close();

                // add this into the array
                CurrentRating currentRating = findCurrentRating(talk.getTalk_id(), CurrentRatings);

                if(currentRating == null && !exists){
                    // this rating doesn't exist yet and needs to be created
                    currentRating = new CurrentRating();
                    currentRating.setTalkId(talk.getTalk_id());

                    CurrentRatings.add(currentRating);
                }
                if(currentRating != null){
                    currentRating.setComment(v.Comment);
                }
            }
        };
        editOtraComment.setTag(commentWatcher);
        editOtraComment.addTextChangedListener(commentWatcher);

        // Final copy of the row so the anonymous listener can change its background.
        final View finalRow = row;
        DidNotAttend.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    v.DidntAttend = true;
                    finalRow.setBackgroundColor(Color.GRAY);
                }
                else{
                    v.DidntAttend = false;
                    finalRow.setBackgroundColor(Color.WHITE);
                }
                // update database
                DatabaseHelper db = new DatabaseHelper(getContext());
                // Did-not-attend is stored as the string "1" or "0", not as a boolean.
                String DNA = v.DidntAttend ? "1" : "0";
                db.updateRatedPresentation(talk.getTalk_id(), v.RatingSpeaker, v.RatingContent, v.Comment, DNA);
                db.close();

                // add this into the array
                CurrentRating currentRating = findCurrentRating(talk.getTalk_id(), CurrentRatings);

                if(currentRating == null && !exists){
                    // this rating doesn't exist yet and needs to be created
                    currentRating = new CurrentRating();
                    currentRating.setTalkId(talk.getTalk_id());

                    CurrentRatings.add(currentRating);
                }
                String DNAValue = v.DidntAttend ? "1" : "0";
                if(currentRating != null){
                    currentRating.setDidNotAttend(DNAValue);
                }
            }
        });

        return row;
    }
}
