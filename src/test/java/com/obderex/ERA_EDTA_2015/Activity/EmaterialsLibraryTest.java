/*
 * Tests the e-materials library, which lists confirmed orders, against the stub server and the
 * device's external storage. The library helper logs in, then orders and confirms talks of the
 * running session 131. It opens the library through the e-materials hub and waits until every row
 * offers a download. Rows are built directly from the grid's adapter with no view to reuse.
 * pdfButton builds them in a chosen order so a test can check that a button acts on its own row
 * even when another row was built after it. Downloads land under obderex/eraedta2015 named by talk
 * title and are compared byte for byte with the stub server's material files.
 */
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 26 and 41: the e-materials library of confirmed orders.
 */
@RunWith(RobolectricTestRunner.class)
public class EmaterialsLibraryTest {

    /**
     * Set by library() and read by the helpers and waits that follow, so library must run first in
     * each test.
     */
    private GridView library;

    @Before
    public void freshServer() {
        resetServer();
    }

    /** Talks of session 131 ordered and confirmed, then the library, each material not downloaded yet. */
    private void library(int... talkIds) {
        // Every ordered talk is confirmed here, since the library lists confirmed orders.
        ActivityEmaterialsOrderParallelSessions parallel = orderFromRunningSession(logIn(ANNA, ANNA_PASSWORD), 131, talkIds);
        confirmAll(parallel, talkIds.length);
        ActivityEmaterials hub = tapInto(parallel.findViewById(R.id.btnLeft), ActivityEmaterials.class);
        ActivityEmaterialsLibrary screen = tapInto(hub.findViewById(R.id.btnLibrary), ActivityEmaterialsLibrary.class);
        library = screen.findViewById(R.id.grdLibrary);
        // The grid fills asynchronously, so the wait needs both an adapter and one Download PDF
        // label per ordered talk; library(1031, 1034), for example, waits for a list of two such
        // labels.
        waitFor("the materials in the library", () -> library.getAdapter() != null
                && texts(library, R.id.btnPDF).equals(Collections.nCopies(talkIds.length, "Download PDF")));
    }

    /** Talk 1031 (material 531, speaker 45) in the library, the row of it. */
    private View libraryRow() {
        library(1031);
        // Row 0 is built with a null convertView, so the caller always gets a freshly made row.
        return library.getAdapter().getView(0, null, library);
    }

    /** The PDF button of the library's row at that position, the rows made in the order given. */
    private Button pdfButton(int position, int... order) {
        // Every position in order has its row built, but only the one equal to position is kept;
        // pdfButton(1, 1, 0) builds row 1 then row 0 and returns row 1's button, so the returned
        // row was built first. position must appear in order, or row is still null when its button
        // is looked up.
        View row = null;
        for (int i : order) {
            View built = library.getAdapter().getView(i, null, library);
            if (i == position) row = built;
        }
        return row.findViewById(R.id.btnPDF);
    }

    /** Where the app keeps the material of the button's row (talk 1031 or 1034). */
    private static File kept(Button pdf) {
        // The file name is the talk title, chosen from the Order tagged on the button: talk 1031
        // maps to the first title and any other talk id to the second.
        return new File(Environment.getExternalStorageDirectory(), "obderex/eraedta2015/"
                + (((Order) pdf.getTag()).getTalk_id() == 1031 ? "Biomarkers of progression" : "Proteinuria as a surrogate end point") + ".pdf");
    }

    /** The server's file of that material. */
    private static byte[] served(Button pdf) throws Exception {
        // The stub server keeps each material under its material id; talk 1031 maps to 531 and any
        // other talk to 534.
        return Files.readAllBytes(Paths.get("stubs/server/data/materials/" + (((Order) pdf.getTag()).getTalk_id() == 1031 ? 531 : 534) + ".pdf"));
    }

    /** Each tapped row is made before the other one, which the adapter makes last. */
    @Test
    public void withOneMaterialDownloadedEachRowsPdfButtonActsOnItsOwnRow() throws Exception {
        library(1031, 1034);
        Button first = pdfButton(0, 0, 1);
        // The label changes to Please Wait straight after the tap, and the kept file is then
        // polled until it has content.
        tap(first);
        assertEquals("Please Wait", first.getText().toString());
        waitFor("the first material downloaded", () -> kept(first).length() > 0);
        // The row is rebuilt so its button reflects the finished download; tapping it now starts a
        // viewer intent for the kept file.
        Button downloaded = pdfButton(0, 0, 1);
        tap(downloaded);
        assertEquals(kept(downloaded).getPath(), nextStarted().getData().getPath());
        // Row 1 is built before row 0 here, and it must still show Download PDF and fetch its own
        // material, not row 0's.
        Button other = pdfButton(1, 1, 0);
        assertEquals("Download PDF", other.getText().toString());
        tap(other);
        waitFor("the second material downloaded", () -> kept(other).length() > 0);
        assertArrayEquals(served(other), Files.readAllBytes(kept(other).toPath()));
    }

    @Test
    public void aDownloadedMaterialOpensInThePdfViewer() throws Exception {
        tap(libraryRow().findViewById(R.id.btnPDF));
        File pdf = new File(Environment.getExternalStorageDirectory(), "obderex/eraedta2015/Biomarkers of progression.pdf");
        // The wait is for the full length of the served file, so the byte comparison never sees a
        // partly written download.
        waitFor("the downloaded file", () -> pdf.length() == new File("stubs/server/data/materials/531.pdf").length());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/materials/531.pdf")), Files.readAllBytes(pdf.toPath()));
        // A row built after the download reads View PDF, and tapping it starts an ACTION_VIEW
        // intent of type application/pdf for the kept file's path.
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
        // The first click subscribes the account to speaker 45 on the server and records the
        // follow locally; the second click, on a rebuilt row, ends the subscription.
        libraryRow().findViewById(R.id.btnFollowSpeaker).performClick();
        waitFor("the subscription", () -> account(ANNA).getAsJsonArray("subscriptions").size() == 1);
        assertEquals(45, account(ANNA).getAsJsonArray("subscriptions").get(0).getAsInt());
        // The local follow is awaited before the second click, so the rebuilt row is made once the
        // follow is known locally.
        waitFor("the followed speaker kept", () -> new DatabaseHelper(library.getContext()).isThatSpeakerFollowed(45));
        library.getAdapter().getView(0, null, library).findViewById(R.id.btnFollowSpeaker).performClick();
        waitFor("the subscription ended", () -> account(ANNA).getAsJsonArray("subscriptions").size() == 0);
    }

    @Test
    public void aQuestionFromTheLibraryReachesItsPresentation() {
        libraryRow().findViewById(R.id.btnAskQuestion).performClick();
        ActivityEmaterialsLibraryAaQ ask = follow(ActivityEmaterialsLibraryAaQ.class);
        // The question screen is prefilled with the talk and speaker of the library row.
        assertEquals("Biomarkers of progression", text(ask, R.id.txtAskQTalkName));
        assertEquals("Lind Sofia", text(ask, R.id.txtAskQSpeaker));
        ((EditText) ask.findViewById(R.id.txtAskQuestionText)).setText("Which biomarker predicts best?");
        tap(ask.findViewById(R.id.btnAskQuestion));
        assertEquals("Thank you! Your post has been sent.", waitForMessage().getText().toString());
        boolean found = false;
        // The loop ORs over every stored question, so the assert passes if any one matches both
        // presentation 1031 and the typed text.
        for (JsonElement q : serverState().getAsJsonArray("questions")) {
            found |= q.getAsJsonObject().get("presentationId").getAsInt() == 1031
                    && q.getAsJsonObject().get("content").getAsString().equals("Which biomarker predicts best?");
        }
        assertTrue(found);
    }

    @Test
    public void aDownloadedMaterialIsEMailedToTheUser() throws Exception {
        tap(libraryRow().findViewById(R.id.btnPDF));
        waitFor("the downloaded file", () -> new File(Environment.getExternalStorageDirectory(),
                "obderex/eraedta2015/Biomarkers of progression.pdf").length() > 0);
        // The e-mail button is checked on a row built after the download, and the sent mail is
        // then read from the stub mailbox.
        View email = library.getAdapter().getView(0, null, library).findViewById(R.id.btnEmail);
        assertTrue(email.isClickable());
        email.performClick();
        assertEquals("Your email was sent successfully.", waitForMessage().getText().toString());
        JsonObject mail = JsonParser.parseString(get("_stub/mail")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("sender@mail.example", mail.get("from").getAsString());
        assertEquals(ANNA, mail.getAsJsonArray("to").get(0).getAsString());
        assertTrue(mail.get("subject").getAsString().contains("Biomarkers of progression"));
        String pdf = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/data/materials/531.pdf")));
        // The attachment is checked as the Base64 of the served file, with all whitespace removed
        // from the body because Base64 in a mail body may be split across lines.
        assertTrue(mail.get("body").getAsString().replaceAll("\\s", "").contains(pdf));
    }
}
