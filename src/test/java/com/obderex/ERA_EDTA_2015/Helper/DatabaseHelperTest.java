/*
 * Exercises DatabaseHelper and the day and filter values in AppPreferences against programmes
 * loaded through the reload methods. Every db() call opens its own helper, so each query reads
 * whatever earlier writes left in the shared database. loadProgramme builds two rooms, two
 * categories and five sessions over 28 to 30 May, with 104 as the only poster session. It also
 * adds three talks, of which only 201 is offered as e-material. Filter values set through
 * AppPreferences carry into getFilteredSessions and the filter lists, so the steps of a test
 * depend on their order. The last test moves the programme to the present with resetAllTimes and
 * checks the day list and talk slots it derives.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Countries;
import com.obderex.ERA_EDTA_2015.Model.FilterItem;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local programme as ActivityStart loads it and the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // An instance is kept because setFilterTimes is called on one, while the other
        // AppPreferences calls here are static.
        prefs = new AppPreferences(context);
    }

    /**
     * Returns a new helper on each call, so a chained call such as db().getScientificSessions()
     * opens its own.
     */
    private DatabaseHelper db() {
        return new DatabaseHelper(context);
    }

    private static Sessions session(int id, String name, String type, String start, String end, int venue, int category, String link) {
        Sessions s = new Sessions();
        s.setSession_id(id);
        s.setName(name);
        s.setType(type);
        s.setStart_time(start);
        s.setEnd_time(end);
        s.setVenue_id(venue);
        s.setCategory_id(category);
        s.setLink(link);
        // The chair is derived from the id, so session 101 gets "Chair 101".
        s.setChair("Chair " + id);
        return s;
    }

    /**
     * Each talk gets a zero-length slot, with end equal to start, and the title "Talk " plus its
     * id, for example "Talk 202", which the search test looks for.
     */
    private static Talks talk(int id, int session, int speaker, int emat, String start) {
        Talks t = new Talks();
        t.setTalk_id(id);
        t.setSession_id(session);
        t.setSpeaker_id(speaker);
        t.setAvailable_as_emat(emat);
        t.setTitle("Talk " + id);
        t.setStart_time(start);
        t.setEnd_time(start);
        return t;
    }

    /** The programme of three congress days, loaded through the same calls ActivityStart makes. */
    private void loadProgramme() {
        ArrayList<Venues> venues = new ArrayList<>();
        for (int id : new int[] {1, 2}) {
            Venues v = new Venues();
            v.setVenue_id(id);
            v.setName("Room " + id);
            venues.add(v);
        }
        DatabaseHelper db = db();
        db.reloadVenues(venues);
        db.close();

        ArrayList<Categories> categories = new ArrayList<>();
        for (int id : new int[] {3, 9}) {
            Categories c = new Categories();
            c.setCategory_id(id);
            c.setName("Category " + id);
            c.setColor("#0076be");
            categories.add(c);
        }
        db = db();
        db.reloadCategories(categories);
        db.close();

        db = db();
        // Types "0" and "1" are scientific and "2" is the poster; rooms 1 and 2 and categories 3
        // and 9 are mixed so that each filter below leaves a different set.
        db.reloadSessions(new ArrayList<>(Arrays.asList(
                session(101, "Renal care basics", "0", "2015-05-28 09:00:00", "2015-05-28 10:30:00", 1, 3, "S1"),
                session(102, "Dialysis update", "1", "2015-05-28 14:30:00", "2015-05-28 16:00:00", 2, 3, "S2"),
                session(103, "Transplant news", "0", "2015-05-29 09:00:00", "2015-05-29 10:30:00", 1, 9, "S3"),
                session(104, "Poster walk kidney", "2", "2015-05-29 11:00:00", "2015-05-29 12:00:00", 2, 3, "P1"),
                session(105, "Closing lecture", "1", "2015-05-30 09:00:00", "2015-05-30 10:00:00", 2, 9, "S4"))));
        db.close();

        db = db();
        // Talk 201 of session 101 is the only one with e-material flag 1, which the e-materials
        // filter relies on.
        db.reloadTalks(new ArrayList<>(Arrays.asList(
                talk(201, 101, 301, 1, "2015-05-28 09:00:00"),
                talk(202, 103, 302, 0, "2015-05-29 09:00:00"),
                talk(203, 105, 301, 0, "2015-05-30 09:00:00"))));
        db.close();
    }

    private static List<Integer> ids(List<? extends Sessions> sessions) {
        List<Integer> ids = new ArrayList<>();
        for (Sessions s : sessions) {
            ids.add(s.getSession_id());
        }
        return ids;
    }

    private static List<String> texts(List<FilterItem> items) {
        List<String> texts = new ArrayList<>();
        for (FilterItem item : items) {
            texts.add(item.getFilterText());
        }
        return texts;
    }

    @Test
    public void firstRunHasTheTablesTheScreensReadAndDownloadsReplaceThem() {
        // A new database: the screens' tables are there, sessions (the "loaded before" mark) is not
        DatabaseHelper db = db();
        assertFalse(db.isTableExisting("sessions", true));
        db.close();
        assertTrue(db().getAllCountriesNames().isEmpty());
        assertTrue(db().getAllExhibitors().isEmpty());
        assertTrue(db().getAllEarnEPoints().isEmpty());

        // Online start: the start-up tables include sessions, so screens find it even if /sessions fails
        db = db();
        db.createTablesOnStartup();
        db.close();
        assertTrue(db().getScientificSessions().isEmpty());

        loadProgramme();
        // All five loaded sessions come back, the poster session 104 included.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), ids(db().getScientificSessions()));
        db = db();
        db.reloadSessions(new ArrayList<>(Arrays.asList(
                session(106, "Late news", "0", "2015-05-31 09:00:00", "2015-05-31 10:00:00", 1, 3, "S9"))));
        db.close();
        // A second reloadSessions replaces the whole table, so only 106 is left rather than six
        // sessions.
        assertEquals(Arrays.asList(106), ids(db().getScientificSessions()));

        // A second countries load replaces the first instead of failing on the same ids
        for (String name : new String[] {"Austria", "Belgium"}) {
            Countries c = new Countries();
            c.setCountry_id(1);
            c.setName(name);
            c.setArea("Europe");
            // The code is the first two letters in upper case, AU and then BE.
            c.setCode(name.substring(0, 2).toUpperCase());
            db = db();
            db.reloadCountries(new ArrayList<>(Arrays.asList(c)));
            db.close();
        }
        // Only the name from the second load remains.
        assertEquals(Arrays.asList("Belgium"), db().getAllCountriesNames());
    }

    @Test
    public void dayListsAndDayFiltersFollowTheLoadedSessions() throws Exception {
        loadProgramme();

        // "days" as the programme screens parse it, day_N as the day filters bind it
        assertEquals("28.05.2015 29.05.2015 30.05.2015", AppPreferences.getDays());
        // The two formats differ: the day list holds 28 May as "28.05.2015", day 1 holds it month
        // first as "05.28.2015", and day 4 is empty because there are only three days.
        assertEquals("05.28.2015", AppPreferences.getDay1());
        assertEquals("05.30.2015", AppPreferences.getDay3());
        assertEquals("", AppPreferences.getDay4());

        // The at-a-glance and by-day screens hand a day of that list to the by-day query
        String firstDay = AppPreferences.getDays().split(" ")[0];
        // The parse throws ParseException, failing the test, unless the first entry of the day
        // list is in dd.MM.yyyy.
        new SimpleDateFormat("dd.MM.yyyy").parse(firstDay);
        // With an empty third argument, "0" narrows nothing, so both sessions of 28 May come back.
        assertEquals(Arrays.asList(101, 102), ids(db().getScientificSessionsByDay(firstDay, "0", "")));

        // The filter's day 2 toggle
        AppPreferences.setFilterDay2(true);
        // Unlike the by-day query, the filter also lets the poster session 104 through on 29 May.
        assertEquals(Arrays.asList(103, 104), ids(db().getFilteredSessions()));
        assertEquals(Arrays.asList("09:00", "11:00"), texts(db().getFilterAllTimes()));
        // The room values are the venue ids "1" and "2", not the room names.
        assertEquals(Arrays.asList("1", "2"), texts(db().getFilterRooms()));
    }

    @Test
    public void programmeQueriesByDayRoomCategoryAndText() {
        loadProgramme();

        // Scientific sessions (type 0 and 1) of a day, by room or by category; posters stay out
        assertEquals(Arrays.asList(101), ids(db().getScientificSessionsByDay("28.05.2015", "1", "room")));
        assertEquals(Arrays.asList(103), ids(db().getScientificSessionsByDay("29.05.2015", "9", "cat")));
        // Without a room or category, the poster 104 of the same day is still left out.
        assertEquals(Arrays.asList(103), ids(db().getScientificSessionsByDay("29.05.2015", "0", "")));
        // The by-room query includes posters: room 2 on 29 May holds only 104.
        assertEquals(Arrays.asList(104), ids(db().getSessionsByRoomOnDay(2, "29.05.2015")));
        // Two rooms are used on 28 May, room 1 by 101 and room 2 by 102.
        assertEquals(2, db().getThemRoomCountByDay("28.05.2015"));

        // Poster sessions, listed and searched
        assertEquals(Arrays.asList(104), ids(db().filterPosterSessions("")));
        assertEquals(Arrays.asList(104), ids(db().filterPosterSessions("kidney")));
        // "dialysis" matches "Dialysis update" despite the different case.
        assertEquals(Arrays.asList(102), ids(db().filterScientificSessions("dialysis")));

        // The search screen: comma-separated terms over session names and talk titles
        assertEquals(Arrays.asList(101, 103), ids(db().getSessionsBySearchQuery("renal, transplant")));
        assertEquals(1, db().getTalksBySearchQuery("Talk 202").size());
    }

    @Test
    public void filterCascadeNarrowsTheSessions() {
        loadProgramme();

        AppPreferences.setFilterDay1(true);
        AppPreferences.setFilterDay2(true);
        assertEquals(Arrays.asList(101, 102, 103, 104), ids(db().getFilteredSessions()));
        prefs.setFilterTimes("09:00");
        // 09:00 keeps 101 and 103, the nine o'clock sessions of the two chosen days.
        assertEquals(Arrays.asList(101, 103), ids(db().getFilteredSessions()));
        assertEquals(Arrays.asList("3"), texts(db().getFilterCategories()));
        // The category is given with a trailing space, "9 ", and narrows the nine o'clock pair to
        // 103.
        AppPreferences.setFilterCategory("9 ");
        assertEquals(Arrays.asList(103), ids(db().getFilteredSessions()));
        AppPreferences.setFilterCategory("");
        AppPreferences.setFilterRoom("1");
        // With the category cleared, room 1 keeps both nine o'clock sessions, which are both in
        // room 1.
        assertEquals(Arrays.asList(101, 103), ids(db().getFilteredSessions()));
        AppPreferences.setFilterSessionNo("S1");
        // The session number is matched against the link, and "S1" belongs only to 101.
        assertEquals(Arrays.asList(101), ids(db().getFilteredSessions()));

        // "With e-materials available": only sessions that have a talk offered as e-material
        AppPreferences.resetFilterData();
        AppPreferences.setFilterEmatAvailable(true);
        // After resetFilterData, the e-materials flag alone leaves 101, the session of talk 201.
        assertEquals(Arrays.asList(101), ids(db().getFilteredSessions()));
    }

    @Test
    public void timelineAndOrdersAddAndRemove() {
        loadProgramme();

        assertTrue(db().addToTimeline(201, "2015-05-28 09:00:00"));
        assertTrue(db().isItOnTimeline(201));
        // saveTimelineDays is called before each read of getTimelineDays, so the saved string
        // follows the current timeline rows.
        db().saveTimelineDays();
        assertEquals("28.05.2015", AppPreferences.getTimelineDays());
        assertEquals(1, db().getMyTimelineItemsByDay("28.05.2015").size());
        db().deleteFromMyTimeline(201);
        assertFalse(db().isItOnTimeline(201));
        db().saveTimelineDays();
        // With no talks left, the saved day string is a message rather than an empty string.
        assertEquals("No items in the timeline.", AppPreferences.getTimelineDays());

        // Orders and current orders are kept apart: the first are emptied by deleteFromOrders, the
        // second by removeFromCurrentOrders or resetCurrentOrders.
        assertTrue(db().addToOrders(201));
        assertTrue(db().isItInOrders(201));
        db().deleteFromOrders(201);
        assertFalse(db().areThereOrders());

        assertTrue(db().addToCurrentOrders(201));
        assertTrue(db().addToCurrentOrders(203));
        assertEquals(2, db().getAllCurrentOrders().size());
        db().removeFromCurrentOrders(201);
        assertFalse(db().isItInCurrentOrders(201));
        assertTrue(db().isItInCurrentOrders(203));
        DatabaseHelper db = db();
        db.resetCurrentOrders();
        db.close();
        assertFalse(db().areThereCurrentOrders());
    }

    @Test
    public void resetAllTimesMovesTheProgrammeToTheseDaysAndTheDayListsFollow() throws Exception {
        // Four days; on day 3 room 1 holds two sessions, the first with six talks
        DatabaseHelper db = db();
        db.reloadSessions(new ArrayList<>(Arrays.asList(
                session(1, "Day one", "0", "2015-05-28 09:00:00", "2015-05-28 10:00:00", 1, 3, "A"),
                session(2, "Day two", "0", "2015-05-29 09:00:00", "2015-05-29 10:00:00", 1, 3, "B"),
                session(3, "Day three", "0", "2015-05-30 09:00:00", "2015-05-30 10:00:00", 1, 3, "C"),
                session(4, "Day three later", "1", "2015-05-30 11:00:00", "2015-05-30 12:00:00", 1, 3, "D"),
                session(5, "Day four", "1", "2015-05-31 09:00:00", "2015-05-31 10:00:00", 2, 3, "E"))));
        db.close();
        ArrayList<Talks> talks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            talks.add(talk(10 + i, 3, 300, 0, "2015-05-30 09:00:00"));
        }
        talks.add(talk(20, 4, 300, 0, "2015-05-30 11:00:00"));
        db = db();
        db.reloadTalks(talks);
        db.close();

        // now is taken before resetAllTimes so that the expected days below line up with the times
        // it writes.
        long now = System.currentTimeMillis();
        db = db();
        db.resetAllTimes();
        db.close();

        // Day bases: 49 and 25 hours ago, an hour ago, in 23 hours (day 3's second session
        // starts 70 minutes after its base)
        SimpleDateFormat dayFirst = new SimpleDateFormat("dd.MM.yyyy");
        LinkedHashSet<String> days = new LinkedHashSet<>();
        // The dates go into a LinkedHashSet, which keeps them in first-seen order and drops
        // repeats; session 4's start, ten minutes from now, is included because near midnight it
        // can fall on the next date.
        for (long start : new long[] {now - 49 * 3600000L, now - 25 * 3600000L, now - 3600000L, now + 600000L, now + 23 * 3600000L}) {
            days.add(dayFirst.format(new Date(start)));
        }
        assertEquals(String.join(" ", days), AppPreferences.getDays());

        // The first session of day 3 (7 slots of ten minutes from an hour ago) is running now;
        // the next one in that room starts where it ends
        assertEquals(Arrays.asList(3), ids(db().getCurrentSessions()));
        String firstEnd = db().getThatSession(3).get(0).getEnd_time();
        assertEquals(firstEnd, db().getThatSession(4).get(0).getStart_time());

        // Talks take consecutive ten-minute slots
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Talks second = db().getThatTalk(11).get(0);
        // 600000 ms is ten minutes, the length of one talk slot.
        assertEquals(600000L, full.parse(second.getEnd_time()).getTime() - full.parse(second.getStart_time()).getTime());
        assertEquals(db().getThatTalk(10).get(0).getEnd_time(), second.getStart_time());
    }
}
