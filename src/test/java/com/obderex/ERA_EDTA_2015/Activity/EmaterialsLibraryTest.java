package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 26 and 41: the e-materials library of confirmed orders.
 */
@RunWith(RobolectricTestRunner.class)
public class EmaterialsLibraryTest {

    private GridView library;

    @Before
    public void freshServer() {
        resetServer();
    }

    /** Talk 1031 (material 531, speaker 45) ordered and confirmed, then the library's row of it. */
    private View libraryRow() {
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, 1031);
        confirmAll(parallel, 1);
        ActivityEmaterials hub = tapInto(parallel.findViewById(R.id.btnLeft), ActivityEmaterials.class);
        ActivityEmaterialsLibrary screen = tapInto(hub.findViewById(R.id.btnLibrary), ActivityEmaterialsLibrary.class);
        library = screen.findViewById(R.id.grdLibrary);
        waitFor("the material in the library", () -> library.getAdapter() != null && library.getAdapter().getCount() == 1
                && ((Button) library.getAdapter().getView(0, null, library).findViewById(R.id.btnPDF)).getText().toString().equals("Download PDF"));
        return library.getAdapter().getView(0, null, library);
    }

    @Test
    public void aDownloadedMaterialOpensInThePdfViewer() throws Exception {
        tap(libraryRow().findViewById(R.id.btnPDF));
        File pdf = new File(Environment.getExternalStorageDirectory(), "obderex/eraedta2015/Biomarkers of progression.pdf");
        waitFor("the downloaded file", () -> pdf.length() == new File("stubs/server/data/materials/531.pdf").length());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/materials/531.pdf")), Files.readAllBytes(pdf.toPath()));
        View row = library.getAdapter().getView(0, null, library);
        assertEquals("View PDF", ((Button) row.findViewById(R.id.btnPDF)).getText().toString());
        tap(row.findViewById(R.id.btnPDF));
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf.getPath(), viewer.getData().getPath());
    }

    @Test
    public void followingTheSpeakerSubscribesOnTheServerAndTheSecondTapUnfollows() {
        libraryRow().findViewById(R.id.btnFollowSpeaker).performClick();
        waitFor("the subscription", () -> account(ANNA).getAsJsonArray("subscriptions").size() == 1);
        assertEquals(45, account(ANNA).getAsJsonArray("subscriptions").get(0).getAsInt());
        waitFor("the followed speaker kept", () -> new DatabaseHelper(library.getContext()).isThatSpeakerFollowed(45));
        library.getAdapter().getView(0, null, library).findViewById(R.id.btnFollowSpeaker).performClick();
        waitFor("the subscription ended", () -> account(ANNA).getAsJsonArray("subscriptions").size() == 0);
    }

    @Test
    public void aQuestionFromTheLibraryReachesItsPresentation() {
        libraryRow().findViewById(R.id.btnAskQuestion).performClick();
        ActivityEmaterialsLibraryAaQ ask = follow(ActivityEmaterialsLibraryAaQ.class);
        ((EditText) ask.findViewById(R.id.txtAskQuestionText)).setText("Which biomarker predicts best?");
        tap(ask.findViewById(R.id.btnAskQuestion));
        assertEquals("Thank you! Your post has been sent.", waitForMessage().getText().toString());
        boolean found = false;
        for (JsonElement q : serverState().getAsJsonArray("questions")) {
            found |= q.getAsJsonObject().get("presentationId").getAsInt() == 1031
                    && q.getAsJsonObject().get("content").getAsString().equals("Which biomarker predicts best?");
        }
        assertTrue(found);
    }

    @Test
    public void aDownloadedMaterialIsEMailed() {
        tap(libraryRow().findViewById(R.id.btnPDF));
        waitFor("the downloaded file", () -> new File(Environment.getExternalStorageDirectory(),
                "obderex/eraedta2015/Biomarkers of progression.pdf").length() > 0);
        View email = library.getAdapter().getView(0, null, library).findViewById(R.id.btnEmail);
        assertTrue(email.isClickable());
        email.performClick();
        assertEquals("Your email was sent successfully.", waitForMessage().getText().toString());
        assertTrue(get("_stub/mail").contains("sender@mail.example"));
    }
}
