package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.follow;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.open;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.rows;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.startApp;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.tap;
import static com.obderex.ERA_EDTA_2015.Activity.ProgrammeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the exhibitors with their logos, an exhibitor's details, its booth on the hall map and back. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeExhibitorsTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anExhibitorShowsItsDetailsLogoAndBoothMap() {
        startApp();
        ActivityExhibitors exhibitors = open(ActivityExhibitors.class);
        List<View> rows = rows((GridView) exhibitors.findViewById(R.id.grdExhibitorItems));
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(((TextView) row.findViewById(R.id.txtExhibitorName)).getText().toString());
        }
        assertEquals(Arrays.asList("Nephro Journal", "Northwind Pharma", "Renal Devices Ltd"), names);

        rows.get(2).performClick();
        ActivityExhibitor exhibitor = follow(exhibitors, ActivityExhibitor.class);
        assertEquals("Renal Devices Ltd", text(exhibitor, R.id.txtExhibitorName));
        assertEquals("Dialysis machines and consumables.", text(exhibitor, R.id.txtExhibitorDesc));
        assertEquals("www.renal-devices.example", text(exhibitor, R.id.txtWebsite));
        ImageButton logo = exhibitor.findViewById(R.id.imgExhibitorLogo);
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.exhibitors_placeholder);
        assertTrue("the logo the server draws", logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 0);

        exhibitor.findViewById(R.id.btnBooth).performClick();
        ActivityTheMap map = follow(exhibitor, ActivityTheMap.class);
        assertEquals("Exhibition hall map", text(map, R.id.txtHeaderTitle));
        tap(map.findViewById(R.id.btnLeft));
        assertEquals("Renal Devices Ltd", text(follow(map, ActivityExhibitor.class), R.id.txtExhibitorName));
    }
}
