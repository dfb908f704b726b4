/*
 * Checks that the import cleaner deletes exactly the documents it is handed, together with their
 * photos, and leaves other documents untouched. setUp installs a test document database and
 * tearDown closes it. userDocument inserts a read-only document with one photo into category 7 and
 * returns it; its id is then used to look it up.
 */
package de.i42.notfallapp2.core.userdocuments.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.i42.notfallapp2.documents.model.Document;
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
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserDocumentsImportCleanerTest {

    private DocumentDatabase db;

    @Before
    public void setUp() throws Exception {
        db = TestDocumentDatabase.install();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private Document userDocument(String name) {
        Document document = new Document();
        document.name = name;
        document.readOnly = 1;
        db.documentDao().insertDocumentWithCategoryAndPhotos(document, 7, Arrays.asList(new Photo()));
        return document;
    }

    @Test
    public void removesDocumentsNoLongerOnTheServerWithTheirPhotos() {
        Document kept = userDocument("Policy");
        Document removed = userDocument("Old policy");

        UserDocumentsImportCleaner cleaner = new UserDocumentsImportCleaner(RuntimeEnvironment.getApplication());
        cleaner.setDocumentsToDelete(Collections.singletonList(removed));
        cleaner.run();

        // Only the kept document remains in the category, and it still has its one photo.
        assertEquals(Collections.singletonList(kept), db.documentDao().findByCategoryId(7));
        assertNull(db.documentWithPhotosDao().getDocumentWithPhotos(removed.id));
        assertEquals(1, db.documentWithPhotosDao().getDocumentWithPhotos(kept.id).photos.size());
    }
}
