/*
 * Tests the actions of DocumentDetailPagerActivity on one stored document named "Scan" with a
 * single photo "p1" in category 1. action clicks a detail bar button, builds the
 * DocumentActionActivity popup from the intent the detail started for a result, lets the test work
 * the popup, then feeds its RESULT_OK result back to the detail. Tests then wait for the database
 * to change and check which screen the detail opened next. The submit test also runs a local
 * HttpServer and replaces the DefaultConfig singleton so the upload reaches it.
 */
package de.i42.notfallapp2.documents.activity;

import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.documents.model.db.TestDocumentDatabase;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/** Rename, move, delete and submit from the detail screen, each through the DocumentActionActivity popup. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailActionsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private DocumentDatabase db;
    /**
     * Kept as a field so the submit test can write an image at this photo's path.
     */
    private Photo photo = new Photo();
    private ActivityController<DocumentDetailPagerActivity> controller;
    private DocumentDetailPagerActivity detail;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        db = TestDocumentDatabase.install();
        // A DocumentViewModel is built before waiting for category 1, which the insert below files
        // the document under.
        new DocumentViewModel(RuntimeEnvironment.getApplication());
        await(() -> db.categoryDao().existsById(1));
        Document document = new Document();
        document.name = "Scan";
        photo.uuid = "p1";
        // document.id is read right after this call, so the insert must fill in the generated id
        // on the passed object.
        db.documentDao().insertDocumentWithCategoryAndPhotos(document, 1, Collections.singletonList(photo));
        controller = Robolectric.buildActivity(DocumentDetailPagerActivity.class,
                new Intent(app, DocumentDetailPagerActivity.class).putExtra(DocumentDetailPagerActivity.EXTRA_DOCUMENT_ID, document.id));
        detail = controller.setup().get();
        // Idling lets the detail load its document and photos before any test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Clears the static singleton through reflection so a config swapped in by the submit test
        // does not carry over into later tests.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", null);
        db.close();
    }

    /** Taps an action of the detail bar, runs the popup it starts, then lets {@code act} use it. */
    private void action(int actionId, java.util.function.Consumer<DocumentActionActivity> act) {
        detail.findViewById(actionId).performClick();
        // The action opens the popup for a result; the popup is then built from that same intent
        // so it gets the same extras.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        DocumentActionActivity popup = Robolectric.buildActivity(DocumentActionActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        act.accept(popup);
        // The popup must set RESULT_OK itself; a cancelled popup fails here before the detail
        // receives anything.
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // The popup's result intent is delivered to the detail as an activity result, where the
        // detail applies the action.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
    }

    private Document stored() {
        // Only one document is ever inserted, so the first row is it; after a delete this would
        // throw.
        return db.documentDao().findAllDocuments().get(0);
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDetailThatTheSystemRecreatesShowsItsPhotoAgain() {
        // recreate destroys and rebuilds the activity the way the system does; "   1/1   " is
        // photo 1 of 1 with its padding.
        detail = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("   1/1   ", ((TextView) detail.findViewById(R.id.photo_index)).getText().toString());
    }

    @Test
    public void renameAndMoveAreStored() throws Exception {
        action(R.id.rename, popup -> {
            TextView name = popup.findViewById(R.id.name);
            assertEquals("Scan", name.getText().toString());
            name.setText("Lab results");
            popup.findViewById(R.id.rename).performClick();
        });
        // The rename is written asynchronously, so the stored name is polled.
        await(() -> "Lab results".equals(stored().name));

        long[] target = new long[1];
        action(R.id.move, popup -> {
            GridView grid = popup.findViewById(R.id.grid_view);
            Adapter categories = grid.getAdapter();
            // The last category in the grid is picked, and its id kept in a one-element array
            // because the lambda can only write through an effectively final holder.
            target[0] = ((Category) categories.getItem(categories.getCount() - 1)).id;
            categories.getView(categories.getCount() - 1, null, grid).performClick();
            popup.findViewById(R.id.move_button).performClick();
        });
        await(() -> stored().categoryId == target[0]);
        // Category 1 is where the document started, so a different target proves a real move.
        assertTrue(target[0] != 1);
        assertStarted(DocumentActionConfirmationActivity.class);
    }

    @Test
    public void confirmedDeleteRemovesTheDocumentAndClosesTheDetail() throws Exception {
        action(R.id.delete, popup -> popup.findViewById(R.id.confirm).performClick());

        await(() -> db.documentDao().findAllDocuments().isEmpty());
        // After a confirmed delete the detail finishes itself, since there is nothing left to
        // show.
        assertTrue(detail.isFinishing());
        assertStarted(DocumentActionConfirmationActivity.class);
    }

    /** Submit form → zip of the photos → multipart upload → status "submitted" and success popup. */
    @Test
    public void submitUploadsJsonAndZipAndMarksTheDocumentSubmitted() throws Exception {
        // Writes a 20×20 image at the photo's path for flag false, so the zip step has a file to
        // read.
        PhotoHelper.writeBitmapToPath(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), PhotoHelper.getPhotoPath(app, photo, false));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A one-element array lets the handler thread hand the header value back to the test.
        String[] token = new String[1];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/import", exchange -> {
            token[0] = exchange.getRequestHeaders().getFirst("X-i42AccountToken");
            exchange.getRequestBody().transferTo(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length 2 matches the "{}" body; close ends the exchange because no
            // try-with-resources does.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/import";
        // Swaps the singleton so only the import URL differs from the default config.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", new DefaultConfig(app) {
            @Override public String getUrlDocumentsImport() { return url; }
        });

        // The form answers are set directly on the views, then the submit button is clicked.
        action(R.id.submit, form -> {
            ((RadioButton) form.findViewById(R.id.radio_group_1_option_2)).setChecked(true);
            ((RadioButton) form.findViewById(R.id.radio_group_2_option_1)).setChecked(true);
            ((TextView) form.findViewById(R.id.comment_edit_text)).setText("please refund");
            form.findViewById(R.id.submit_button).performClick();
        });

        // Polls until the stored status becomes 0, the value the test expects once the upload
        // succeeds.
        await(() -> Integer.valueOf(0).equals(stored().status));
        // ISO-8859-1 maps each byte to one char, so the zip bytes inside the multipart body do not
        // disturb the text search.
        String sent = body.toString("ISO-8859-1");
        assertEquals(app.getString(R.string.config_documents_import_token), token[0]);
        assertTrue(sent.contains("\"comment\":\"please refund\""));
        assertTrue(sent.contains("\"isWorkRelatedAccident\":false"));
        assertTrue(sent.contains("\"photos\":[\"p1\"]"));
        // The file part's name starts with the document name "Scan" followed by a dash.
        assertTrue(sent.contains("filename=\"Scan-"));
        // ZIP headers store entry names uncompressed, so the entry name, the photo uuid plus the
        // image suffix, can be found in the raw body.
        assertTrue(sent.contains("p1" + app.getString(R.string.documents_image_suffix)));
        assertStarted(PopupActivity.class);
    }
}
