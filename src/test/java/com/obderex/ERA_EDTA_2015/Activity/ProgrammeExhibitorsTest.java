/*
 * Opens the exhibitor list from the app's start and checks its names in their displayed order. It
 * then opens the third exhibitor and checks its details, and checks that its logo replaces the
 * placeholder drawable with a bitmap of non-zero width. Finally it follows the booth button to the
 * hall map and returns with btnLeft to the same exhibitor. NATIVE graphics mode gives drawn
 * bitmaps real pixels, so widths and colours can be read.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageButton;

import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: the exhibitors with their logos, an exhibitor's details, its booth on the hall map and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrammeExhibitorsTest {

    @Test
    public void anExhibitorShowsItsDetailsLogoAndBoothMap() {
        startApp();
        ActivityExhibitors exhibitors = open(ActivityExhibitors.class);
        GridView list = exhibitors.findViewById(R.id.grdExhibitorItems);
        // This assertion fixes the list order, so index 2 below is the last of the three names.
        assertEquals(Arrays.asList("Nephro Journal", "Northwind Pharma", "Renal Devices Ltd"), texts(list, R.id.txtExhibitorName));

        rows(list).get(2).performClick();
        ActivityExhibitor exhibitor = follow(ActivityExhibitor.class);
        assertEquals("Renal Devices Ltd", text(exhibitor, R.id.txtExhibitorName));
        assertEquals("Dialysis machines and consumables.", text(exhibitor, R.id.txtExhibitorDesc));
        assertEquals("www.renal-devices.example", text(exhibitor, R.id.txtWebsite));
        ImageButton logo = exhibitor.findViewById(R.id.imgExhibitorLogo);
        // The logo arrives after the screen opens, and until then the drawable comes from the
        // placeholder resource. The test therefore waits until the drawable's source resource id
        // changes.
        waitFor("the logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.exhibitors_placeholder);
        // A BitmapDrawable with a positive width shows that an image was decoded, rather than only
        // swapped for another resource.
        assertTrue("the logo the server draws", logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 0);

        exhibitor.findViewById(R.id.btnBooth).performClick();
        ActivityTheMap map = follow(ActivityTheMap.class);
        assertEquals("Exhibition hall map", text(map, R.id.txtHeaderTitle));
        assertEquals("the hall's placeholder (exhibition_hall.mbtiles)", 0xFFE53935, mapColour(map));
        // btnLeft on the map leads back to the exhibitor screen, which must still show the same
        // exhibitor.
        tap(map.findViewById(R.id.btnLeft));
        assertEquals("Renal Devices Ltd", text(follow(ActivityExhibitor.class), R.id.txtExhibitorName));
    }
}
