/*
 * Builds each library row for a talk: title, speaker, date and times, a question button shown only
 * when the talk allows questions, and a PDF button. The PDF button's label and touch behaviour
 * depend on isItInMaterials for the talk and on whether its PDF file already exists on external
 * storage. getView looks up the talk, its materials and its speaker through separate
 * DatabaseHelper instances, then checks for the file under the obderex/eraedta2015 folder. When
 * the file is missing, releasing the button opens ActivityEmaterialsLibrary if the network is
 * available. When the file exists, releasing it opens the file with an ACTION_VIEW intent for
 * application/pdf.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityEmaterialsLibrary;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Library;
import com.obderex.ERA_EDTA_2015.Model.Materials;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfflineLibraryAdapter extends ArrayAdapter<Library> {

    final ArrayList<Library> list;

    public OfflineLibraryAdapter(Context context, int textViewResourceId, ArrayList<Library> objects) {
        super(context, textViewResourceId, objects);
        list = objects;
    }

    /**
     * Shared fields hold whichever row was bound last; the touch listener below keeps its own
     * row's button and download state from when it was bound.
     */
    Button PDF;
    /**
     * External storage root, read once when the adapter is created; the PDF paths are built under
     * it.
     */
    final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
    /**
     * pdfName holds the file name with ".pdf" for the row bound last; the touch handler builds its
     * own name from the material title.
     */
    String pdfName = "", materialId = "";
    int talkId;
    String pdfURL;
    /**
     * Set per row during binding; the listener copies it into rowDownloadPDF so later rows cannot
     * change an earlier row's behaviour.
     */
    boolean downloadPDF;




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_library, parent, false);

        }
        final Library order = list.get(position);
        // Stored in the shared field; the touch handler reads the id again from the button tag
        // rather than from here.
        talkId = order.getTalk_id();

        Button btnEmail = (Button) row.findViewById(R.id.btnEmail);
        PDF = (Button) row.findViewById(R.id.btnPDF);

        Button btnAskQuestion = (Button) row.findViewById(R.id.btnAskQuestion);
        Button btnWebcast = (Button) row.findViewById(R.id.btnWebcast);

        DatabaseHelper db = new DatabaseHelper(getContext());
        ArrayList<Talks> talk = db.getThatTalk(talkId);

        DatabaseHelper db2 = new DatabaseHelper(getContext());
        DatabaseHelper getMaterial = new DatabaseHelper(getContext());
        // Fetched up front; only the first entry's title is used, and only when matExist is true.
        ArrayList<Materials> material = getMaterial.getThatMaterial(talkId);
        getMaterial.close();


        // When no talk is found, the row is returned without any of its views being set.
        if (talk.size() > 0) {


            ArrayList<Speakers> speaker = db2.getThatSpeaker(talk.get(0).getSpeaker_id());

            // Displayed as last name then first name; an empty speaker result shows no name.
            final String speakerName = speaker.isEmpty() ? "" : speaker.get(0).getLast_name() + " " + speaker.get(0).getName();
            String talkTitle = talk.get(0).getTitle();

            // A title stored as the literal text "null" shows as empty.
            if (talkTitle.equals("null")) {
                talkTitle = "";
            }


            String startTime = talk.get(0).getStart_time();
            String endTime = talk.get(0).getEnd_time();



            db.close();


            row.setTag(order);

            // Each button carries the Library item so its handler can tell which talk was pressed;
            // the PDF handler below reads it back.
            btnWebcast.setTag(order);
            btnEmail.setTag(order);
            PDF.setTag(order);

            // An allow_q_a value of 1 shows the ask-question button; any other value hides it.
            boolean QA = talk.get(0).getAllow_q_a() == 1;
            btnAskQuestion.setVisibility(QA ? View.VISIBLE : View.GONE);



            TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
            TextView txtTimeFrom = (TextView) row.findViewById(R.id.txtTimeFrom);
            TextView txtTimeTo = (TextView) row.findViewById(R.id.txtTimeTo);
            TextView title = (TextView) row.findViewById(R.id.txtTalkName);
            TextView txtSpeaker = (TextView) row.findViewById(R.id.txtSpeakerName);

            title.setText(talkTitle);

            txtSpeaker.setText(speakerName);

            try {

                // Stored times use "yyyy-MM-dd HH:mm:ss". The row shows hours and minutes for both
                // ends, and the start's day as "dd.MM.yyyy." with a trailing dot.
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
                    e.printStackTrace();
            }

            DatabaseHelper matExists = new DatabaseHelper(getContext());
            boolean matExist = matExists.isItInMaterials(talkId);
            matExists.close();


            // When materials exist, the button is enabled and material.get(0) is read, so this
            // relies on getThatMaterial returning at least one entry whenever isItInMaterials is
            // true.
            if(matExist){
                PDF.setText("Download PDF");
                PDF.setTextColor(Color.BLACK);
                PDF.setClickable(true);
                btnEmail.setTextColor(Color.BLACK);
                db2.close();

                // The file is looked up under obderex/eraedta2015 with ".pdf" appended to the
                // material title.
                pdfName = material.get(0).getTitle()+".pdf";




                File file = new File(extStorageDirectory, "obderex/eraedta2015/" +pdfName);

                // An existing file switches the button to viewing and makes email unclickable; a
                // missing file offers the download and leaves email clickable.
                if(file.exists()){
                    PDF.setText("View PDF");
                    btnEmail.setClickable(false);
                    downloadPDF = false;
                }
                else{
                    PDF.setText("Download PDF");
                    btnEmail.setClickable(true);
                    downloadPDF = true;
                }
            }
            else{
                PDF.setText("PDF not available");
                // Clearing the listener matters because a recycled row may still carry the touch
                // listener set for an earlier row that had material.
                PDF.setOnTouchListener(null);
                PDF.setTextColor(Color.LTGRAY);
                PDF.setClickable(false);
                btnEmail.setTextColor(Color.LTGRAY);
                btnEmail.setClickable(false);
            }




            //DOWNLOAD PDF:

            if(matExist) {
                // Copied into a final local so the anonymous listener keeps this row's value; the
                // field is overwritten by the next getView call.
                final boolean rowDownloadPDF = downloadPDF;
                PDF.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        // ACTION_DOWN is consumed so the button goes on to receive the matching
                        // ACTION_UP; a pending download shows "Please Wait" while pressed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // PRESSED

                            if (rowDownloadPDF) {
                                ((Button) v).setText("Please Wait");
                            }

                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // RELEASED

                            if(rowDownloadPDF) {

                                    // Offline, only a message is shown and no activity starts.
                                    if(Utilities.isNetworkAvailable(getContext())) {
                                        Intent intent = new Intent(getContext(), ActivityEmaterialsLibrary.class);
                                        getContext().startActivity(intent);
                                    }else{
                                        Utilities.Message(getContext(), "Please go online to download the material.");
                                    }
                            }
                            else{
                                // The tag set above is a Library.
                                final Library order = (Library)v.getTag();
                                // This also writes the shared talkId field, which the next binding
                                // overwrites.
                                talkId = order.getTalk_id();
                                DatabaseHelper getMaterial = new DatabaseHelper(getContext());
                                ArrayList<Materials> material = getMaterial.getThatMaterial(talkId);
                                // Here pdfName is the bare title, and ".pdf" is added when the
                                // path is built; during binding the name is stored with the
                                // suffix.
                                pdfName = material.get(0).getTitle();



                                final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                // Viewing uses the obderex/eraedta2015 folder and the title with
                                // ".pdf", like the path checked when binding.
                                File file = new File(extStorageDirectory, "obderex/eraedta2015/"+pdfName+".pdf");

                                getMaterial.close();

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The file URI together with the application/pdf type lets an
                                // installed PDF viewer handle the intent.
                                Uri uri = Uri.fromFile(file);
                                intent.setDataAndType(uri, "application/pdf");
                                getContext().startActivity(intent);

                            }
                            return true;
                        }

                        // Other actions, such as move or cancel, are not consumed.
                        return false;
                    }

                });
            }

        }
        return row;
    }
}
