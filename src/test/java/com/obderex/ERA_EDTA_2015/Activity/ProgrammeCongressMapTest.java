package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 22: the congress centre map opened on the floor of a talk's room, another floor from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeCongressMapTest {

    /** The MBTiles file the map view was last given. */
    private static String tiles() {
        Object source = ReflectionHelpers.getField(ActivityTheMaps.theMap, "tileSource");
        return ReflectionHelpers.getField(source, "assetName");
    }

    /** ActivitySearch keeps the last query in a static field; the next test starts without it. */
    @After
    public void forgetTheQuery() {
        ActivitySearch.searchText = null;
    }

    @Test
    public void theMapOpensOnTheRoomsFloorAndChangesFloor() {
        startApp();
        ActivitySearchResults results = searchFor(open(ActivitySearch.class), "Transplant");
        ActivitySession session = openFirst((GridView) results.findViewById(R.id.grdResults), ActivitySession.class);
        ActivityPresentation talk = openFirst((GridView) session.findViewById(R.id.grdSessionDetailsTalkItems), ActivityPresentation.class);

        talk.findViewById(R.id.lytRoom).performClick();
        ActivityTheMaps map = follow(ActivityTheMaps.class);
        assertEquals("Hall A is on floor 1", "level1.mbtiles", tiles());

        tap(map.findViewById(R.id.btnRight));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.level3));
        assertEquals("level3.mbtiles", tiles());
    }
}
