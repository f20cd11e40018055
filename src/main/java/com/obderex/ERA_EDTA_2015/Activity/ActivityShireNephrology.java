package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

/**
 * A sponsor page with a link. The first release of the link shows a promotional-content notice
 * before the embedded site opens.
 */
public class ActivityShireNephrology extends Activity{
    private static TextView goToSite;

    private LinearLayout lytBack;

    /**
     * This is never assigned here, so it stays false, and Continue always sets messageNo to 2.
     */
    private static boolean shireNephrologyregistered;

    /**
     * Static, so it keeps its value across new instances in the same process. Once it is nonzero,
     * the link no longer shows the notice.
     */
    private static int messageNo = 0;
    private static MotionEvent motionEvent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shire_nephrology);

        lytBack = (LinearLayout) findViewById(R.id.lytBack);

        goToSite = (TextView) findViewById(R.id.goToSite);

        //Initialise the motionEvent used to perform the action dispatchTouchEvent necessary for the goToSite button.
        long downTime = SystemClock.uptimeMillis();
        // A synthetic ACTION_UP at (0,0). It re-triggers the goToSite listener after messageNo is
        // updated in the dialog.
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        lytBack.setOnTouchListener(new View.OnTouchListener() {
            //If the back button is pressed, change its background to the pressed gradient
            //and if it's released reset its background and go back to the sponsored services.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lytBack.setBackgroundResource(R.drawable.gradient_button_blue_pressed_left);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("CongressApp", "Going to SponsoredServices Activity.");

                    Intent i = new Intent(getApplicationContext(), ActivitySponsoredServices.class);
                    lytBack.setBackgroundColor(Color.WHITE);

                    startActivity(i);

                    return true;
                }

                return false;
            }
        });

        goToSite.setOnTouchListener(new View.OnTouchListener() {
            //When the link is released for the first time, call showMessage which warns the user
            //that a promotional website is about to be opened.

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Only messageNo 0 shows the dialog. The branches for 1 and 2 open the site directly,
                    // except for the synthetic event dispatched from the dialog, which already opened it.
                    if (messageNo == 0) {
                        //User has to be informed:
                        showMessage(ActivityShireNephrology.this, "You are now entering a Northwind website which contains product promotional material", true, "Close", "Continue");

                    } else if (messageNo == 1) {
                        if (event != motionEvent) {
                            startActivity(new Intent(getApplicationContext(), ActivityShireNephrologySite.class));
                        }
                    }else if(messageNo == 2){
                        if (event != motionEvent) {
                            startActivity(new Intent(getApplicationContext(), ActivityShireNephrologySite.class));
                        }
                    }

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Builds a popup message dialog. When twoButtons is false, the second button and the vertical
     * divider are hidden.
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
                    Intent i = new Intent(getApplicationContext(), ActivityShireNephrologySite.class);
                    startActivity(i);


                    // messageNo is set before the synthetic event is dispatched, so the re-run
                    // listener opens no second dialog, and it skips the site it was sent for.
                    if(messageNo == 0) {
                        if (shireNephrologyregistered) {
                            messageNo = 1;
                            goToSite.dispatchTouchEvent(motionEvent);
                        } else {
                            messageNo = 2;
                            goToSite.dispatchTouchEvent(motionEvent);
                        }
                    }

                    dialog.dismiss();

                    return true;
                }

                return false;
            }
        });

        dialog.show();
    }
}
