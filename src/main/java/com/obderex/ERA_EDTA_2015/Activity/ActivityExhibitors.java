/*
 * Lists the exhibitors returned by DatabaseHelper.getAllExhibitors in a grid under the shared
 * header, where both header buttons open ActivityHome. onCreate sets up the header and then calls
 * HandleExhibitorItems, which fills the grid through ExhibitorsAdapter. Exhibitor_OnClick reads
 * the Exhibitors object from a tapped view's tag and turns it into five intent extras for
 * ActivityExhibitor. ActivityExhibitor extends this class, so this onCreate also runs, grid load
 * included, before that subclass replaces the layout.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Adapter.ExhibitorsAdapter;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;

public class ActivityExhibitors extends Activity
{
    private LinearLayout btnLeft, btnRight;

    private TextView txtHeaderTitle;
    private RelativeLayout lytHeader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitors);

        LayoutInflater minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
        // The header buttons and title live in the inflated header layout, so they can only be
        // looked up after this inflate.
        minflater.inflate(R.layout.header, lytHeader, true);

        btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Exhibitors");

        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN keeps the later ACTION_UP coming to this listener;
                // navigation happens on the up event, after the pressed background has shown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This back button does not pop the stack: like the home button, it starts
                    // ActivityHome.
                    final Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
                    return true;
                }
                return false;
            }
        });

        btnRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    final Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    btnRight.setBackgroundResource(R.drawable.edta_nav_home);
                    return true;
                }
                return false;
            }
        });

        HandleExhibitorItems();
    }

    public void HandleExhibitorItems() {
        // Any failure, such as a database error or a missing grid view, is caught and printed. The
        // grid is then left without an adapter while the rest of the screen keeps working.
        try {
            DatabaseHelper Database = new DatabaseHelper(ActivityExhibitors.this);
            ArrayList<Exhibitors> exhibitors = new ArrayList<>(Database.getAllExhibitors());
            // When ActivityExhibitor runs this through super.onCreate, the content view is still
            // the exhibitors layout, so this lookup finds the grid there.
            GridView gridExhibitors = (GridView)findViewById(R.id.grdExhibitorItems);
            ExhibitorsAdapter adapter = new ExhibitorsAdapter(ActivityExhibitors.this, R.layout.list_item_exhibitor, exhibitors);
            gridExhibitors.invalidate();
            gridExhibitors.setAdapter(adapter);
            Database.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void Exhibitor_OnClick(View v)
    {
        // The view must carry its Exhibitors item as its tag. A null tag throws
        // NullPointerException at the getter calls, and any other type throws ClassCastException
        // here.
        Exhibitors exhibitor = (Exhibitors)v.getTag();
        Intent exhibitorIntent = new Intent(getApplicationContext(), ActivityExhibitor.class);
        // These are the keys ActivityExhibitor.onCreate reads, so a rename must be made on both
        // sides.
        exhibitorIntent.putExtra("exhibitor_id", exhibitor.getExhibitor_id());
        exhibitorIntent.putExtra("exhibitor_name", exhibitor.getName());
        exhibitorIntent.putExtra("exhibitor_logo", exhibitor.getLogo());
        exhibitorIntent.putExtra("exhibitor_desc", exhibitor.getDescription());
        exhibitorIntent.putExtra("exhibitor_website", exhibitor.getWebsite());
        startActivity(exhibitorIntent);
    }
}
