/*
 * Drives the app from its start through the congress programme to the at-a-glance grid. It then
 * switches that grid to the last congress day through the day menu dialog. For each session block
 * it checks which room header the block sits under, and finally opens one block's session details.
 * The blocks helper recognises a session block by its Sessions tag, so the test can wait until the
 * grid is filled and then read each block's session back from that tag. The steps must run in this
 * order, because each screen is taken from the one that the previous tap opened.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the programme at a glance, a day chosen in its day menu, a block tapped. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeAtAGlanceTest {

    /**
     * Only children of lytProgram whose tag is a Sessions count as blocks, and all other children
     * are skipped. An empty result therefore means that no session block has been laid out yet.
     */
    private static List<View> blocks(ActivityProgramAtaGlance glance) {
        ViewGroup grid = glance.findViewById(R.id.lytProgram);
        List<View> blocks = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof Sessions) {
                blocks.add(grid.getChildAt(i));
            }
        }
        return blocks;
    }

    @Test
    public void theChosenDayShowsItsRoomsAndSessionBlocks() {
        startApp();
        ActivityCongressProgramme programme = open(ActivityCongressProgramme.class);
        tap(programme.findViewById(R.id.lytBtnProgramAtAGlance));
        ActivityProgramAtaGlance glance = follow(ActivityProgramAtaGlance.class);
        // The waitFor lambda needs an effectively final reference, and glance is reassigned
        // further down, so the current screen is copied first.
        final ActivityProgramAtaGlance first = glance;
        waitFor("the first day's session blocks", () -> !blocks(first).isEmpty());

        // The stored days form one space-separated string, so the last word is the last day; for
        // example "A B C" gives "C".
        String[] days = new AppPreferences(RuntimeEnvironment.getApplication()).getDays().split(" ");
        String lastDay = days[days.length - 1];
        tap(glance.findViewById(R.id.btnRight));
        // The day menu's buttons sit in lytContext of the latest dialog. Any Button labelled
        // lastDay is tapped, and other children are ignored.
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.lytContext);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (item instanceof Button && ((Button) item).getText().toString().equals(lastDay)) {
                tap(item);
            }
        }
        // Choosing a day opens the at-a-glance screen again, so its header must now read the
        // chosen day.
        glance = follow(ActivityProgramAtaGlance.class);
        assertEquals(lastDay, text(glance, R.id.txtHeaderTitle));
        final ActivityProgramAtaGlance chosen = glance;
        waitFor("the chosen day's session blocks", () -> !blocks(chosen).isEmpty());

        List<View> blocks = blocks(glance);
        assertEquals(2, blocks.size());
        View late = null;
        // Each block's room is found by looking up, inside lytHeaderRows, the view whose id equals
        // the session's venue id. The room header views therefore carry venue ids as their view
        // ids.
        for (View block : blocks) {
            Sessions shown = (Sessions) block.getTag();
            TextView room = ((ViewGroup) glance.findViewById(R.id.lytHeaderRows)).findViewById(shown.getVenue_id());
            if (shown.getName().equals("Late-breaking clinical trials")) {
                assertEquals("Auditorium", room.getText().toString());
                late = block;
            } else {
                assertEquals("Room 1", room.getText().toString());
            }
        }
        // late holds the late-breaking session's block found in the loop, and clicking it opens
        // that session's details.
        late.performClick();
        ActivitySession session = follow(ActivitySession.class);
        assertEquals("Late-breaking clinical trials",
                text(session, R.id.txtSessionDetailsName));
    }
}
