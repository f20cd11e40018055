/*
 * Checks that picking one room, or one session category, gathers that room's or category's
 * sessions across every congress day. pick navigates from the scientific sessions menu through the
 * room or category list to the sessions screen. overAllDays then pages through that screen's days
 * and collects each row as "name: room". Comparing sets makes the result independent of day order
 * and of row order within a day, and a row repeated on several days counts once.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the scientific programme of one room or one category, over all congress days. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeByRoomAndCategoryTest {

    /** Scientific programme → By room / By category → the button named name → sessions by day. */
    private static ActivityViewSessions pick(int menuButton, String name) {
        startApp();
        ActivityScientificSessionsMenu menu = open(ActivityScientificSessionsMenu.class);
        tap(menu.findViewById(menuButton));
        ActivitySessionsByRoomCat list = follow(ActivitySessionsByRoomCat.class);
        LinearLayout buttons = list.findViewById(R.id.lytRooms);
        // The cast assumes that every child of lytRooms is a Button. Any button whose text equals
        // name is clicked.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(name)) {
                b.performClick();
            }
        }
        ActivityViewSessions sessions = follow(ActivityViewSessions.class);
        // The sessions screen's title must show the chosen name, which proves the right button was
        // followed.
        assertEquals(name, text(sessions, R.id.txtRoomCatTitle));
        return sessions;
    }

    /** The sessions (name: room) the screen lists on all its days, from the first day to the last. */
    private static Set<String> overAllDays(ActivityViewSessions screen) {
        // Pressing back until it hides rewinds to the first day, so collection starts there
        // whichever day the screen opened on.
        View back = screen.findViewById(R.id.btnDayBack);
        View next = screen.findViewById(R.id.btnDayNext);
        while (back.getVisibility() == View.VISIBLE) {
            back.performClick();
        }
        Set<String> seen = new HashSet<>();
        // Each pass reads the current day before it checks next, so the last day is collected
        // before the method returns. A screen with a single day yields just that day's rows.
        while (true) {
            for (View row : rows((GridView) screen.findViewById(R.id.grdSessions))) {
                // A row showing session "Transplant outcomes" in room "Hall A" becomes "Transplant
                // outcomes: Hall A".
                seen.add(((TextView) row.findViewById(R.id.txtSessionName)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.txtRoomName)).getText());
            }
            if (next.getVisibility() != View.VISIBLE) {
                return seen;
            }
            next.performClick();
        }
    }

    @Test
    public void aRoomListsItsScientificSessionsOnEveryDay() {
        ActivityViewSessions sessions = pick(R.id.btnSessionsByRoom, "Hall A");
        // The expected sessions of the room may fall on different days, and only the union over
        // all days is compared.
        assertEquals(new HashSet<>(Arrays.asList("Transplant outcomes: Hall A", "Glomerular diseases today: Hall A")),
                overAllDays(sessions));
    }

    @Test
    public void aCategoryListsItsScientificSessionsOnEveryDay() {
        ActivityViewSessions sessions = pick(R.id.btnSessionsByCategory, "Sponsored symposium");
        // Sessions of one category may sit in different rooms, so the room part of the entries
        // differs, here Auditorium and Room 1.
        assertEquals(new HashSet<>(Arrays.asList("Sponsored symposium: new therapies: Auditorium",
                "Sponsored symposium: home dialysis: Auditorium", "Sponsored symposium: nursing care: Room 1")),
                overAllDays(sessions));
    }
}
