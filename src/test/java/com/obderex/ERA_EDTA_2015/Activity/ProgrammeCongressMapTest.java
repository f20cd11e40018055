package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: the congress centre map opened on the floor of a talk's room, another floor from its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrammeCongressMapTest {

    /** The colour of each floor's placeholder tile (assets level0.mbtiles to level3.mbtiles). */
    private static final int[] FLOOR_COLOURS = {0xFF43A047, 0xFF1E88E5, 0xFFFB8C00, 0xFF8E24AA};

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
        // Index 1 of FLOOR_COLOURS, since the talk's room, Hall A, lies on floor 1.
        assertEquals("Hall A is on floor 1", FLOOR_COLOURS[1], mapColour(map));

        // floors[i] and FLOOR_COLOURS[i] refer to the same floor, so the two arrays must stay in
        // the same order.
        int[] floors = {R.id.level0, R.id.level1, R.id.level2, R.id.level3};
        for (int floor = 0; floor < floors.length; floor++) {
            // btnRight reopens the floor menu on every round, and the latest dialog holds the
            // floor buttons.
            tap(map.findViewById(R.id.btnRight));
            tap(ShadowDialog.getLatestDialog().findViewById(floors[floor]));
            // Floor 1 is chosen too, even though it is already shown, so every choice is checked,
            // the current floor included.
            assertEquals("floor " + floor, FLOOR_COLOURS[floor], mapColour(map));
        }
    }
}
