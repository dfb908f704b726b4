/*
 * Runs DocumentViewModel against an in-memory database put in place of the singleton before each
 * test. One test checks that constructing the model seeds six categories only once, with sort 1 to
 * 6 and readable names; the other deletes a document with photos through the model. The model does
 * its work on its own threads, so the tests poll with await, which idles the main looper for up to
 * five seconds.
 */
package de.i42.notfallapp2.documents.viewmodel;

import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.await;
import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.documents.model.db.TestDocumentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewModelTest {

    private DocumentDatabase db;
    private Application app;

    @Before
    public void setUp() throws Exception {
        db = TestDocumentDatabase.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void seedsTheRawCategoriesOnceWithReadableNames() throws Exception {
        new DocumentViewModel(app);
        // Waits until the first model's seeding has written all six categories.
        await(() -> value(db.categoryDao().findAll()).size() == 6);
        new DocumentViewModel(app);
        // The second model gets a fixed time to seed again; a second seed would show up as more
        // than six rows below.
        Thread.sleep(200);

        List<Category> categories = value(db.categoryDao().findAll());
        assertEquals(6, categories.size());
        for (int i = 0; i < categories.size(); i++) {
            // The list order follows sort, running 1 to 6.
            assertEquals(i + 1, categories.get(i).sort);
            assertTrue(categories.get(i).getName(app).length() > 0);
        }
        // Read with a context, category 4 gives the readable English name, not its raw key.
        assertEquals("Invoices", db.categoryDao().findCategoryById(4).getName(app));
    }

    @Test
    public void deletingADocumentWithPhotosRemovesItsRows() throws Exception {
        DocumentViewModel viewModel = new DocumentViewModel(app);
        // The document below refers to category 4, so seeding must have reached it first.
        await(() -> db.categoryDao().existsById(4));
        Document document = new Document();
        document.name = "Bill";
        db.documentDao().insertDocumentWithCategoryAndPhotos(document, 4, Arrays.asList(new Photo(), new Photo()));
        DocumentWithCategoryAndPhotos loaded = value(viewModel.getDocumentById(document.id));

        viewModel.delete(app, loaded);

        // The model deletes on another thread, so the test polls until no document is left.
        await(() -> db.documentDao().findAllDocuments().isEmpty());
        assertEquals(null, db.documentWithPhotosDao().getDocumentWithPhotos(document.id));
    }
}
