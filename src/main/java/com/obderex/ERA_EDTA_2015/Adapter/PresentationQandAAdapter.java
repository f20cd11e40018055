/*
 * Turns a list of PresentationQandA items into rows of the shared list_item_my_question layout. A
 * row is inflated only when none is recycled; each bind writes the subject and the content into
 * the title and speaker text views and hides the time block, which these items do not fill.
 */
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
 * Lists the questions asked on one presentation: the subject and the text of each. The row
 * carries its PresentationQandA as tag.
 */
public class PresentationQandAAdapter extends ArrayAdapter<PresentationQandA> {
    final ArrayList<PresentationQandA> list;

    public PresentationQandAAdapter(Context context, int textViewResourceId,
    		ArrayList<PresentationQandA> objects) {
        super(context, textViewResourceId, objects);
        // This is the same list handed to super, so getView reads the items that the adapter
        // counts.
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list adds the row itself; attaching it here would
            // add it twice.
            row = inflater.inflate(R.layout.list_item_my_question, parent, false);
        }

        PresentationQandA question = list.get(position);
        // The tag is set on every bind, because a recycled row would otherwise still carry the
        // previous item.
        row.setTag(question);

        TextView txtTalkName = (TextView)row.findViewById(R.id.txtTalkName);
        TextView txtSpeakerName = (TextView)row.findViewById(R.id.txtSpeakerName);

        // The subject goes in the title slot and the question text in the speaker slot of the
        // shared layout.
        txtTalkName.setText(question.getSubject());
        txtSpeakerName.setText(question.getContent());
        // A question has no times of its own.
        row.findViewById(R.id.lytQuestionTimes).setVisibility(View.GONE);

        return row;
    }
}
