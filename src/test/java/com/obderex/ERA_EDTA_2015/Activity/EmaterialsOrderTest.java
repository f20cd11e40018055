/*
 * Tests ordering e-materials, either from a presentation screen or from the talks of running
 * session 131. It also tests confirming those orders through the parallel-sessions screen or the
 * order review. It checks the stub server's orders list and each account's used e-points. A placed
 * order has confirmed 0 and becomes 1 once confirmed. The asserts show each confirmation by ANNA
 * raising used by one, while JOHN confirms with used staying at 0. openPresentation walks from
 * Speakers to a speaker's talk and on to its presentation, and orderOf finds a server order by
 * account and presentation id.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 23-25: ordering e-materials and confirming the orders with e-points.
 */
@RunWith(RobolectricTestRunner.class)
public class EmaterialsOrderTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    /** Speakers, the speaker's talk, then the presentation screen of that talk. */
    private ActivityPresentation openPresentation(ActivityHome home, int speakerId, int talkId) {
        ActivitySpeakers speakers = tapInto(home.findViewById(R.id.btnSpeakers), ActivitySpeakers.class);
        // Rows are picked by the model object behind them (speaker id, then talk id) rather than
        // by position, so the order of the lists does not matter.
        row(speakers.findViewById(R.id.grdSpeakers), t -> ((Speakers) t).getSpeaker_id() == speakerId).performClick();
        ActivitySpeakerInformation speaker = follow(ActivitySpeakerInformation.class);
        row(speaker.findViewById(R.id.grdTalks), t -> ((Talks) t).getTalk_id() == talkId).performClick();
        return follow(ActivityPresentation.class);
    }

    private static JsonObject orderOf(int accountId, int presentationId) {
        // Returns the first server order matching both ids, or null when none does, which the
        // waits below treat as not placed yet.
        for (JsonElement e : serverState().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("accountId").getAsInt() == accountId && o.get("presentationId").getAsInt() == presentationId) return o;
        }
        return null;
    }

    @Test
    public void orderingAStartedTalkPlacesAnUnconfirmedOrder() {
        ActivityPresentation presentation = openPresentation(logIn(ANNA, ANNA_PASSWORD), 42, 1021);
        // Ordering is a two-step dialog: a yes/no question whose btnMessage2 agrees, then an Add
        // to my basket message that is closed before the server is polled.
        tap(presentation.findViewById(R.id.btnAvailability));
        assertEquals("Are you sure that you want to order this presentation?", waitForMessage().getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        assertTrue(waitForMessage().getText().toString().startsWith("Add to my basket."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        // The order is checked on the server and in the local database, so both are polled, and
        // the server's copy must still be unconfirmed.
        waitFor("the order on the server", () -> orderOf(7001, 1021) != null);
        assertEquals(0, orderOf(7001, 1021).get("confirmed").getAsInt());
        waitFor("the local order", () -> new DatabaseHelper(presentation).isItInOrders(1021));
    }

    @Test
    public void tickedTalksOfARunningSessionAreOrdered() {
        orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1034, 1035);
        // Ticked talks are ordered but not confirmed; confirming is a separate step.
        assertEquals(0, orderOf(7001, 1034).get("confirmed").getAsInt());
        assertEquals(0, orderOf(7001, 1035).get("confirmed").getAsInt());
    }

    @Test
    public void confirmingTickedOrdersSpendsOneEPointEach() {
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1034, 1035);
        // Both ticked orders are confirmed, raising used from 0 to 2.
        assertTrue(confirmAll(parallel, 2).getText().toString().startsWith("2 presentations were confirmed"));
        assertEquals(1, orderOf(7001, 1034).get("confirmed").getAsInt());
        assertEquals(1, orderOf(7001, 1035).get("confirmed").getAsInt());
        assertEquals(2, account(ANNA).get("used").getAsInt());
    }

    @Test
    public void aTalkOrderedBeforeIsNotOrderedAgain() {
        ActivityPresentation presentation = openPresentation(logIn(ANNA, ANNA_PASSWORD), 42, 1021);
        tap(presentation.findViewById(R.id.btnAvailability));
        waitForMessage();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        waitForMessage();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        waitFor("the local order", () -> new DatabaseHelper(presentation).isItInOrders(1021));
        // The repeat tap comes only once the local order exists; it is refused and the server
        // still holds a single order.
        tap(presentation.findViewById(R.id.btnAvailability));
        assertEquals("You have already ordered this presentation.", waitForMessage().getText().toString());
        assertEquals(1, serverState().getAsJsonArray("orders").size());
    }

    @Test
    public void aTalkNotStartedYetCannotBeOrdered() {
        // Talk 1041 of speaker 43 lies in the future, so ordering is refused and no order is
        // placed.
        ActivityPresentation presentation = openPresentation(logIn(ANNA, ANNA_PASSWORD), 43, 1041);
        tap(presentation.findViewById(R.id.btnAvailability));
        assertTrue(waitForMessage().getText().toString().startsWith("This presentation is scheduled for a future time."));
        assertEquals(0, serverState().getAsJsonArray("orders").size());
    }

    @Test
    public void withoutAnAccountThePresentationAsksToRegister() {
        ActivityPresentation presentation = openPresentation(homeWithoutAccount(), 42, 1021);
        // Without an account the register message shows as soon as the presentation opens, and
        // tapping order afterwards still places nothing.
        assertEquals("You need to be registered to be able to order materials.", waitForMessage().getText().toString());
        tap(presentation.findViewById(R.id.btnAvailability));
        assertEquals(0, serverState().getAsJsonArray("orders").size());
    }

    @Test
    public void oneOrderOpenedFromTheReviewIsConfirmedAlone() {
        // Two talks are ordered, but only 1034 is opened from the review and confirmed, leaving
        // 1031 unconfirmed and used at 1.
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1031, 1034);
        ActivityEmaterials hub = tapInto(parallel.findViewById(R.id.btnLeft), ActivityEmaterials.class);
        ActivityEmaterialsOrderReview review = tapInto(hub.findViewById(R.id.btnOrderReview), ActivityEmaterialsOrderReview.class);
        GridView orders = review.findViewById(R.id.grdOrders);
        // The review grid fills asynchronously, so it is awaited until both orders are listed.
        waitFor("the orders to review", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        // The matched row's lytTheTalkItem view is clicked, which opens the single-order confirm
        // screen.
        View item = row(orders, R.id.lytTheTalkItem, t -> ((Order) t).getTalk_id() == 1034);
        item.performClick();
        ActivityEmaterialsOrderConfirm confirm = follow(ActivityEmaterialsOrderConfirm.class);
        tap(confirm.findViewById(R.id.btnConfirm));
        assertEquals("Are you sure that you want to confirm this order? 1 e-point will be used.", waitForMessage().getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        // Agreeing leads back to the review, and only after that are the server's orders read.
        follow(ActivityEmaterialsOrderReview.class);
        assertEquals(1, orderOf(7001, 1034).get("confirmed").getAsInt());
        assertEquals(0, orderOf(7001, 1031).get("confirmed").getAsInt());
        assertEquals(1, account(ANNA).get("used").getAsInt());
    }

    @Test
    public void aMemberConfirmsWithoutSpendingEPoints() {
        // The JOHN account confirms its order while used stays at 0.
        confirmAll(orderFromRunningSession(logIn(JOHN, JOHN_PASSWORD), 131, 1031), 1);
        assertEquals(1, orderOf(7002, 1031).get("confirmed").getAsInt());
        assertEquals(0, account(JOHN).get("used").getAsInt());
    }

    @Test
    public void withTheEPointsSpentAnOrderIsNotConfirmed() {
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1031, 1034, 1035);
        // Three confirmations bring used to 3; a fourth order, talk 1036, placed from a fresh Home
        // in session 131, is then refused, stays unconfirmed, and used is still 3.
        confirmAll(parallel, 3);
        ActivityHome home = tapInto(parallel.findViewById(R.id.btnRight), ActivityHome.class);
        TextView answer = confirmAll(orderFromRunningSession(home, 131, 1036), 1);
        // The dialog text is passed as the assert message, so a failure shows what the app
        // actually said.
        assertTrue(answer.getText().toString(), answer.getText().toString().startsWith("You do not have enough e-points to confirm the selected presentation."));
        assertEquals(0, orderOf(7001, 1036).get("confirmed").getAsInt());
        assertEquals(3, account(ANNA).get("used").getAsInt());
    }

    @Test
    public void aSelectionBeyondTheEPointsConfirmsAsManyAsTheyCover() {
        // Four orders are ticked but the e-points cover three: the answer reports 3 confirmed and
        // 3 deducted, and used ends at 3.
        TextView answer = confirmAll(orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1031, 1034, 1035, 1036), 4);
        assertTrue(answer.getText().toString(), answer.getText().toString().startsWith(
                "3 presentations were confirmed and added to your library. 3 e-points have been deducted"));
        assertEquals(3, account(ANNA).get("used").getAsInt());
    }
}
