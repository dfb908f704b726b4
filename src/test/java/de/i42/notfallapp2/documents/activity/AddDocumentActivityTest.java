/*
 * Drives the add-document wizard of AddDocumentActivity under Robolectric, from a written photo
 * file to a stored document. start writes a small bitmap, launches the activity with the picker's
 * extras and waits until category 4 exists. Each step is a fragment stacked on the previous ones,
 * so top reads views from the newest fragment after idling the main looper. created waits for both
 * the insert and the detail screen intent before returning the new row.
 */
package de.i42.notfallapp2.documents.activity;

import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.fragment.AddPhotosFragment;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.documents.model.db.TestDocumentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDocumentActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private DocumentDatabase db;
    private AddDocumentActivity activity;

    @Before
    public void setUp() throws Exception {
        db = TestDocumentDatabase.install();
    }

    @After
    public void tearDown() {
        // Closing after each test keeps documents and categories from leaking into the next one.
        db.close();
    }

    /** Starts the wizard the way OptionPickerActivity does after a camera shot. */
    private void start(boolean submitInvoice) throws Exception {
        // A 40×30 bitmap gives the wizard a real image file at the path passed as
        // EXTRA_PHOTO_PATH.
        File shot = PhotoHelper.createPhotoFile(ctx);
        PhotoHelper.writeBitmapToPath(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), shot.getPath());
        Intent intent = new Intent(ctx, AddDocumentActivity.class)
                .putExtra(AddDocumentActivity.EXTRA_PHOTO_PATH, shot.getPath())
                .putExtra(AddDocumentActivity.EXTRA_REQUEST_CODE, 1)
                .putExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, submitInvoice)
                .putExtra(PopupActivity.EXTRA_FRAGMENT_NAME, AddPhotosFragment.class.getName());
        activity = Robolectric.buildActivity(AddDocumentActivity.class, intent).setup().get();
        // Both tests end with category 4, so the wizard must not be driven before that row exists.
        await(() -> db.categoryDao().existsById(4));
    }

    /** A view of the newest step: PopupActivity adds each step on top of the previous ones. */
    private <T extends View> T top(int id) {
        // Idling runs pending fragment transactions and posted work, so the newest step is
        // attached before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the newest step; requireView throws
        // if that fragment has no view yet.
        return fragments.get(fragments.size() - 1).requireView().findViewById(id);
    }

    private Document created() throws Exception {
        // The detail screen opens after the insert, once the task's result reaches the main thread.
        await(() -> !db.documentDao().findAllDocuments().isEmpty() && shadowOf(activity).peekNextStartedActivity() != null);
        Document document = db.documentDao().findAllDocuments().get(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentDetailPagerActivity.class.getName(), opened.getComponent().getClassName());
        // A default of -1 makes a missing id extra fail the comparison instead of matching by
        // chance.
        assertEquals(document.id, opened.getLongExtra(DocumentDetailPagerActivity.EXTRA_DOCUMENT_ID, -1));
        return document;
    }

    /** Photo → continue → name typed (no IME done) → continue → category → done: stored and opened. */
    @Test
    public void wizardStoresTheDocumentWithItsPhotoAndOpensIt() throws Exception {
        start(false);
        top(R.id.continue_button).performClick();
        TextView name = top(R.id.name);
        name.setText("Dentist bill");
        top(R.id.continue_button).performClick();
        GridView grid = top(R.id.grid_view);
        // The category grid fills asynchronously; with six categories, position 3 is the one that
        // yields category id 4, as asserted below.
        await(() -> grid.getAdapter().getCount() == 6);
        grid.getAdapter().getView(3, null, grid).performClick();
        top(R.id.done_button).performClick();

        Document document = created();
        assertEquals("Dentist bill", document.name);
        assertEquals(4, document.categoryId);
        List<Photo> photos = TestDocumentDatabase.value(db.documentWithCategoryAndPhotosDao().findById(document.id)).getPhotos();
        assertEquals(1, photos.size());
        // PhotoHelper gives two paths for the photo, with the flag false and true, and both files
        // must exist on disk.
        assertTrue(new File(PhotoHelper.getPhotoPath(ctx, photos.get(0), false)).exists());
        assertTrue(new File(PhotoHelper.getPhotoPath(ctx, photos.get(0), true)).exists());
        assertTrue(activity.isFinishing());
    }

    /** Submit-invoice mode: no category step, the invoices category is taken. */
    @Test
    public void submitInvoiceModeFilesUnderInvoicesWithoutAskingForACategory() throws Exception {
        start(true);
        top(R.id.continue_button).performClick();
        // The two clicks pass the photo step and the name step; no name is typed, so the default
        // name is expected.
        top(R.id.continue_button).performClick();

        Document document = created();
        assertEquals(4, document.categoryId);
        assertEquals(ctx.getString(R.string.documents_doc_default_name), document.name);
    }
}
