/*
 * Drives the SDK's team, site, category, invite and insights calls end to end under Robolectric,
 * against a cloud reached through SiteEntryTest's helpers. Before each test, logIn starts the SDK
 * service, waits for the current app, logs the user in and keeps their single team in a field;
 * tearDown then destroys the service. Callback interfaces are answered by Calls, a reflection
 * proxy that records each method's last arguments so a test can block on one callback name at a
 * time. The stored helper reads back what the cloud kept, and hasSite searches a loaded site list
 * by id and name.
 */
package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.SITE_ID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud management calls through the public managers, answered by the stand-in cloud's store:
 * a team member logs in (and the lookup lists load), creates and renames a team, creates, renames,
 * moves to that team and deletes a site, creates categories, sends an invite, and loads the
 * insights of the team and of its congress site from uploaded visits.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudManagementTest {

    /**
     * Started in logIn and destroyed in tearDown, so each test gets its own SDK service.
     */
    private ServiceController<ValteNorSDKService> service;
    /**
     * The logged-in person's only team, as loaded in logIn; the tests create sites, categories and
     * invites in it and load its insights.
     */
    private BCTeam team;

    /** Records every call a callback gets, by method name, last arguments first. */
    static final class Calls implements InvocationHandler {
        /**
         * Keyed by callback method name, so a repeated call overwrites earlier arguments. It is a
         * ConcurrentHashMap because await's polling condition reads it while invoke writes it, and
         * since that map refuses null values, invoke stores an empty array for a call without
         * arguments.
         */
        final Map<String, Object[]> last = new ConcurrentHashMap<>();

        /**
         * One Calls can back several callback interfaces at once, as the tests pass person, team,
         * site and other callbacks built from the same instance, all recording into one map.
         */
        @SuppressWarnings("unchecked")
        <T> T of(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
        }

        /**
         * Every callback method is recorded and answered with null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object's own methods are answered here rather than recorded: equals compares proxies
            // by identity, hashCode is this handler's, and toString gives "Calls".
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? hashCode() : "Calls";
            }
            last.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }

        /** The first argument of the awaited call; an error the cloud sent instead fails the test. */
        Object await(final String name) throws InterruptedException {
            // Waits up to 10 seconds for either the named call or an error; the wait's own result
            // is ignored, since a timeout shows up below as a missing entry.
            SiteEntryTest.await(new SiteEntryTest.Condition() {
                @Override
                public boolean holds() {
                    return last.containsKey(name) || last.containsKey("onDidFailWithError");
                }
            }, 10000, null);
            // The error is checked and removed first, so a failure wins over a success recorded in
            // the same window and is not left behind to fail the next await.
            Object[] error = last.remove("onDidFailWithError");
            if (error != null) throw new AssertionError(name + ": error " + ((BCError) error[0]).getStatusCode());
            // Removing the entry lets the same Calls wait on the same name again later, as the
            // site test does with onDidLoadSites four times.
            Object[] args = last.remove(name);
            if (args == null) throw new AssertionError("no " + name);
            return args.length > 0 ? args[0] : null;
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void logIn() throws Exception {
        // Starts the service with the app token, then waits up to 15 seconds for the SDK to have a
        // current app before logging in.
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return ValteNorSDK.getCurrentApp() != null;
            }
        }, 15000, null);

        // Credentials are set before verifyCredentials, which reports the person through
        // onDidLogInPerson.
        ValteNorSDK.setCredentialsWithUserName("organiser", "cloud2015");
        final BCAccountManager accounts = ServiceLocator.SingletonHolder.INSTANCE.getAccountManager();
        Calls calls = new Calls();
        accounts.verifyCredentials(calls.of(BCAccountManagerCallback.class));
        BCPerson person = (BCPerson) calls.await("onDidLogInPerson");
        assertEquals("organiser", person.getUserName());
        // The beacon mode and platform type lists can still be empty when the login callback
        // arrives, so this polls until both have entries.
        assertTrue("no lookup lists", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return accounts.getBeaconModes() != null && !accounts.getBeaconModes().isEmpty()
                        && accounts.getPlatformTypes() != null && !accounts.getPlatformTypes().isEmpty();
            }
        }, 10000, null));

        // This user must belong to exactly one team, named Congress team, which every test then
        // works in.
        accounts.getLoggedInPerson().getTeams(false, calls.of(BCPersonCallback.class));
        List<BCTeam> teams = (List<BCTeam>) calls.await("onDidLoadTeams");
        assertEquals(1, teams.size());
        team = teams.get(0);
        assertEquals("Congress team", team.getName());
    }

    @After
    public void tearDown() {
        // Guarded because startSdk may throw before service is set.
        if (service != null) service.destroy();
    }

    /** A record as the stand-in cloud holds it, for what the SDK sent. */
    static JsonObject stored(String path, String key) throws Exception {
        // Reads the whole response body as UTF-8 and returns the object nested under key, e.g. key
        // "site" for a path of "sites/" plus the site id.
        try (InputStream in = SiteEntryTest.cloudConnection(path).getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(key);
        }
    }

    /**
     * True only when one entry matches both id and name, so after a rename a site still carrying
     * its old name does not count.
     */
    static boolean hasSite(List<BCSite> sites, String siteID, String name) {
        for (BCSite site : sites) {
            if (site.getSiteID().equals(siteID) && site.getName().equals(name)) return true;
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void siteIsCreatedRenamedAndDeletedInTheTeam() throws Exception {
        // One Calls serves every step of this test, which works because each await removes the
        // entry it consumed.
        Calls calls = new Calls();
        BCPerson person = ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().getLoggedInPerson();
        BCTeam posterTeam = new BCTeam();
        posterTeam.setName("Poster team");
        posterTeam.setSiteCount(0);
        person.createTeam(posterTeam, calls.of(BCPersonCallback.class));
        // The team returned by the cloud replaces the local object, so it carries the id later
        // calls need.
        posterTeam = (BCTeam) calls.await("onDidCreateTeam");
        assertEquals("Poster team", posterTeam.getName());
        // The callbacks are plain objects, as an Activity would be: updates send the record's fields only.
        posterTeam.setName("Poster team B");
        posterTeam.updateTeam(posterTeam, calls.of(BCTeamCallback.class));
        calls.await("onDidUpdateTeam");
        // The rename is confirmed by reloading the person's teams and looking for the new name.
        person.getTeams(false, calls.of(BCPersonCallback.class));
        boolean renamed = false;
        for (BCTeam t : (List<BCTeam>) calls.await("onDidLoadTeams")) renamed |= "Poster team B".equals(t.getName());
        assertTrue(renamed);

        BCSite posterHall = new BCSite();
        posterHall.setName("Poster hall");
        // The cloud must give the new site an id and the login team's id.
        team.createSite(posterHall, calls.of(BCTeamCallback.class));
        BCSite created = (BCSite) calls.await("onDidCreateSite");
        assertNotNull(created.getSiteID());
        assertEquals(team.getTeamID(), created.getTeamID());

        created.setName("Poster hall B");
        created.updateSite(created, calls.of(BCSiteCallback.class));
        calls.await("onDidUpdateSite");
        // The stored site record must not hold the mNumberOfBeaconsCached key.
        assertFalse(stored("sites/" + created.getSiteID(), "site").has("mNumberOfBeaconsCached"));
        team.getSites(false, calls.of(BCTeamCallback.class));
        assertTrue(hasSite((List<BCSite>) calls.await("onDidLoadSites"), created.getSiteID(), "Poster hall B"));
        // Moves the renamed site to the new team, whose next site load must list it under the new
        // name.
        created.switchToTeam(created, posterTeam, calls.of(BCSiteCallback.class));
        calls.await("onDidSwitchToTeam");
        posterTeam.getSites(false, calls.of(BCTeamCallback.class));
        assertTrue(hasSite((List<BCSite>) calls.await("onDidLoadSites"), created.getSiteID(), "Poster hall B"));

        // Deleted through posterTeam, the team that holds the site after the move.
        posterTeam.deleteSite(created, calls.of(BCTeamCallback.class));
        calls.await("onDidDeleteSite");
        // The login team must no longer list the site, yet still list the congress site SITE_ID.
        team.getSites(false, calls.of(BCTeamCallback.class));
        List<BCSite> left = (List<BCSite>) calls.await("onDidLoadSites");
        assertFalse(hasSite(left, created.getSiteID(), "Poster hall B"));
        assertTrue(hasSite(left, SITE_ID, "LONDON EXCEL ERA-EDTA 2015"));

        BCCategory talks = new BCCategory(), posters = new BCCategory();
        talks.setName("Talks");
        posters.setName("Posters");
        // Both categories go in one call and come back as a list of two; the first is then updated
        // on its own.
        team.createCategories(new ArrayList<>(Arrays.asList(talks, posters)), calls.of(BCTeamCallback.class));
        List<BCCategory> categories = (List<BCCategory>) calls.await("onDidCreateCategories");
        assertEquals(2, categories.size());
        categories.get(0).updateCategory(categories.get(0), calls.of(BCCategoryCallback.class));
        calls.await("onDidUpdateCategory");
        BCApp app = ValteNorSDK.getCurrentApp();
        // The current app is sent back unchanged; the call only needs to succeed.
        app.updateApp(app, calls.of(BCAppCallback.class));
        calls.await("onDidUpdateApp");

        // An invite is made as the SDK makes one, from a parcel: the team's id is set when it is sent.
        Parcel parcel = Parcel.obtain();
        // Two strings are written in the order createFromParcel reads them, and the position is
        // reset to 0 so reading starts at the beginning.
        parcel.writeString(null);
        parcel.writeString(team.getName());
        parcel.setDataPosition(0);
        BCTeamInvite invite = BCTeamInvite.CREATOR.createFromParcel(parcel);
        team.sendTeamInvite(invite, calls.of(BCTeamCallback.class));
        calls.await("onDidSendTeamInvite");
        team.getTeamInvites(false, calls.of(BCTeamCallback.class));
        // The loaded invites must include the one just sent.
        assertTrue(((List<BCTeamInvite>) calls.await("onDidLoadTeamInvites")).contains(invite));
    }

    // A move to another team that the cloud refuses leaves the site in its own team.
    @Test
    public void failedSwitchToTeamKeepsTheSiteTeam() throws Exception {
        Calls calls = new Calls();
        BCTeam posterTeam = new BCTeam();
        // Both ids are fresh random values the cloud has never seen, so the move is refused.
        posterTeam.setTeamID(UUID.randomUUID().toString());
        BCSite gone = new BCSite();
        gone.setSiteID(UUID.randomUUID().toString());
        gone.setTeamID(team.getTeamID());
        gone.switchToTeam(gone, posterTeam, calls.of(BCSiteCallback.class));
        // Polled on the map directly, because Calls.await would turn the expected error into a
        // test failure.
        assertTrue("no error", await(() -> calls.last.containsKey("onDidFailWithError"), 10000, null));
        // Compared after the error arrives, so switchToTeam must leave the site's team id
        // unchanged on refusal.
        assertEquals(team.getTeamID(), gone.getTeamID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void insightsOfTheTeamAndItsSiteCarryTheRequestedRange() throws Exception {
        Calls calls = new Calls();
        // 2015-05-21 12:00 UTC. A day (period 1 hour) for 7 sends 7 one-hour slices before it:
        // device 1 visits before them and 2.5 hours before the end (returning), device 2 half an
        // hour before the end (new).
        Date end = new Date(1432209600000L);
        String[] visitIDs = new String[3];
        // Each pair is a device number and the minutes before end at which its visit begins; every
        // visit lasts 600000 ms, i.e. 10 minutes.
        int[][] visits = {{1, 1800}, {1, 150}, {2, 30}};
        for (int i = 0; i < 3; i++) {
            BCBeaconVisit visit = new BCBeaconVisit();
            visit.setBeaconVisitID(visitIDs[i] = UUID.randomUUID().toString());
            visit.setSiteID(SITE_ID);
            visit.setDeviceUUID("device-" + visits[i][0]);
            visit.setBeganAt(new Date(end.getTime() - visits[i][1] * 60000L));
            visit.setEndedAt(new Date(end.getTime() - visits[i][1] * 60000L + 600000));
            // Visits go into the preferences store, from which the SDK uploads them; the loop
            // below waits for each upload.
            ServiceLocator.SingletonHolder.INSTANCE.getPreferences().addBeaconVisit(visit);
        }
        // Each visit gets up to 15 seconds to reach the cloud; a checked exception from the lookup
        // is rethrown as AssertionError because holds cannot throw it.
        for (final String visitID : visitIDs) {
            assertTrue("the visit was not uploaded", await(new SiteEntryTest.Condition() {
                @Override
                public boolean holds() {
                    try {
                        return BeaconVisitUploadTest.postedVisit(visitID) != null;
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }, 15000, null));
        }
        // Seven one-hour slices cover 420 minutes before end: the visits 150 and 30 minutes before
        // fall inside, the one 1800 minutes before does not, hence 2 visits.
        team.getTeamInsightsForEndDate(end, BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, 7, calls.of(BCTeamCallback.class));
        BCTeamInsights teamInsights = (BCTeamInsights) calls.await("onDidLoadTeamInsights");
        assertEquals(team.getTeamID(), teamInsights.getTeamID());
        assertEquals(end, teamInsights.getEndDate());
        assertEquals(BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, teamInsights.getPeriod());
        assertEquals(2, teamInsights.getTotalNumOfVisits());

        team.getSites(false, calls.of(BCTeamCallback.class));
        BCSite congress = null;
        // The congress site is picked out of the team's loaded sites by SITE_ID.
        for (BCSite site : (List<BCSite>) calls.await("onDidLoadSites")) {
            if (site.getSiteID().equals(SITE_ID)) congress = site;
        }
        congress.getSiteInsightsForEndDate(end, BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, 7, calls.of(BCSiteCallback.class));
        BCSiteInsights siteInsights = (BCSiteInsights) calls.await("onDidLoadSiteInsights");
        assertEquals(SITE_ID, siteInsights.getSiteID());
        assertEquals(7, siteInsights.getDuration());
        // Totals trace to two 10-minute visits: 2 visits, 600 + 600 = 1200 seconds of duration,
        // and one returning visitor, device 1, whose earlier visit lies before the window.
        assertEquals(2, siteInsights.getTotalNumOfVisits());
        assertEquals(1, siteInsights.getTotalNumOfReturningVisitors());
        assertEquals(1200, siteInsights.getTotalDurationOfVisits(), 0.001);
        // Slices run forward from 420 minutes before end: the visit 150 minutes before end begins
        // 270 minutes in, in slice 4 (240 to 300); the one 30 minutes before begins at 390, in
        // slice 6.
        BCPeriodicInsights[] hours = siteInsights.getPeriodicInsights();
        assertEquals(7, hours.length);
        assertEquals(1, hours[4].getNumberOfReturningVisitors());
        assertEquals(1, hours[6].getNumberOfNewVisitors());

        // A week (period 24 hours) for 7 takes in device 1's visit of 30 hours before the end too.
        congress.getSiteInsightsForEndDate(end, BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_WEEK, 7, calls.of(BCSiteCallback.class));
        // Seven 24-hour slices cover 168 hours, so the visit 1800 minutes (30 hours) before end
        // now counts as well: 3 visits.
        assertEquals(3, ((BCSiteInsights) calls.await("onDidLoadSiteInsights")).getTotalNumOfVisits());
    }
}
