/*
 * Shows a sponsor's knowledge exchange page with a header back button and a goToSite link that
 * asks for confirmation before opening ActivityShireKnowledgeExchangeSite. The static messageNo
 * records whether the notice was accepted: while it is 0, a release on goToSite calls showMessage.
 * The dialog's Continue button opens the site, sets messageNo to 1 or 2 from shireKEregistered,
 * then sends the static motionEvent through goToSite. The link listener tells that synthetic
 * release apart from a real one by object identity, so the site is not opened twice. Close leaves
 * messageNo at 0, so the next tap shows the notice again.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

public class ActivityShireKnowledgeExchange extends Activity{
    private LinearLayout lytBack;
    private static LinearLayout btnLeft, btnRight;
    private static TextView txtHeaderTitle, goToSite;
    private static RelativeLayout lytHeader;

    /**
     * Picks which nonzero value messageNo gets after Continue: 1 when true, 2 when false; the link
     * listener treats both values the same.
     */
    private static boolean shireKEregistered;

    /**
     * Static, so it survives new instances of this activity for the life of the process. Once it
     * is nonzero, taps on goToSite open the site without the notice.
     */
    private static int messageNo = 0;
    /**
     * Synthetic ACTION_UP that showMessage dispatches to goToSite. The link listener compares
     * incoming events against this field by identity, and both sides read the same static, so they
     * refer to the same object.
     */
    private static MotionEvent motionEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shire_knowledge_exchange);

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // The header must be attached before btnLeft, btnRight and txtHeaderTitle are looked up,
        // since those views live in the header layout.
        inflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle=(TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Northwind Knowledge Exchange");

        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // The pressed drawable is applied to the whole btnLeft layout here, not to an
                    // image inside it.
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){

                    Intent i = new Intent(getApplicationContext(), ActivitySponsoredServices.class);
                    startActivity(i);

                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }
                return false;
            }
        });

        // Only a back button is offered; the home button is removed from the layout with GONE.
        btnRight.setVisibility(View.GONE);
        goToSite = (TextView) findViewById(R.id.goToSite);

        //Initialise the motionEvent used to perform the action dispatchTouchEvent necessary for the goToSite button.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        // Rebuilt on every onCreate, replacing the static left by any earlier instance; it is an
        // ACTION_UP stamped 100 ms after its down time at position (0, 0).
        motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        goToSite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("CongressApp", "Going to SponsoredServices Activity.");

                    // Trace: the first real release, with messageNo 0, opens the dialog and
                    // nothing else. After Continue sets messageNo to 2, the synthetic release
                    // skips both this branch and the start below, and the next real release opens
                    // the site directly.
                    if (messageNo == 0) {
                        //User has to be informed:
                        showMessage(ActivityShireKnowledgeExchange.this, "You are now entering a Northwind website which contains product promotional material", true, "Close", "Continue");

                    } else if (messageNo == 1) {

                    }else if(messageNo == 2){
                    }

                    // The notice was already shown: a real tap opens the site directly.
                    if (messageNo != 0 && event != motionEvent) {
                        startActivity(new Intent(getApplicationContext(), ActivityShireKnowledgeExchangeSite.class));
                    }

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Builds and shows the confirmation dialog from the popup_message layout, with the message and
     * button labels taken from the arguments. When twoButtons is false, the second button and its
     * divider line are hidden. The one call in this class passes two buttons, "Close" and
     * "Continue".
     */
    public void showMessage(Context context, String message, boolean twoButtons, String button1Txt, String button2Txt) {
        final Dialog dialog = new Dialog(context,R.style.dialog_style);

        dialog.setContentView(R.layout.popup_message);

        TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
        Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
        Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
        LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);

        text.setText(message);
        btn1.setText(button1Txt);
        btn2.setText(button2Txt);

        if(!twoButtons){
            lytVerticalGrayLine.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }

        //Left button will cancel, right button will go to link.
        btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed colours are set only on ACTION_DOWN. ACTION_CANCEL restores white and
                // black and returns false, while ACTION_UP just dismisses the dialog, leaving
                // messageNo at 0.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn1.setBackgroundColor(Color.parseColor("#0076be"));
                    btn1.setTextColor(Color.WHITE);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn1.setBackgroundColor(Color.WHITE);
                    btn1.setTextColor(Color.BLACK);
                    return false;
                }else if (event.getAction() == MotionEvent.ACTION_UP) {

                    //Stay on this screen...
                    dialog.dismiss();

                    return true;
                }

                return false;
            }
        });

        btn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed and cancel handling as btn1.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn2.setBackgroundColor(Color.parseColor("#0076be"));
                    btn2.setTextColor(Color.WHITE);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btn2.setBackgroundColor(Color.WHITE);
                    btn2.setTextColor(Color.BLACK);
                    return false;
                }else if (event.getAction() == MotionEvent.ACTION_UP) {

                    //Go to the link
                    Intent i = new Intent(getApplicationContext(), ActivityShireKnowledgeExchangeSite.class);
                    // The site is started here, not by the synthetic event dispatched below, which
                    // the link listener does not use to open anything.
                    startActivity(i);

                    // messageNo is changed before re-dispatching, so the re-run listener neither
                    // reopens this dialog nor opens the site a second time.
                    if(messageNo == 0) {
                        // With shireKEregistered false, the default for a static boolean,
                        // messageNo becomes 2.
                        if (shireKEregistered) {
                            messageNo = 1;
                            goToSite.dispatchTouchEvent(motionEvent);
                        } else {
                            messageNo = 2;
                            goToSite.dispatchTouchEvent(motionEvent);
                        }
                    }

                    // Dismissed only after the synthetic event has been handled, because
                    // dispatchTouchEvent runs the link listener synchronously on this thread.
                    dialog.dismiss();

                    return true;
                }

                return false;
            }
        });

        // show returns at once; every outcome is decided later in the two button listeners.
        dialog.show();
    }
}
