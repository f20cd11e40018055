/*
 * Drives the app from a first launch without an account to Home, then taps into the news, social,
 * sponsor, weather and menu screens and checks what each one shows or loads. Every next screen is
 * built from the intent the previous screen started, through the shared steps' follow, which fails
 * if a different class was started. Web screens are checked by the address their WebView last
 * loaded. Any way out to an outside site must pass a warning dialog, whose confirm or close button
 * is what starts the web screen.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 34-37: news, Twitter, the sponsored services and the other information screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * The WebView never renders here; its Robolectric shadow records the last URL given to
     * loadUrl, so the address can be compared without fetching anything.
     */
    private static String loaded(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /** The entry of a Home bottom menu (congress or more info) and the screen it opens. */
    private static <T extends Activity> T fromMenu(ActivityHome home, int menu, String entry, Class<T> screen) {
        // tap sends a down and an up touch event and then idles the main looper, so the menu
        // dialog is already showing when the next line reads it.
        tap(home.findViewById(menu));
        // getLatestDialog returns the menu just opened; its buttons sit inside lytContext.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lytContext);
        // Every child is checked, so two buttons with the same text would both be clicked and
        // non-button children are skipped; if none matches, follow times out after 30 seconds and
        // fails.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof Button && ((Button) item).getText().toString().equals(entry)) item.performClick();
        }
        return follow(screen);
    }

    @Test
    public void aNewsItemOfTheFeedOpensItsArticle() {
        // homeWithoutAccount passes the terms, the tour and the services, then picks "Later" on
        // the login screen.
        ActivityNews news = tapInto(homeWithoutAccount().findViewById(R.id.btnNews), ActivityNews.class);
        ListView items = news.findViewById(R.id.lstNews);
        // The feed arrives from a background request that posts back to the main looper, so
        // waitFor idles and polls until exactly three items are in the adapter; any other count
        // ends in a time-out.
        waitFor("the feed", () -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
        View first = items.getAdapter().getView(0, null, items);
        assertEquals("Late-breaking trials announced", text(first, R.id.txtNews));
        String link = text(first, R.id.txtNewsURL);
        // The link must start with the server address from the era.addressMain system property
        // followed by "news/"; on failure the message shows the actual link.
        assertTrue(link, link.startsWith(System.getProperty("era.addressMain") + "news/"));
        first.performClick();
        // Clicking the row starts the article screen, and its WebView must load the same link the
        // row showed.
        assertEquals(link, loaded(follow(ActivityNewsWebView.class), R.id.wvHostCity));
    }

    @Test
    public void twitterOpensTheHashtagAfterTheWarning() {
        tap(homeWithoutAccount().findViewById(R.id.btnTwitter));
        assertTrue(waitForMessage().getText().toString().startsWith("You are now leaving the official"));
        // Only closing the warning starts the Twitter screen; until then follow would find no
        // started intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        assertEquals("https://mobile.twitter.com/hashtag/eraedta15", loaded(follow(ActivityTwitter1.class), R.id.wvTwitter));
    }

    @Test
    public void eachSponsoredServiceOpensItsPageAndTheSponsorSiteFollowsTheWarning() {
        ActivitySponsoredServices services = toSponsoredServices();
        // rows and pages pair up by index, and two of the rows open the same Wi-Fi screen; the
        // loop runs over rows.length, so the two arrays must stay the same length.
        int[] rows = {R.id.btnFreeEmatServiceLink, R.id.btnFreeWiFi, R.id.btnInternetService, R.id.btnServiceArea,
                R.id.btnShireHospitalityArea, R.id.btnShireKnowledgeExchange};
        Class<?>[] pages = {ActivityFreeEmatService.class, ActivityFreeWiFi.class, ActivityFreeWiFi.class,
                ActivityDigitalServiceArea.class, ActivityShireHospitalityArea.class, ActivityShireKnowledgeExchange.class};
        for (int i = 0; i < rows.length; i++) {
            tap(services.findViewById(rows[i]));
            // Only the class of each started intent is compared and no screen is built, so the
            // services screen stays in place for the next tap; each nextStarted call consumes one
            // intent in the order they were started.
            assertEquals(pages[i].getName(), nextStarted().getComponent().getClassName());
        }
        // This row is checked apart from the others because its screen has to be opened to reach
        // its site button.
        ActivityShireNephrology sponsor = tapInto(services.findViewById(R.id.btnShireNephrologyCom), ActivityShireNephrology.class);
        tap(sponsor.findViewById(R.id.goToSite));
        assertTrue(waitForMessage().getText().toString().startsWith("You are now entering a Northwind website"));
        // btnMessage2 is the warning's confirm button; the sponsor page starts only after it is
        // tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        assertEquals("http://sponsor-portal.example", loaded(follow(ActivityShireNephrologySite.class), R.id.wvShireNephrology));
    }

    @Test
    public void theHomeBannerOpensTheSponsorSiteAfterTheWarning() {
        tap(homeWithoutAccount().findViewById(R.id.lytForBanner));
        assertTrue(waitForMessage().getText().toString().startsWith("You are now entering a Samplepharma website"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        assertEquals("http://sponsor-portal.example", loaded(follow(ActivityDotComShire.class), R.id.wvHostCity));
    }

    @Test
    public void theWeatherIsTheStandInsForecast() {
        // star1 opens the Home menu that contains the Weather entry.
        ActivityWeather weather = fromMenu(homeWithoutAccount(), R.id.star1, "Weather", ActivityWeather.class);
        TextView today = weather.findViewById(R.id.txtWeatherDesc1);
        // The description is set only after the forecast request returns, so the wait is on the
        // first day's text; the other fields are read once it appears.
        waitFor("the forecast", () -> today.getText().toString().equals("Partly Cloudy"));
        assertEquals("18", text(weather, R.id.txtTempMaxC1));
        assertEquals("Sunny", text(weather, R.id.txtWeatherDesc3));
        String[] codes = {"116", "353", "113"}; // the stand-in's first three days (weather.json)
        int[] icons = {R.id.imgWeatherCode1, R.id.imgWeatherCode2, R.id.imgWeatherCode3};
        // Each icon's background must come from the drawable named "day" plus that day's code: day
        // 1, for example, expects the entry name day116.
        for (int day = 0; day < icons.length; day++) {
            Drawable icon = weather.findViewById(icons[day]).getBackground();
            assertNotNull("the icon of day " + (day + 1), icon);
            // getCreatedFromResId gives the resource id the shadow drawable was built from, and
            // getResourceEntryName turns that id into its name.
            assertEquals("day" + codes[day], weather.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()));
        }
    }

    @Test
    public void theMenuWebPagesLoadTheirAddresses() {
        // One Home serves all three trips, because building a page from its intent leaves the Home
        // activity in place to be tapped again.
        ActivityHome home = homeWithoutAccount();
        assertEquals("http://www.visitlondon.com/traveller-information?ref=nav",
                loaded(fromMenu(home, R.id.star1, "Host city", ActivityDotComHostCity.class), R.id.wvHostCity));
        assertEquals("http://www.instagram.com/examplesociety",
                loaded(fromMenu(home, R.id.btnMoreInfo, "Instagram", ActivityDotComInstagram.class), R.id.wvHostCity));
        // The webcast screen loads into its own WebView, wVWebcast, not the wvHostCity view the
        // other pages use.
        assertEquals("http://congress-webcast.example/play/2014/677200",
                loaded(fromMenu(home, R.id.btnMoreInfo, "Webcast online", ActivityWebcast1.class), R.id.wVWebcast));
    }
}
