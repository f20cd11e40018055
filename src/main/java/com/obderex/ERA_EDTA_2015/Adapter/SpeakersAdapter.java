/*
 * Shows each speaker as a list row with last name, first name, a presentation count and three
 * indicator icons. getView reuses the recycled row when one is given and inflates
 * list_item_speaker otherwise. It then opens a DatabaseHelper, asks getPresentationsCount for the
 * speaker's id and closes the helper before reading the returned array. The fields speaker_id and
 * presentations_no are overwritten on every getView call, so between calls they hold the values of
 * the last row drawn.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class SpeakersAdapter extends ArrayAdapter<Speakers> {
	final ArrayList<Speakers> list;
	ArrayList<Talks> Talk;
	int speaker_id;
	int[] presentations_no;

	public SpeakersAdapter(Context context, int textViewResourceId,
			ArrayList<Speakers> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_speaker, parent, false);
		}
		Speakers speaker = list.get(position);
		// The row carries its Speakers object as its tag, so code that gets hold of the view can
		// recover the speaker without knowing the position.
		row.setTag(speaker);

		// initializing layout items
		ImageButton imgIndicatorEmat = (ImageButton) row
				.findViewById(R.id.imgIndicatorEmat);
		ImageButton imgIndicatorNDT = (ImageButton) row
				.findViewById(R.id.imgIndicatorNDT);
		ImageButton imgIndicatorQandA = (ImageButton) row
				.findViewById(R.id.imgIndicatorQandA);
		TextView lastName = (TextView) row.findViewById(R.id.txtSpeakerLastName);
		TextView name = (TextView) row.findViewById(R.id.txtSpeakerName);
		TextView presentations = (TextView) row
				.findViewById(R.id.speakerPresentationNo);

		lastName.setText(speaker.getLast_name());
		name.setText(speaker.getName());

		// Each row that is bound opens its own helper and closes it right after the query, so the
		// database is queried once per row drawn.
		DatabaseHelper db = new DatabaseHelper(getContext());
		speaker_id = speaker.getSpeaker_id();
		presentations_no = db.getPresentationsCount(speaker_id);
		db.close();

		// Index 0 is shown as the count, and indexes 1 to 3 drive the icons: only a value of
		// exactly 1 shows an icon. INVISIBLE, unlike GONE, keeps the icon's space, so the row
		// layout does not shift.
		presentations.setText(String.valueOf(presentations_no[0]));
		imgIndicatorEmat.setVisibility(presentations_no[1]==1?View.VISIBLE:View.INVISIBLE);
		imgIndicatorNDT.setVisibility(presentations_no[2]==1?View.VISIBLE:View.INVISIBLE);
		imgIndicatorQandA.setVisibility(presentations_no[3]==1?View.VISIBLE:View.INVISIBLE);
		
		return row;
	}
}
