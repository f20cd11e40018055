package com.valtenor.sdk;

import static com.valtenor.sdk.SiteEntryTest.SITE_ID;
import static com.valtenor.sdk.SiteEntryTest.await;
import static com.valtenor.sdk.SiteEntryTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud management calls through the public managers, answered by the stand-in cloud's store:
 * a team member logs in (and the lookup lists load), creates, renames and deletes a site of the
 * team, and loads the insights of the team and of its congress site.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudManagementTest {

    private ServiceController<ValteNorSDKService> service;
    private BCTeam team;

    /** Records every call a callback gets, by method name, last arguments first. */
    static final class Calls implements InvocationHandler {
        final Map<String, Object[]> last = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        <T> T of(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? hashCode() : "Calls";
            }
            last.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }

        /** The first argument of the awaited call; an error the cloud sent instead fails the test. */
        Object await(final String name) throws InterruptedException {
            SiteEntryTest.await(new SiteEntryTest.Condition() {
                @Override
                public boolean holds() {
                    return last.containsKey(name) || last.containsKey("onDidFailWithError");
                }
            }, 10000, null);
            Object[] error = last.remove("onDidFailWithError");
            if (error != null) throw new AssertionError(name + ": error " + ((BCError) error[0]).getStatusCode());
            Object[] args = last.remove(name);
            if (args == null) throw new AssertionError("no " + name);
            return args.length > 0 ? args[0] : null;
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void logIn() throws Exception {
        service = startSdk(SiteEntryTest.APP_TOKEN, null);
        await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return ValteNorSDK.getCurrentApp() != null;
            }
        }, 15000, null);

        ValteNorSDK.setCredentialsWithUserName("organiser", "cloud2015");
        final BCAccountManager accounts = ServiceLocator.SingletonHolder.INSTANCE.getAccountManager();
        Calls calls = new Calls();
        accounts.verifyCredentials(calls.of(BCAccountManagerCallback.class));
        BCPerson person = (BCPerson) calls.await("onDidLogInPerson");
        assertEquals("organiser", person.getUserName());
        assertTrue("no lookup lists", await(new SiteEntryTest.Condition() {
            @Override
            public boolean holds() {
                return accounts.getBeaconModes() != null && !accounts.getBeaconModes().isEmpty()
                        && accounts.getPlatformTypes() != null && !accounts.getPlatformTypes().isEmpty();
            }
        }, 10000, null));

        accounts.getLoggedInPerson().getTeams(false, calls.of(BCPersonCallback.class));
        List<BCTeam> teams = (List<BCTeam>) calls.await("onDidLoadTeams");
        assertEquals(1, teams.size());
        team = teams.get(0);
        assertEquals("Congress team", team.getName());
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    static boolean hasSite(List<BCSite> sites, String siteID, String name) {
        for (BCSite site : sites) {
            if (site.getSiteID().equals(siteID) && site.getName().equals(name)) return true;
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void siteIsCreatedRenamedAndDeletedInTheTeam() throws Exception {
        Calls calls = new Calls();
        BCSite posterHall = new BCSite();
        posterHall.setName("Poster hall");
        team.createSite(posterHall, calls.of(BCTeamCallback.class));
        BCSite created = (BCSite) calls.await("onDidCreateSite");
        assertNotNull(created.getSiteID());
        assertEquals(team.getTeamID(), created.getTeamID());

        created.setName("Poster hall B");
        // Anonymous, as a caller writes it: the update sends the site with its callback field,
        // which Gson leaves out only for anonymous classes.
        final BCSiteCallback recorded = calls.of(BCSiteCallback.class);
        created.updateSite(created, new BCSiteCallback() {
            @Override public void onDidUpdateSite() { recorded.onDidUpdateSite(); }
            @Override public void onDidLoadCategories(List<BCCategory> categories) {}
            @Override public void onDidLoadBeacons(List<BCBeacon> beacons) {}
            @Override public void onDidSwitchToTeam(BCSite site) {}
            @Override public void onDidLoadSiteInsights(BCSiteInsights siteInsights) {}
            @Override public void onDidFailWithError(BCError error) { recorded.onDidFailWithError(error); }
        });
        calls.await("onDidUpdateSite");
        team.getSites(false, calls.of(BCTeamCallback.class));
        assertTrue(hasSite((List<BCSite>) calls.await("onDidLoadSites"), created.getSiteID(), "Poster hall B"));

        team.deleteSite(created, calls.of(BCTeamCallback.class));
        calls.await("onDidDeleteSite");
        team.getSites(false, calls.of(BCTeamCallback.class));
        List<BCSite> left = (List<BCSite>) calls.await("onDidLoadSites");
        assertFalse(hasSite(left, created.getSiteID(), "Poster hall B"));
        assertTrue(hasSite(left, SITE_ID, "LONDON EXCEL ERA-EDTA 2015"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void insightsOfTheTeamAndItsSiteCarryTheRequestedRange() throws Exception {
        Calls calls = new Calls();
        Date end = new Date();
        team.getTeamInsightsForEndDate(end, BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, 7, calls.of(BCTeamCallback.class));
        BCTeamInsights teamInsights = (BCTeamInsights) calls.await("onDidLoadTeamInsights");
        assertEquals(team.getTeamID(), teamInsights.getTeamID());
        assertEquals(end, teamInsights.getEndDate());
        assertEquals(BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, teamInsights.getPeriod());

        team.getSites(false, calls.of(BCTeamCallback.class));
        BCSite congress = null;
        for (BCSite site : (List<BCSite>) calls.await("onDidLoadSites")) {
            if (site.getSiteID().equals(SITE_ID)) congress = site;
        }
        congress.getSiteInsightsForEndDate(end, BCInsights.BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY, 7, calls.of(BCSiteCallback.class));
        BCSiteInsights siteInsights = (BCSiteInsights) calls.await("onDidLoadSiteInsights");
        assertEquals(SITE_ID, siteInsights.getSiteID());
        assertEquals(7, siteInsights.getDuration());
        assertTrue(siteInsights.getTotalNumOfVisits() >= 0);
    }
}
