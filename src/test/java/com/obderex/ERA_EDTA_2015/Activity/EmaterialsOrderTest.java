package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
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
        row(speakers.findViewById(R.id.grdSpeakers), t -> ((Speakers) t).getSpeaker_id() == speakerId).performClick();
        ActivitySpeakerInformation speaker = follow(ActivitySpeakerInformation.class);
        row(speaker.findViewById(R.id.grdTalks), t -> ((Talks) t).getTalk_id() == talkId).performClick();
        return follow(ActivityPresentation.class);
    }

    private static JsonObject orderOf(int accountId, int presentationId) {
        for (JsonElement e : serverState().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("accountId").getAsInt() == accountId && o.get("presentationId").getAsInt() == presentationId) return o;
        }
        return null;
    }

    @Test
    public void orderingAStartedTalkPlacesAnUnconfirmedOrder() {
        ActivityPresentation presentation = openPresentation(logIn(ANNA, ANNA_PASSWORD), 42, 1021);
        touch(presentation.findViewById(R.id.btnAvailability));
        assertEquals("Are you sure that you want to order this presentation?", waitForMessage().getText().toString());
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btnMessage2));
        assertTrue(waitForMessage().getText().toString().startsWith("Add to my basket."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseThisMessage).performClick();
        waitFor("the order on the server", () -> orderOf(7001, 1021) != null);
        assertEquals(0, orderOf(7001, 1021).get("confirmed").getAsInt());
        waitFor("the local order", () -> new DatabaseHelper(presentation).isItInOrders(1021));
    }

    @Test
    public void tickedTalksOfARunningSessionAreOrdered() {
        orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1034, 1035);
        assertEquals(0, orderOf(7001, 1034).get("confirmed").getAsInt());
        assertEquals(0, orderOf(7001, 1035).get("confirmed").getAsInt());
    }

    @Test
    public void confirmingTickedOrdersSpendsOneEPointEach() {
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1034, 1035);
        assertTrue(confirmAll(parallel, 2).getText().toString().startsWith("2 presentations were confirmed"));
        assertEquals(1, orderOf(7001, 1034).get("confirmed").getAsInt());
        assertEquals(1, orderOf(7001, 1035).get("confirmed").getAsInt());
        assertEquals(2, account(ANNA).get("used").getAsInt());
    }
}
